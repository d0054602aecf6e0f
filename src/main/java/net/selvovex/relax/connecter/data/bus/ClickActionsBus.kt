/*
 * Defines click event classes under the open base ClickAction. Most of them carry a level number,
 * and the skip event also records whether keys are used.
 */
package net.selvovex.relax.connecter.data.bus

object ClickActionsBus {
    open class ClickAction
    open class HintClickActioned(val level: Int) : ClickAction()
    open class HintAgreedActioned(val level: Int) : ClickAction()
    open class ExplanationClickedActioned(val level: Int) : ClickAction()
    open class SkipLevelClickedActioned(val level: Int, val useKeysToSkip: Boolean) : ClickAction()
    open class StartNextLevelAgreedActioned(val level: Int) : ClickAction()
    open class UserSharedReward : ClickAction()
    open class StartShareReward : ClickAction()
}
