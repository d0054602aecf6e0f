/*
 * Defines one final theme-change event under the open base BaseThemeBus.
 */
package net.selvovex.relax.connecter.data.bus

object ThemeBus {
    open class BaseThemeBus
    class OnThemeChanged : BaseThemeBus()
}
