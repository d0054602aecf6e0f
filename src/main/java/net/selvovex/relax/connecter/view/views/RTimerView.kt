/*
 * Draws an mm:ss timer that either counts down from a total time or counts up from zero. While
 * started, a handler runnable reposts itself every 5 ms to redraw it. start() fixes startTime and
 * posts that loop; each tick reads the clock into currentTime and invalidates. onDraw turns
 * currentTime - startTime into the shown value and plays a wiggle animation near the thresholds
 * from setMiddleTime and setBadTime. pause() records the pause moment and resume() shifts
 * startTime so the paused span is skipped, and a countdown stops itself at zero and calls
 * onTimerElapsed on the listener.
 */
package net.selvovex.relax.connecter.view.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Handler
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.view.utils.RColor
import net.selvovex.relax.connecter.view.utils.RMetrics

class RTimerView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Holds the shown span in a GMT Calendar, so its MINUTE and SECOND fields read as minutes and
     * seconds of the span with no time zone offset.
     */
    private val mTime: Calendar
    private val mFormatter: DecimalFormat
    private val COLOR_GOOD = Color.parseColor("#4CAF50")
    private val COLOR_MIDDLE = Color.parseColor("#FF9800")
    private val COLOR_BAD = Color.parseColor("#F44336")

    var canAnimate = true

    private var middleTime: Long = 0
    private var badTime: Long = 0
    private var totalTime: Long = 0
    private var startTime: Long = 0
    private var isStarted: Boolean = false
    private var isCountdown: Boolean = false
    /**
     * Clock value from the last update tick; onDraw uses this, not the live clock.
     */
    private var currentTime: Long = 0
    private var withAnimations = true
    /**
     * Holds 5000 ms; onDraw divides it by 1000 to start the animation 5 seconds before a
     * threshold.
     */
    private val ANIMATE_BEFORE_SECONDS: Long = 5000
    /**
     * Wall-clock time of the last pause(), or 0 when the timer is not paused.
     */
    private var pausedMilliseconds: Long = 0
    /**
     * Elapsed time carried over by setForceUserToLastSeconds and added by getCurrentTime.
     */
    private var totalExtraTime: Long = 0
    private var maxTime: Long = 0
    private var isForcedPauseForSeconds: Boolean = false
    private var isGameOver: Boolean = false
    private val colorBad = PorterDuffColorFilter(COLOR_BAD, PorterDuff.Mode.SRC_IN)
    private val colorGood = PorterDuffColorFilter(COLOR_GOOD, PorterDuff.Mode.SRC_IN)
    private val colorMiddle = PorterDuffColorFilter(COLOR_MIDDLE, PorterDuff.Mode.SRC_IN)
    /**
     * Posted by pauseTimerForSeconds to end a forced pause; it does nothing once the game is over.
     */
    private val resumeAfterForcedPause = Runnable {
        if (isGameOver) {
            return@Runnable
        }
        isForcedPauseForSeconds = false
        resume()
    }

    private var textSize: Int = 0
    private var textPaint: Paint? = null

    private var textHeight: Int = 0
    private var textWidth: Int = 0

    private var colorizeBackground: Boolean = false
    private var forceRedBackground: Boolean = false

    private val viewHandler: Handler
    private lateinit var updateView: Runnable

    /**
     * Elapsed ms as of the last tick plus any carried time; it counts up even in countdown mode.
     */
    fun getCurrentTime(): Long {
        return currentTime - startTime + totalExtraTime
    }

    /**
     * Whole seconds of the value last drawn, read from mTime, so it can lag the live clock by up
     * to one tick.
     */
    val remainingTime: Int
        get() = (mTime.timeInMillis / 1000).toInt()

    val remainingSecondsNow: Int
        get() {
            // Count-up timers report 0. While paused the pause moment is used as now, otherwise
            // the live clock; for example totalTime 60000 and a pause 12500 ms after startTime
            // give (60000 - 12500) / 1000 = 47, clamped at 0.
            if (isCountdown && totalTime > 0) {
                var now = pausedMilliseconds
                if (isStarted || now == 0L) {
                    now = System.currentTimeMillis()
                }
                val diff = now - startTime
                return ((totalTime - diff) / 1000).toInt().coerceAtLeast(0)
            }

            return 0
        }

    private var listener: RCountdownListener? = null

    init {
        mTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        mFormatter = DecimalFormat("00", symbols)

        maxTime = java.lang.Long.MAX_VALUE

        val resources: Resources? = context.resources
        textSize = resources?.getDimensionPixelSize(R.dimen.timer_text_size) ?: RMetrics.dpToPx(20f)
        textPaint = TextPaint()
        textPaint!!.textSize = textSize.toFloat()
        textPaint!!.color = RColor.getThemeColor(R.attr.text_color, context)
        textPaint!!.textAlign = Paint.Align.CENTER
        textPaint!!.isAntiAlias = true
        val tempRect = Rect()
        // Measures only the first five characters, "00:00", whose bounds size the view in
        // onMeasure and center the text vertically in onDraw.
        textPaint!!.getTextBounds("00:00 ", 0, 5, tempRect)
        textHeight = tempRect.height()
        textWidth = tempRect.width()

        // The no-argument Handler binds to the looper of the thread building the view, so the
        // update loop runs there.
        viewHandler = Handler()
        updateView = Runnable {
            //can be stopped by calling timerView.stop()
            if (!isStarted) {
                return@Runnable
            }

            currentTime = System.currentTimeMillis()
            invalidate()

            // Countdown only: once totalTime minus elapsed reaches 0 the loop stops before
            // notifying the listener; otherwise the runnable reposts itself after 5 ms.
            if (totalTime > 0 && totalTime - (currentTime - startTime) <= 0) {
                stop()
                if (listener != null) {
                    listener!!.onTimerElapsed()
                }
            } else {
                viewHandler.postDelayed(updateView, 5)
            }
        }

    }

    /**
     * Threshold in ms; counting up, the animation fires when the shown seconds equal middleTime /
     * 1000 - 5.
     */
    fun setMiddleTime(milliseconds: Long) {
        this.middleTime = milliseconds
    }

    /**
     * Threshold in ms; counting down the animation fires at badTime / 1000 + 5 seconds left,
     * counting up at badTime / 1000 - 5, so 30000 gives 35 s left or 25 s elapsed.
     */
    fun setBadTime(milliseconds: Long) {
        this.badTime = milliseconds
    }

    fun setForceUserToLastSeconds(seconds: Long) {
        // Carries the elapsed time so far, including any earlier carry, so getCurrentTime keeps
        // growing across the switch to the new countdown.
        totalExtraTime = getCurrentTime()

        stop()
        isForcedPauseForSeconds = false
        isGameOver = false
        isStarted = false
        viewHandler.removeCallbacks(updateView)

        // Posted so the new countdown is set up on a later queue pass, after the old loop has been
        // removed.
        post {
            // setTotalTime clears the carried-over time, so it is put back.
            val carriedTime = totalExtraTime
            setTotalTime(seconds)
            totalExtraTime = carriedTime
            start()
        }
    }

    fun setIsFailed(isFailed: Boolean) {
        this.forceRedBackground = isFailed
        invalidate()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val x = (width / 2).toFloat()
        val y = (height / 2).toFloat()

        if (isCountdown) {
            mTime.timeInMillis = totalTime - (currentTime - startTime)
        } else {
            mTime.timeInMillis = currentTime - startTime
        }

        // Drops the milliseconds so the threshold checks and the text use whole seconds, e.g.
        // 75999 becomes 75000 and reads 01:15.
        mTime.timeInMillis = mTime.timeInMillis / 1000 * 1000

        if (colorizeBackground) {
            if (isCountdown) {
                if (forceRedBackground) {
                    background.colorFilter = colorBad
                } else if (mTime.timeInMillis <= badTime - 1000) {
                    background.colorFilter = colorBad
                } else {
                    background.colorFilter = colorGood
                }
            } else {
                if (forceRedBackground) {
                    background.colorFilter = colorBad
                } else if (mTime.timeInMillis >= badTime - 1000) {
                    background.colorFilter = colorBad
                } else if (mTime.timeInMillis >= middleTime - 1000) {
                    background.colorFilter = colorMiddle
                } else {
                    background.colorFilter = colorGood
                }
            }
        }

        if (withAnimations) {
            if (isCountdown) {
                // onDraw runs about every 5 ms, so a match holds for a whole second; canAnimate
                // keeps the animation from restarting, and its two 900 ms runs end after that
                // second has passed. A countdown also animates at 3 seconds left.
                if (mTime.getTimeInMillis() / 1000 == badTime / 1000 + ANIMATE_BEFORE_SECONDS / 1000 ||
                    mTime.getTimeInMillis() / 1000 == 3L
                ) {
                    animateAlmostDoneIfNeeded()
                }
            } else {
                if (mTime.getTimeInMillis() / 1000 == middleTime / 1000 - ANIMATE_BEFORE_SECONDS / 1000 ||
                    mTime.getTimeInMillis() / 1000 == badTime / 1000 - ANIMATE_BEFORE_SECONDS / 1000
                ) {
                    animateAlmostDoneIfNeeded()
                }
            }
        }

        // Only MINUTE and SECOND are drawn, so spans of an hour or more wrap: 3725000 ms reads
        // 02:05. The baseline sits textHeight / 2 below the center to center the digits
        // vertically.
        canvas.drawText(
            mFormatter.format(mTime[Calendar.MINUTE].toLong()) + ":" + mFormatter.format(
                mTime[Calendar.SECOND].toLong()
            ),
            x,
            y + textHeight / 2,
            textPaint!!
        )
    }

    fun setTotalTime(time: Long) {
        this.totalTime = time
        // Any time above 0 selects countdown, 0 or less counting up; it also clears pause,
        // forced-pause, game-over and carried-time state and halts the loop, so start() must
        // follow.
        isCountdown = time > 0
        isForcedPauseForSeconds = false
        isGameOver = false
        isStarted = false
        viewHandler.removeCallbacks(updateView)
        pausedMilliseconds = 0
        totalExtraTime = 0
        invalidate()
    }

    fun animateAlmostDoneIfNeeded() {
        if (!canAnimate) {
            return
        }
        // Cleared here and set back only after the second run ends, so calls during the animation
        // are ignored.
        canAnimate = false
        val set = AnimatorSet()
        set.duration = 900
        set.addListener(object : AnimatorListenerAdapter() {
            // The first end swaps in a listener that re-enables canAnimate and replays the set, so
            // the wiggle plays twice, about 1800 ms in all.
            override fun onAnimationEnd(animation: Animator) {
                set.removeAllListeners()
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        canAnimate = true
                    }
                })
                set.start()
            }
        })
        set.interpolator = AccelerateDecelerateInterpolator()
        // Keyframes are spaced evenly over the 900 ms and end at scale 1 and rotation 0, so the
        // view returns to rest.
        set.playTogether(
            ObjectAnimator.ofFloat(
                this,
                "scaleX",
                1.0f,
                0.78f,
                0.87f,
                1.22f,
                1.21f,
                1.21f,
                1.21f,
                1.21f,
                1.15f,
                1.0f
            ), ObjectAnimator.ofFloat(
                this,
                "scaleY",
                1.0f,
                0.78f,
                0.87f,
                1.22f,
                1.21f,
                1.21f,
                1.21f,
                1.21f,
                1.15f,
                1.0f
            ), ObjectAnimator.ofFloat(
                this,
                "rotation",
                0f,
                -5f,
                -5f,
                5f,
                -5f,
                5f,
                -5f,
                5f,
                -5f,
                0f
            )
        )
        set.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Asks for room 35% wider and 55% taller than the "00:00" bounds; for 100 x 40 px that is
        // 135 x 62.
        val desiredWidth = (textWidth * 1.35).toInt()
        val desiredHeight = (textHeight * 1.55).toInt()

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        //Measure Width
        var width: Int
        when (widthMode) {
            View.MeasureSpec.EXACTLY -> {
                //Must be this size
                width = widthSize
            }
            View.MeasureSpec.AT_MOST -> {
                //Can't be bigger than...
                width = Math.min(desiredWidth, widthSize)
            }
            else -> {
                //Be whatever you want
                width = desiredWidth
            }
        }

        //Measure Height
        var height: Int
        when (heightMode) {
            View.MeasureSpec.EXACTLY -> {
                //Must be this size
                height = heightSize
            }
            View.MeasureSpec.AT_MOST -> {
                //Can't be bigger than...
                height = Math.min(desiredHeight, heightSize)
            }
            else -> {
                //Be whatever you want
                height = desiredHeight
            }
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height)
    }

    /**
     * Moves startTime back so elapsed grows by milliseconds: counting up the shown time rises,
     * counting down the time left falls by the same amount.
     */
    fun addTime(milliseconds: Long) {
        startTime -= milliseconds
    }

    fun pauseTimerFor5Seconds() {
        pauseTimerForSeconds(5000)
    }

    /**
     * pause() stops the loop and records the moment, then the delayed runnable resumes from there
     * unless start() or setIsGameOver cancels it.
     */
    fun pauseTimerForSeconds(milliseconds: Long) {
        post {
            pause()
            isForcedPauseForSeconds = true
            viewHandler.postDelayed(resumeAfterForcedPause, milliseconds)
        }
    }

    fun resume() {
        // Continues from the pause moment: the paused span is not counted.
        val pausedAt = pausedMilliseconds
        val elapsed = pausedAt - startTime
        // start() clears pausedMilliseconds and resets startTime, hence the values read above;
        // started at 10000, paused at 25000, resumed at 40000 gives startTime 25000, so 15 s stay
        // shown.
        start()
        if (pausedAt != 0L) startTime = System.currentTimeMillis() - elapsed
    }

    fun start() {
        // A running countdown is left alone, but a running count-up restarts from zero.
        if (isStarted && totalTime > 0) {
            return
        }

        // A manual start cancels the pending end of a forced pause.
        if (isForcedPauseForSeconds) {
            viewHandler.removeCallbacks(resumeAfterForcedPause)
            isForcedPauseForSeconds = false
        }

        isStarted = true
        startTime = System.currentTimeMillis()
        // Rounded down to a whole second, so the first second can be short: starting at 12345678
        // gives startTime 12345000 and 00:01 after 322 ms.
        startTime = startTime / 1000 * 1000
        pausedMilliseconds = 0
        viewHandler.post(updateView)
    }

    /**
     * Halts the loop and clears pause, game-over and carried-time state but keeps startTime,
     * totalTime and the drawn value, without redrawing.
     */
    fun reset() {
        isForcedPauseForSeconds = false
        isGameOver = false
        isStarted = false
        viewHandler.removeCallbacks(updateView)
        pausedMilliseconds = 0
        totalExtraTime = 0
    }

    /**
     * Halts the loop only; the last value stays on screen and all other flags are kept.
     */
    fun stop() {
        isStarted = false
        viewHandler.removeCallbacks(updateView)
    }

    fun pause() {
        // Ignored when not running or once the game is over; the recorded moment lets resume() and
        // remainingSecondsNow skip the paused span.
        if (isStarted && !isGameOver) {
            if (isForcedPauseForSeconds) {
                viewHandler.removeCallbacks(resumeAfterForcedPause)
                isForcedPauseForSeconds = false
            } else {
                isStarted = false
                pausedMilliseconds = System.currentTimeMillis()
                viewHandler.removeCallbacks(updateView)
            }
        }
    }


    fun isForcedPauseForSeconds(): Boolean {
        return isForcedPauseForSeconds
    }

    /**
     * Also cancels a pending forced-pause resume; while set, pause() has no effect.
     */
    fun setIsGameOver(isGameOver: Boolean) {
        this.isGameOver = isGameOver
        viewHandler.removeCallbacks(resumeAfterForcedPause)
    }

    /**
     * Called from the update loop when a countdown reaches zero; null disables the callback.
     */
    fun setListener(listener: RCountdownListener?) {
        this.listener = listener
    }

    fun setMaxTime(milliseconds: Long) {
        this.maxTime = milliseconds
    }

}
