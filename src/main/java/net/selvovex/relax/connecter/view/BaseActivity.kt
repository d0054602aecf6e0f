package net.selvovex.relax.connecter.view

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.view.utils.RLogger
import org.koin.core.component.KoinComponent

/**
 * Base Activity class that handles orientation changes and safe area adjustments
 */
open class BaseActivity : AppCompatActivity(), KoinComponent {
    /**
     * These hold the view's padding from before any insets were added, so that applying insets
     * again starts from this baseline instead of stacking on top of earlier insets. Null means the
     * baseline has not been captured yet. All four are set together, so the code only checks the
     * top one.
     */
    private var originalTopMargin: Int? = null
    private var originalBottomMargin: Int? = null
    private var originalLeftMargin: Int? = null
    private var originalRightMargin: Int? = null

    /**
     * Subclasses call this after setContentView. Before that, getBackgroundLayoutForSafeArea finds
     * no view and nothing is padded.
     */
    protected fun initAfterOnCreate(){
        applySafeAreaMargins()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Android only calls this when the activity handles orientation changes itself; otherwise the
     * activity is recreated. Orientations other than portrait and landscape skip both hooks but
     * still re-apply insets.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                RLogger.v("BaseActivity: Orientation changed to PORTRAIT")
                onOrientationChangedToPortrait()
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                RLogger.v("BaseActivity: Orientation changed to LANDSCAPE")
                onOrientationChangedToLandscape()
            }
        }

        // Update safe area margins after orientation change
        post {
            // This is deferred through the decor view, so it runs after the configuration change
            // has been dispatched rather than inside this callback.
            applySafeAreaMargins()
        }
    }

    /**
     * Called when orientation changes to landscape
     * Override in subclasses for specific landscape handling
     */
    protected open fun onOrientationChangedToLandscape() {
        // Reset original margins when orientation changes
        resetOriginalMargins()
    }

    /**
     * Called when orientation changes to portrait
     * Override in subclasses for specific portrait handling
     */
    protected open fun onOrientationChangedToPortrait() {
        // Reset original margins when orientation changes
        resetOriginalMargins()
    }

    /**
     * Reset original margins for orientation changes
     */
    private fun resetOriginalMargins() {
        // The view first gets its padding from before the insets back, so the next application
        // captures that, not padding that already includes the insets, as the new baseline.
        originalTopMargin?.let { top ->
            getBackgroundLayoutForSafeArea()?.setPadding(originalLeftMargin ?: 0, top, originalRightMargin ?: 0, originalBottomMargin ?: 0)
        }
        originalTopMargin = null
        originalBottomMargin = null
        originalLeftMargin = null
        originalRightMargin = null
        RLogger.v("BaseActivity: Reset original margins for orientation change")
    }

    /**
     * Post a runnable on the decor view if available
     */
    private fun post(action: () -> Unit) {
        // If there is no window or decor view yet, the action is dropped and never runs.
        window?.decorView?.post { action() }
    }

    /**
     * Apply safe area margins/padding to avoid system UI overlap
     * This ensures content is not under the notch or navigation bar
     */
    protected open fun applySafeAreaMargins() {
        // Find the root layout or main content view
        val rootView = getBackgroundLayoutForSafeArea()
        rootView?.let { view ->
            applySafeAreaPadding(view)
        }
    }

    /**
     * Apply padding to a view to avoid system UI overlap
     */
    private fun applySafeAreaPadding(view: View) {
        // API 30+ reads typed insets. API 28–29 uses systemWindowInset* and DisplayCutout. Older
        // versions use framework dimen resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // rootWindowInsets is null until the view is attached, so reading it is deferred. If
            // it is still null, the padding is left unchanged.
            view.post {
                try {
                    val rootWindowInsets = window?.decorView?.rootWindowInsets
                    rootWindowInsets?.let { insets ->
                        val statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top
                        val navigationBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                        val displayCutoutLeft = insets.getInsets(WindowInsets.Type.displayCutout()).left
                        val displayCutoutTop = insets.getInsets(WindowInsets.Type.displayCutout()).top
                        val displayCutoutRight = insets.getInsets(WindowInsets.Type.displayCutout()).right
                        val displayCutoutBottom = insets.getInsets(WindowInsets.Type.displayCutout()).bottom

                        // Store original margins if not already stored
                        if (originalTopMargin == null) {
                            // The baseline is captured only once, so repeated calls do not add
                            // insets to padding that already includes them.
                            originalTopMargin = view.paddingTop
                            originalBottomMargin = view.paddingBottom
                            originalLeftMargin = view.paddingLeft
                            originalRightMargin = view.paddingRight
                        }

                        // Apply safe area margins + original margins
                        val newTop = (originalTopMargin ?: 0) + maxOf(statusBarHeight, displayCutoutTop)
                        val newBottom = (originalBottomMargin ?: 0) + maxOf(navigationBarHeight, displayCutoutBottom)
                        val newLeft = (originalLeftMargin ?: 0) + displayCutoutLeft
                        val newRight = (originalRightMargin ?: 0) + displayCutoutRight

                        // Top and bottom take the larger of the bar and cutout inset, not their
                        // sum. For example, original top 16, status bar 63 and cutout 80 give 16 +
                        // 80 = 96. Left and right get only the cutout inset.
                        view.setPadding(newLeft, newTop, newRight, newBottom)
                    }
                } catch (e: Exception) {
                    // Fallback to legacy method if new API fails
                    applySafeAreaPaddingLegacy(view)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.post {
                try {
                    val rootWindowInsets = window?.decorView?.rootWindowInsets
                    rootWindowInsets?.let { insets ->
                        val systemWindowInsetTop = insets.systemWindowInsetTop
                        val systemWindowInsetBottom = insets.systemWindowInsetBottom
                        val displayCutout = insets.displayCutout
                        // displayCutout is null on screens without a cutout, so those insets count
                        // as 0.
                        val displayCutoutLeft = displayCutout?.safeInsetLeft ?:0
                        val displayCutoutTop = displayCutout?.safeInsetTop ?:0
                        val displayCutoutRight = displayCutout?.safeInsetRight ?:0
                        val displayCutoutBottom = displayCutout?.safeInsetBottom ?:0

                        // Store original margins if not already stored
                        if (originalTopMargin == null) {
                            originalTopMargin = view.paddingTop
                            originalBottomMargin = view.paddingBottom
                            originalLeftMargin = view.paddingLeft
                            originalRightMargin = view.paddingRight
                        }

                        // Apply safe area margins + original margins
                        val newTop = (originalTopMargin ?: 0) + maxOf(systemWindowInsetTop, displayCutoutTop)
                        val newBottom = (originalBottomMargin ?: 0) + maxOf(systemWindowInsetBottom, displayCutoutBottom)
                        val newLeft = (originalLeftMargin ?: 0) + displayCutoutLeft
                        val newRight = (originalRightMargin ?: 0) + displayCutoutRight

                        view.setPadding(newLeft, newTop, newRight, newBottom)
                    }
                } catch (e: Exception) {
                    // Fallback to legacy method if new API fails
                    applySafeAreaPaddingLegacy(view)
                }
            }
        } else {
            // Use legacy method for older Android versions
            applySafeAreaPaddingLegacy(view)
        }
    }

    /**
     * Apply safe area margins for bottom positioned views
     */
    private fun applyBottomSafeAreaMargins(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.post {
                try {
                    val rootWindowInsets = window?.decorView?.rootWindowInsets
                    rootWindowInsets?.let { insets ->
                        val navigationBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                        val displayCutoutLeft = insets.getInsets(WindowInsets.Type.displayCutout()).left
                        val displayCutoutBottom = insets.getInsets(WindowInsets.Type.displayCutout()).bottom
                        val displayCutoutRight = insets.getInsets(WindowInsets.Type.displayCutout()).right
                    }
                } catch (e: Exception) {
                    // Fallback to legacy method
                    applySafeAreaPaddingLegacy(view)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.post {
                try {
                    val rootWindowInsets = window?.decorView?.rootWindowInsets
                    rootWindowInsets?.let { insets ->
                        val systemWindowInsetBottom = insets.systemWindowInsetBottom
                        val displayCutout = insets.displayCutout
                        var displayCutoutLeft = 0
                        var displayCutoutRight = 0
                        var displayCutoutBottom = 0

                        displayCutout?.let {
                            displayCutoutLeft = it.safeInsetLeft
                            displayCutoutBottom = it.safeInsetBottom
                            displayCutoutRight = it.safeInsetRight
                        }
                    }
                } catch (e: Exception) {
                    // Fallback to legacy method
                    applySafeAreaPaddingLegacy(view)
                }
            }
        } else {
            // Use legacy method for older Android versions
            applyBottomSafeAreaMarginsLegacy(view)
        }
    }

    /**
     * Legacy method for older Android versions
     */
    private fun applySafeAreaPaddingLegacy(view: View) {
        // Bar heights come from framework dimen resources, not live insets. Left and right get
        // nothing added. If anything throws, the view keeps its current padding.
        try {
            // For older versions, use status bar and navigation bar heights
            val statusBarHeight = getStatusBarHeight()
            val navigationBarHeight = getNavigationBarHeight()

            // Store original margins if not already stored
            if (originalTopMargin == null) {
                originalTopMargin = view.paddingTop
                originalBottomMargin = view.paddingBottom
                originalLeftMargin = view.paddingLeft
                originalRightMargin = view.paddingRight
            }

            // Apply safe area margins + original margins using padding
            val newTop = (originalTopMargin ?: 0) + statusBarHeight
            val newBottom = (originalBottomMargin ?: 0) + navigationBarHeight
            val newLeft = (originalLeftMargin ?: 0) // No additional left padding in legacy mode
            val newRight = (originalRightMargin ?: 0) // No additional right padding in legacy mode

            view.setPadding(newLeft, newTop, newRight, newBottom)
        } catch (e: Exception) {
            // Fallback - no safe area adjustment
        }
    }

    /**
     * Legacy method for bottom positioned views on older Android versions
     */
    private fun applyBottomSafeAreaMarginsLegacy(view: View) {
        // This only changes the view when its layout params support margins and the navigation bar
        // height is positive. It shares originalBottomMargin with the padding baseline.
        try {

            // Only set bottom margin using layout parameters
            val navigationBarHeight = getNavigationBarHeight()
            val layoutParams = view.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams && navigationBarHeight > 0) {
                // Store original bottom margin if not already stored
                if (originalBottomMargin == null) {
                    originalBottomMargin = layoutParams.bottomMargin
                }

                layoutParams.bottomMargin = (originalBottomMargin ?: 0) + navigationBarHeight
                view.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            // Fallback - no safe area adjustment
        }
    }

    /**
     * Get status bar height for legacy devices
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        try {
            // getIdentifier returns 0 when the resource does not exist, so a missing dimen yields
            // a height of 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            // Fallback to 0 if we can't get status bar height
        }
        return result
    }

    /**
     * Get navigation bar height for legacy devices
     */
    private fun getNavigationBarHeight(): Int {
        var result = 0
        try {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            // Fallback to 0 if we can't get navigation bar height
        }
        return result
    }

    /**
     * Override this method to specify which view should get safe area padding
     * Default implementation looks for the background_layout view
     */
    protected open fun getBackgroundLayoutForSafeArea(): View? {
       return try {
           // This returns null when the layout has no background_layout, and then
           // applySafeAreaMargins does nothing. Override it to pad a different view.
           findViewById<View>(R.id.background_layout)
       }catch (e: Exception){
           null
       }
    }


}
