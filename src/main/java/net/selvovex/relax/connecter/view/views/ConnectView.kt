/*
 * A frame layout that shows one puzzle tile, cycling through a list of type values on each tap and
 * drawing the background mapped from the current type. setData stores the entity and callback,
 * clamps the starting index, installs the click listener and draws the first image; later taps
 * advance currentPos through setNextImage and updateLayout, then report back through the callback.
 * Once setCorrectImage or setEnabledImage locks the tile, taps only notify the callback and
 * toEntity saves a locked marker instead of the index. An optional pulsing hint overlay stays
 * while the shown type differs from the correct one.
 */
package net.selvovex.relax.connecter.view.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RLogger

class ConnectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), IConnectView {
    private var loopEntity: ConnectEntity? = null
    private var callback: ConnectViewCallback? = null
    private var currentPos: Int = 0
    /**
     * Set by setCorrectImage and setEnabledImage and cleared only by setData; while true,
     * isCorrectImage returns true and taps skip the rotation.
     */
    private var isForcedEnabled: Boolean = false

    private var tutorialView: ImageView? = null
    private var tutorialHand: ImageView? = null
    private var tutorialAnimatorSet: AnimatorSet? = null
    private var showTutorial = false

    /**
     * Call this before setData for the hint to show when data is first set; otherwise it only
     * takes effect at the end of the next rotation.
     */
    fun setShowTutorial(showTutorial: Boolean) {
        this.showTutorial = showTutorial
    }

    override fun toEntity(): ConnectEntity? {
        return if (loopEntity == null) {
            null
        } else {
            val connectEntity = loopEntity!!
            // toList gives the returned entity its own copy of the list; a locked tile is saved
            // with FORCED_ENABLED_POS as its start index, which setData reads back to lock it
            // again.
            ConnectEntity(connectEntity.types?.toList(), connectEntity.correctType, if (isForcedEnabled) ConnectEntity.FORCED_ENABLED_POS else currentPos)
        }
    }

    fun setData(loopEntity: ConnectEntity?, callback: ConnectViewCallback?) {
        this.loopEntity = loopEntity
        this.callback = callback
        this.currentPos = loopEntity?.firstIndex ?: 0
        // Any start index outside 0 until size resets to 0; for example, firstIndex 5 with three
        // types becomes 0, and a missing types list makes the bound 0.
        if (currentPos < 0 || currentPos >= loopEntity?.types?.size ?: 0) {
            this.currentPos = 0
        }
        // Without types, or with correctType 0, the tile gets no ripple, no click listener and no
        // background, though the fields above are still set.
        if (loopEntity?.types == null || loopEntity.correctType == 0) {
            return
        }
        this.foreground = AppCompatResources.getDrawable(context, R.drawable.connect_ripple)
        setOnClickListener {
            // When play has stopped or the piece is locked, a click only notifies the callback
            if (callback != null && !callback.isStillPlaying() || isForcedEnabled) {
                // The 900 ms throttle keeps repeated taps on a finished or locked tile from
                // sending a burst of callbacks.
                if (RClickUtils.allowClick(900L)) {
                    callback?.onNewClicked()
                }
                return@setOnClickListener
            }
            // Tiles with a single type ignore taps while play continues, since there is nothing to
            // rotate to.
            if ((loopEntity.types?.size ?: 0) > 1) {
                if (RClickUtils.allowClick(50L)) {
                    removeTutorial()
                    it.animate().cancel()
                    // The view snaps to -90 degrees with zero duration, the image is swapped, then
                    // it eases back to 0 over 180 ms so the new image appears to turn in; the hint
                    // is refreshed before the callback fires at the end.
                    it.animate()
                        .rotation(-90f)
                        .setDuration(0)
                        .start()
                    setNextImage()
                    it.animate()
                        .rotation(-0f)
                        .setDuration(180)
                        .setInterpolator(AccelerateInterpolator())
                        .withEndAction {
                            updateTutorial()
                            callback?.onNewClicked()
                        }
                        .start()
                    MediaDataStore.getInstance().playRotateSound()
                }
            }
        }
        isEnabled = true
        isForcedEnabled = false
        updateLayout()

        if (showTutorial) {
            updateTutorial()
        }

        // Runs after updateLayout, so a saved locked entity ends with the enabled background and
        // currentPos at the correct type's index.
        if (loopEntity.firstIndex == ConnectEntity.FORCED_ENABLED_POS) {
            currentPos = loopEntity.correctType
            setCorrectImage()
        }
    }

    /**
     * Detaches both overlay images and drops their references so the next updateTutorial recreates
     * them; the animator set is only cancelled.
     */
    private fun removeTutorial() {
        tutorialView?.clearAnimation()
        removeView(tutorialView)
        tutorialView = null

        tutorialHand?.clearAnimation()
        removeView(tutorialHand)
        tutorialHand = null

        tutorialAnimatorSet?.cancel()
    }

