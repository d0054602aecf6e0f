/*
 * Color and theme helpers using the application context or a given context. Lookups catch any
 * Throwable and fall back to white for resource colors, 0 for theme colors and null for drawables,
 * while blending and opacity are plain arithmetic on ARGB channels.
 */
package net.selvovex.relax.connecter.view.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.core.content.ContextCompat

import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.data.repository.SkinsManager

object RColor {

    fun getColor(color: Int): Int {
        return try {
            MainApplication.getAppContext()!!.resources.getColor(
                color,
                MainApplication.getAppContext()!!.theme
            )
        } catch (e: Throwable) {
            RLogger.printException(e, "RUtils.getColor()", true)
            // If the themed lookup throws, the failure is logged and the getColor overload without
            // a theme is tried before falling back to white.
            try {
                MainApplication.getAppContext()!!.resources.getColor(color)
            } catch (e: Throwable) {
                Color.WHITE
            }
        }
    }

    /**
     * Linear mix per channel: ratio 0 gives from and 1 gives to, and Color.rgb makes the result
     * opaque. Black to white at 0.25 gives 63.75 per channel, truncated to 63.
     */
    fun blendColors(from: Int, to: Int, ratio: Float): Int {
        val inverseRatio = 1f - ratio

        val r = Color.red(to) * ratio + Color.red(from) * inverseRatio
        val g = Color.green(to) * ratio + Color.green(from) * inverseRatio
        val b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio

        return Color.rgb(r.toInt(), g.toInt(), b.toInt())
    }

    fun getColorWithOpacity(color: Int, opacity: Int): Int {
        // Opacity is a percentage; integer division truncates, so 50 gives 127 and 100 gives 255,
        // replacing the input alpha.
        val opacityValue = opacity * 255 / 100
        return Color.argb(
            opacityValue,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    fun getThemeColor(attr: Int, context: Context): Int {
        var themeColor = 0
        try {
            val typedValue = TypedValue()
            val theme: Resources.Theme = context.getTheme()
            theme.resolveAttribute(attr, typedValue, true)

            // For a color attribute data holds the ARGB int; if the attribute does not resolve,
            // the default 0 remains.
            themeColor = typedValue.data

        } catch (t: Throwable) {
            RLogger.printException(t, "getThemeColor")
        }
        return themeColor
    }

    fun getThemeDrawable(attr: Int, context: Context): Drawable? {
        try {
            val typedValue = TypedValue()
            val theme = context.theme
            // Forcing the current skin's style onto the context's theme before resolving makes the
            // drawable come from that skin, and it changes that context's theme.
            theme.applyStyle(SkinsManager.getInstance().currentTheme.themeStyle, true)
            theme.resolveAttribute(attr, typedValue, true)
            return ContextCompat.getDrawable(context, typedValue.resourceId)
        } catch (t: Throwable) {
            RLogger.printException(t, "getThemeColor")
        }

        return null
    }
}
