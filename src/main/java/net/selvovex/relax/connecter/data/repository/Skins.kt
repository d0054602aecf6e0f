/*
 * Lists the selectable skins, pairing each persisted id with a theme style, a preview drawable and
 * an unlock flag. Callers store id rather than ordinal, and fromId turns a stored id back into an
 * entry. backgroundImage derives a full-screen background from the preview drawable.
 */
package net.selvovex.relax.connecter.data.repository

import net.selvovex.relax.connecter.R

/**
 * id is the persisted key and is independent of declaration order. For example, ids 24 and 25 are
 * declared before 4, so reordering entries is harmless but changing an id orphans saved choices.
 * Every entry currently sets isDark to true.
 */
enum class Skins(val id: Int, val themeStyle: Int, val image: Int, val isDark: Boolean, val unlockedByDefault: Boolean) {
    SKIN_MULTICOLOR4(0, R.style.MultiColor4, R.drawable.ic_theme_bg_3, true, true),
    SKIN_DARK_BLACK(1, R.style.Black, R.drawable.ic_theme_bg_simple, true, true),
    SKIN_WHITE(2, R.style.White, R.drawable.ic_theme_bg_simple, true, true),
    SKIN_DARK_RED(3, R.style.RedStyle, R.drawable.ic_theme_bg_simple, true, true),

    /**
     * From here on, entries have unlockedByDefault set to false; only the four entries above are
     * unlocked from the start.
     */
    SKIN_LIGHT_CYAN(24, R.style.LightCyan, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_MULTI_COLOR_5(25, R.style.MultiColor5, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_DARK_PURPLE(4, R.style.Purple, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_LIGHT_PINK(5, R.style.LightPink, R.drawable.ic_theme_bg_3, true, false),
    SKIN_DARK_BLUE_GRAY(6, R.style.BlueGrey, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_DARK_BLUE(7, R.style.DarkBlue, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_BROWN(8, R.style.Brown, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_LIGHT_GREEN(9, R.style.LightGreen, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_GRAY_PINK(10, R.style.GrayPink, R.drawable.ic_theme_bg_3, true, false),
    SKIN_PINE_GLADE(11, R.style.PineGlade, R.drawable.ic_theme_bg_2, true, false),
    SKIN_BLUE_GRAY(12, R.style.Teal, R.drawable.ic_theme_bg_3, true, false),
    SKIN_PINK(13, R.style.Pink, R.drawable.ic_theme_bg_3, true, false),
    SKIN_BLUE_DARK_GRAY(14, R.style.BlueDarkGray, R.drawable.ic_theme_bg_3, true, false),
    SKIN_WHITE_RED(15, R.style.WhiteRed, R.drawable.ic_theme_bg_3, true, false),
    SKIN_MULTICOLOR(16, R.style.MultiColor, R.drawable.ic_theme_bg_3, true, false),
    SKIN_MULTICOLOR2(17, R.style.MultiColor2, R.drawable.ic_theme_bg_3, true, false),
    SKIN_MULTICOLOR3(18, R.style.MultiColor3, R.drawable.ic_theme_bg_3, true, false),
    SKIN_BLACK_RED(19, R.style.BlackRed, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_BLACK_ORANGE_BG2(20, R.style.BlackOrangeBg2, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_PURPLE_2(21, R.style.Purple2, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_BLUE_2(22, R.style.Blue2, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_GRAY_2(23, R.style.Gray2, R.drawable.ic_theme_bg_simple, true, false),
    SKIN_MULTI_COLOR_6(26, R.style.Lime, R.drawable.ic_theme_bg_2, true, false),
    BLACK_GRAY(27, R.style.BlackGray, R.drawable.ic_theme_bg_simple, true, false);

    /**
     * Maps the preview drawable to a background. For example, SKIN_PINE_GLADE uses ic_theme_bg_2
     * and gets background_2, while any ic_theme_bg_simple entry falls through to background_image.
     */
    val backgroundImage: Int get() {
        return when(image)
        {
            R.drawable.ic_theme_bg_1 -> R.drawable.background_1
            R.drawable.ic_theme_bg_2 -> R.drawable.background_2
            R.drawable.ic_theme_bg_3 -> R.drawable.background_3
            else -> R.drawable.background_image
        }
    }

    companion object {
        /**
         * Cached because values() allocates a new array on every call.
         */
        private val VALUES = values()

        fun fromId(id: Int): Skins {
            // This is a linear scan. An unknown id, such as 99, yields SKIN_DARK_BLACK, not the
            // first entry.
            return VALUES.firstOrNull { it.id == id } ?: SKIN_DARK_BLACK
        }
    }
}
