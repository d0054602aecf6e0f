/*
 * Defines two final tutorial hint events under the open base ShowTutorialHintBus.
 */
package net.selvovex.relax.connecter.data.bus

object ShowTutorialHint {
    open class ShowTutorialHintBus
    class ShowShareTutorial : ShowTutorialHintBus()
    class ShowKeyHintTutorial : ShowTutorialHintBus()
}
