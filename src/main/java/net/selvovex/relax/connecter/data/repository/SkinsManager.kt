/*
 * Holds the selected skin as a process-wide singleton, loading it and a theme-change counter from
 * RSharedPreferences on first access. changeTheme updates memory, persists the id, publishes
 * ThemeBus.OnThemeChanged on RxBus, increments and persists the counter, then calls
 * PlayGamesManager.
 */
package net.selvovex.relax.connecter.data.repository

import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.bus.ThemeBus
import net.selvovex.relax.connecter.view.utils.RSharedPreferences

class SkinsManager private constructor() {
    companion object {

        const val THEME_ID = "theme"
        const val CHANGED_THEMES_COUNT = "changed_themes_count"

        @Volatile
        private var INSTANCE: SkinsManager? = null

        fun getInstance(): SkinsManager =
                INSTANCE ?: synchronized(this) {
                    INSTANCE
                            ?: SkinsManager()
                                    .also { INSTANCE = it }
                }
    }

    var currentTheme: Skins
        private set

    var changedThemesCount = 0
        private set

    init {
        // If no id is stored, the default is SKIN_MULTICOLOR4. A stored id that matches no entry
        // becomes SKIN_DARK_BLACK through fromId.
        currentTheme = Skins.fromId(RSharedPreferences.getInstance().getInt(THEME_ID, Skins.SKIN_MULTICOLOR4.id))
        changedThemesCount = RSharedPreferences.getInstance().getInt(CHANGED_THEMES_COUNT, 0)
    }

    fun changeTheme(newTheme: Skins) {
        currentTheme = newTheme

        RSharedPreferences.getInstance().setInt(THEME_ID, newTheme.id)
        // currentTheme is assigned before this event, so subscribers that read it see the new
        // skin.
        RxBus.publish(ThemeBus.OnThemeChanged())

        // Every call is counted, even when newTheme equals the current theme.
        changedThemesCount++

        RSharedPreferences.getInstance().setInt(CHANGED_THEMES_COUNT, changedThemesCount)

        PlayGamesManager.onThemeChanged()
    }

}