    private fun updateTutorial() {
        if (!showTutorial) {
            return
        }
        // A tile that shows its correct type, or is locked, loses the hint; otherwise the overlays
        // are created once and the animation restarts.
        if (isCorrectImage()) {
            removeTutorial()
        } else {
            if (tutorialView == null) {
                tutorialView = ImageView(context).apply {
                    setImageResource(R.drawable.ic_dotted_square)
                }
                addView(tutorialView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            if (tutorialHand == null) {
                tutorialHand = ImageView(context).apply {
                    setImageResource(R.drawable.ic_hand)
                }
                addView(tutorialHand, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }

            tutorialView?.clearAnimation()
            tutorialHand?.clearAnimation()
            // Cancelling the previous set first keeps at most one infinite hint animation running
            // for this tile.
            tutorialAnimatorSet?.cancel()

            tutorialAnimatorSet = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(tutorialView, "alpha", 0.65f, 0f, 0.65f),
                    ObjectAnimator.ofFloat(tutorialHand, "scaleX", 1.0f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(tutorialHand, "scaleY", 1.0f, 1.1f, 1f)
                )
            }
            // Each child is set to repeat forever, and the 1300 ms duration applies to every
            // cycle: the dotted square fades from 0.65 to 0 and back while the hand grows by 10%
            // and returns.
            tutorialAnimatorSet?.childAnimations?.forEach {
                (it as ObjectAnimator).repeatCount = ObjectAnimator.INFINITE
                it.repeatMode = ObjectAnimator.RESTART
            }
            tutorialAnimatorSet?.duration = 1300

            tutorialAnimatorSet?.start()
        }
    }

    /**
     * Wraps around: with three types, index 2 moves to 0.
     */
    fun setNextImage() {
        currentPos = (currentPos + 1)
        if (currentPos >= loopEntity?.types?.size ?: 0) {
            currentPos = 0
        }
        updateLayout()
    }

    /**
     * Returns 0 when there is no types list or the index is out of range.
     */
    override fun getCurrentType(): Int {
        return if (loopEntity?.types == null) {
            0
        } else {
            val currentPos = currentPos
            if (currentPos >= 0 && loopEntity!!.types!!.isNotEmpty() && currentPos < loopEntity!!.types!!.size) {
                loopEntity!!.types!![currentPos]
            } else 0
        }
    }

    fun hasImages(): Boolean {
        return loopEntity?.types != null
    }

    /**
     * Locks the tile: draws the enabledMap background for the correct type and points currentPos
     * at that type, falling back to 0 when indexOf returns -1.
     */
    fun setCorrectImage() {
        isForcedEnabled = true
        setBackgroundResource(ConnectEntity.enabledMap[loopEntity?.correctType] ?: 0)
        currentPos = loopEntity?.types?.indexOf(loopEntity?.correctType) ?: 0
        if (currentPos < 0) {
            currentPos = 0
        }
    }

    /**
     * Follows the same steps as setCorrectImage.
     */
    fun setEnabledImage() {
        isForcedEnabled = true
        setBackgroundResource(ConnectEntity.enabledMap[loopEntity?.correctType] ?: 0)
        currentPos = loopEntity?.types?.indexOf(loopEntity?.correctType) ?: 0
        if (currentPos < 0) {
            currentPos = 0
        }
    }

    /**
     * Locked tiles and tiles without types count as correct; otherwise the type at currentPos is
     * compared with correctType.
     */
    fun isCorrectImage(): Boolean {
        return when {
            isForcedEnabled -> true
            hasImages() -> {
                val type = loopEntity?.types?.get(currentPos)
                type == loopEntity?.correctType
            }
            else -> true
        }
    }

    /**
     * Uses disabledMap for the current type; an unmapped type or an empty list clears the
     * background with 0.
     */
    private fun updateLayout() {
        loopEntity?.let {
            it.types?.let { types ->
                when {
                    types.isEmpty() -> {
                        setBackgroundResource(0)
                    }
                    else -> {
                        val num = types[currentPos]
                        val resource = ConnectEntity.disabledMap[num] ?: 0
                        setBackgroundResource(resource)
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getRippleBorderLessDrawable(): Drawable? {
        // Reads the theme's borderless selectable background; any failure is logged and yields
        // null.
        return try {
            val attrs = intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
            val typedArray = context.obtainStyledAttributes(attrs)
            val drawable = typedArray.getDrawable(0)
            typedArray.recycle()
            drawable
        } catch (e: Throwable) {
            RLogger.printException(e, "getRippleDrawable")
            null
        }
    }
}
