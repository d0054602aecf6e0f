/*
 * Runs the timed endless mode of the connect puzzle: each loaded grid sets or adds seconds on a
 * countdown, and when the countdown runs out the run ends on a failed overlay with resume and
 * restart buttons. The fragment makes itself the listener of RTimerView, shows hint and high-score
 * values, and passes level events to InfinityViewModel, which holds the counters, grid data and
 * playing flag. Saved state keeps the grid, counters and remaining time. onViewCreated reads them
 * back and then reloads the saved grid, reopens the failed overlay or fetches a new level.
 * onLevelLoaded then starts the timer, using a restored remaining time in place of the normal
 * seconds rule.
 */
package net.selvovex.relax.connecter.view.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.gson.Gson
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.changeChildrenVisibility
import net.selvovex.relax.connecter.view.utils.generate
import net.selvovex.relax.connecter.view.utils.safeNavigate
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectView
import net.selvovex.relax.connecter.view.views.RCountdownListener
import net.selvovex.relax.connecter.view.views.RTimerView
import net.selvovex.relax.connecter.viewmodel.InfinityViewModel

/**
 * Acts as the countdown's listener and as the click handler for the failed-overlay buttons, on top
 * of the shared level behaviour in BaseLevelFragment.
 */
class InfinityLevelFragment : BaseLevelFragment<InfinityViewModel>(), RCountdownListener, View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so its fields can outlive a view recreation;
        // the restore code relies on that when it keeps an infinityType that is already set.
        levelViewModel = ViewModelProvider(this).get(InfinityViewModel::class.java)
    }

    override fun getLayoutRes(): Int {
        return R.layout.infinity_level_fragment
    }


    /**
     * Found in onViewCreated and stopped and detached in onDestroy; every use is null-safe because
     * the view may not be inflated.
     */
    var rTimerView: RTimerView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rTimerView = inflatedView?.findViewById(R.id.rTimerView)
        rTimerView?.setListener(this)

        // Players who removed ads see an infinity sign, and the hint count is never observed for
        // them.
        if (BillingManager.getInstance().hasRemoveAds()) {
            view.findViewById<TextView>(R.id.hints_value).text = "∞"
        } else {
            profileViewModel.hintLiveData.observe(viewLifecycleOwner, Observer<Int> { hintsLeft ->
                view.findViewById<TextView>(R.id.hints_value).text = "x" + hintsLeft.toString()
            })
        }
        // Hint taps do nothing unless a level is being played, so taps on the failed overlay or
        // during transitions are ignored.
        hint_layout?.setOnClickListener {
            if (levelViewModel.isPlaying) {
                MediaDataStore.getInstance().playClickMusic()
                onHintClicked()
            }
        }

        // Restore when the fragment is recreated from saved state
        if (savedInstanceState != null) {
            val savedGridXml = savedInstanceState.getString("grid_xml")
            val wasPlaying = savedInstanceState.getBoolean("is_playing", false)
            val failedWasVisible = savedInstanceState.getBoolean("failed_mode", false)
            // Each getInt default is the view model's current value, so a key missing from the
            // bundle leaves that field as it was.
            val savedCols = savedInstanceState.getInt("columns", levelViewModel.columns)
            val savedLevel = savedInstanceState.getInt("level_number", levelViewModel.levelNumber)
            val savedCompleted = savedInstanceState.getInt("levels_completed", levelViewModel.levelsCompleted)
            val savedCurrentSeconds = savedInstanceState.getInt("current_seconds", levelViewModel.currentSeconds)
            val savedExtraSeconds = savedInstanceState.getInt("extra_seconds", levelViewModel.extraSeconds)
            val savedHintsUsed = savedInstanceState.getInt("hints_used", levelViewModel.hintsUsedThisLevel)
            val savedInfType = savedInstanceState.getString("infinity_type", levelViewModel.infinityType)
            val savedRemainSec = savedInstanceState.getInt("timer_remaining_sec", 0)
            // Stays 0 when the run was not playing at save time, because onSaveInstanceState
            // writes the end epoch only in that case.
            val savedEndEpoch = savedInstanceState.getLong("timer_end_epoch_ms", 0L)

            // Restore view model fields
            levelViewModel.columns = savedCols
            levelViewModel.levelNumber = savedLevel
            levelViewModel.levelsCompleted = savedCompleted
            levelViewModel.currentSeconds = savedCurrentSeconds
            levelViewModel.extraSeconds = savedExtraSeconds
            // A non-zero extraSeconds makes the next updateTotalTime call set the timer to exactly
            // currentSeconds and then clear the flag, instead of adding the time that is left.
            if (levelViewModel.extraSeconds == 0) levelViewModel.extraSeconds = 1
            levelViewModel.hintsUsedThisLevel = savedHintsUsed
            levelViewModel.isPlaying = wasPlaying
            levelViewModel.currentLevelXml = savedGridXml
            // The saved type is used only when the surviving view model has none.
            if (levelViewModel.infinityType == null) {
                levelViewModel.infinityType = savedInfType
            }

            RLogger.v(
                "Infinity restore: isPlaying=$wasPlaying, failed=$failedWasVisible, cols=$savedCols, level=$savedLevel, levelsCompleted=$savedCompleted, currentSeconds=$savedCurrentSeconds, extraSeconds=$savedExtraSeconds)"
            )

            // Apply UI according to state
            if (failedWasVisible) {
                // Show failed overlay; keep timer stopped
                levelViewModel.isPlaying = false
                inflatedView?.findViewById<ViewGroup>(R.id.failed_layout)?.let { failed ->
                    changeChildrenVisibility(failed, View.VISIBLE)
                }
                gridLayout?.visibility = View.INVISIBLE
                rTimerView?.stop()
                rTimerView?.visibility = View.INVISIBLE
            } else if (wasPlaying && savedGridXml != null) {
                // Show the grid and hide the failed overlay
                gridLayout?.visibility = View.VISIBLE
                inflatedView?.findViewById<View>(R.id.failed_layout)?.visibility = View.INVISIBLE

                // Compute remaining seconds (saved value or from saved epoch) and store for onLevelLoaded
                val remainSec = if (savedRemainSec > 0) {
                    RLogger.v("Infinity restore: using saved remainSec=$savedRemainSec")
                    savedRemainSec
                } else {
                    val now = System.currentTimeMillis()
                    // Whole seconds left plus one, never below one: an end 12,500 ms after now
                    // gives 12 + 1 = 13, and an end already past gives 0 + 1 = 1.
                    val sec = (((savedEndEpoch - now) / 1000).toInt()).coerceAtLeast(0) + 1
                    RLogger.v("Infinity restore: using epoch, remainSec=$sec, endEpoch=$savedEndEpoch, now=$now")
                    sec
                }
                // Read once by onLevelLoaded, which the loadLevel call below is expected to
                // trigger.
                restoredTimerRemainingSec = remainSec

                // Load grid immediately from saved XML
                loadLevel(savedGridXml)
            } else {
                // Not playing: start a fresh level
                levelViewModel.fetchNextRandomLevel(true, false)
            }
        } else {
            // On a fresh start the navigation argument fills infinityType only if the view model
            // has no type yet.
            if(levelViewModel.infinityType==null){
                levelViewModel.infinityType = args.infinityType
            }
        }


        // A null or zero score shows the no-highscore text; any other value is cut to an integer,
        // so 12.9 shows as 12.
        levelViewModel.highScore.observe(viewLifecycleOwner, Observer { highScore ->
            if (highScore == null || highScore == 0.0f) {
                view.findViewById<TextView>(R.id.highScore_textView).text = getString(R.string.no_highscore)
            } else {
                val s = highScore.toInt().toString()
                view.findViewById<TextView>(R.id.highScore_textView).text = getString(R.string.highscore, s)
            }
        })

        applyClickListeners()
    }

    // Track the remaining seconds to restore from saved state after level reload
    private var restoredTimerRemainingSec: Int? = null

    private val args: InfinityLevelFragmentArgs by navArgs()

    /**
     * Writes every key the restore block in onViewCreated reads, with the same names.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("grid_xml", exportCurrentGridToJson())
        outState.putBoolean("is_playing", levelViewModel.isPlaying)
        val failedVisible = inflatedView?.findViewById<View>(R.id.failed_layout)?.visibility == View.VISIBLE
        outState.putBoolean("failed_mode", failedVisible)
        outState.putInt("columns", levelViewModel.columns)
        outState.putInt("level_number", levelViewModel.levelNumber)
        outState.putInt("levels_completed", levelViewModel.levelsCompleted)
        outState.putInt("current_seconds", levelViewModel.currentSeconds)
        outState.putInt("extra_seconds", levelViewModel.extraSeconds)
        outState.putInt("hints_used", levelViewModel.hintsUsedThisLevel)
        outState.putString("infinity_type", levelViewModel.infinityType)
        // Save the timer's remaining seconds and the absolute end epoch
        val remainSec = try { rTimerView?.remainingSecondsNow ?: 0 } catch (_: Throwable) { 0 }
            outState.putInt("timer_remaining_sec", remainSec)
            // The absolute end time lets a restore still count down correctly when the remaining
            // time saved above is 0.
            if (levelViewModel.isPlaying) {
                val endEpochMs = System.currentTimeMillis() + (remainSec.toLong() * 1000L)
                outState.putLong("timer_end_epoch_ms", endEpochMs)
            }
    }

    private fun applyClickListeners() {
        inflatedView?.findViewById<View>(R.id.failedResume_button)?.setOnClickListener(this)
        inflatedView?.findViewById<View>(R.id.failedRestart_button)?.setOnClickListener(this)
    }

    override fun updateCurrentLevelText() {
        inflatedView?.findViewById<TextView>(R.id.currentScore_textView)?.text = getString(R.string.completed, levelViewModel.levelsCompleted.toString())
    }

    /**
     * Shows "+N" over the timer and plays scale and wobble animators together for 1.5 s.
     */
    private fun animateSecondsAdded(seconds: Int) {
        inflatedView?.findViewById<TextView>(R.id.secondsAdded_textView)?.text = "+" + seconds
        inflatedView?.findViewById<TextView>(R.id.secondsAdded_textView)?.visibility = View.VISIBLE

        val animSet = AnimatorSet()
        animSet.duration = 1500
        // When the first run ends, the listener is replaced by an empty one so this block does not
        // run again, the set plays once more and the label is hidden.
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animSet.removeAllListeners()
                animSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                    }
                })
                animSet.start()
                inflatedView?.findViewById<TextView>(R.id.secondsAdded_textView)?.visibility = View.INVISIBLE
            }
        })

        animSet.interpolator = AccelerateDecelerateInterpolator()

        val animatorList = arrayOf(
            ObjectAnimator.ofFloat(inflatedView?.findViewById<View>(R.id.secondsAdded_textView), "scaleX", 1f, 0.7f, 0.7f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1f, 0f),
            ObjectAnimator.ofFloat(inflatedView?.findViewById<View>(R.id.secondsAdded_textView), "scaleY", 1f, 0.7f, 0.7f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1f, 0f),
            ObjectAnimator.ofFloat(inflatedView?.findViewById<View>(R.id.secondsAdded_textView), "rotation", 0f, -4f, -4f, 4f, -4f, 4f, -4f, 4f, -4f, 4f, 0f)
        )

         animSet.playTogether(*animatorList)
        animSet.start()

    }

    /**
     * Plays success feedback and marks every grid cell enabled before the view model moves on.
     */
    override fun onLevelCompleted() {
        RClickUtils.allowClick()
        MediaDataStore.getInstance().playSuccessMusic()
        animateBackgroundSuccess()
        MediaDataStore.getInstance().vibrateSuccess()

        gridLayout?.let { gl ->
            for (i in 0 until gl.childCount) {
                val view = gl.getChildAt(i)
                (view as ConnectView).setEnabledImage()
            }
        }
        // The 500 ms delay leaves the success animation and enabled images on screen before the
        // next level is requested.
        gridLayout?.postDelayed({
            levelViewModel.onLevelCompleted()
        }, 500)
    }


    override fun onClick(v: View?) {

        // A click refused by allowClick(50) is dropped before any button is handled.
        if (!RClickUtils.allowClick(50)) return

        when (v?.id) {
            R.id.failedResume_button -> {
                //check if user can skip ad
                if (BillingManager.getInstance().hasRemoveAds()) {
                    onSuccessRewarded()
                } else {
                    RxBus.publish(AdsBus.ShowRewardedAgreed(false, -1))
                }
            }

            R.id.failedRestart_button -> {
                levelViewModel.restartLevelClicked()
            }
        }
    }

    /**
     * Slides out the visible screen (failed overlay or grid) and reloads the current grid,
     * building a new one only when no grid data is stored.
     */
    override fun onNavigatorRestart(useHint: Boolean) {

        val currentScreen = if (inflatedView?.findViewById<View>(R.id.failed_layout)?.visibility == View.VISIBLE) {
            inflatedView?.findViewById<View>(R.id.failed_layout)
        } else {
            gridLayout
        }
        animateOutToLeftInFromRight(Runnable {
            // Generated colours are wrapped as ConnectEntity objects with their type images and
            // serialized with Gson to form the level data.
            val generatedColors = activity?.generate(levelViewModel.columns, 0, 10)
            val connects = arrayListOf<ConnectEntity>()
            generatedColors?.forEach { color ->
                connects.add(ConnectEntity(ConnectEntity.getImagesForType(color), color))
            }
            RLogger.v(Gson().toJson(connects))
            inflatedView?.findViewById<View>(R.id.failed_layout)?.visibility = View.INVISIBLE
            if (levelViewModel.currentLevelXml == null) {
                loadLevel(Gson().toJson(connects))
            } else {
                loadLevel(levelViewModel.currentLevelXml!!)
            }
            if (useHint) {
                // Solves half of the cells, using integer division: 6 columns give 36 / 2 = 18
                // connections and 5 columns give 25 / 2 = 12.
                resolveConnections(levelViewModel.columns * levelViewModel.columns / 2)
            }
            gridLayout?.setVisibility(View.VISIBLE)
        }, Runnable { }, currentScreen, gridLayout, 210L, 210L, 0L)
    }

    /**
     * Swaps the grid for the failed overlay; the first Runnable sets up the overlay and the second
     * hides the grid and tells AIManager.
     */
    override fun onNavigatorLevelFailed() {

        animateOutToLeftInFromRight(
            Runnable {
                inflatedView?.findViewById<ViewGroup>(R.id.failed_layout)?.let { failed ->
                    changeChildrenVisibility(failed, View.VISIBLE)
                }

                // When a save-me is still allowed, remove-ads owners get the resume label without
                // its compound drawables; when it is not, the resume button is removed.
                if (levelViewModel.canUseSaveMe()) {
                    if (BillingManager.getInstance().hasRemoveAds()) {
                        inflatedView?.findViewById<View>(R.id.failed_layout)?.findViewById<TextView>(R.id.failedResume_textView)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                } else {
                    inflatedView?.findViewById<View>(R.id.failed_layout)?.findViewById<View>(R.id.failedResume_button)?.visibility = View.GONE
                }
            },
            Runnable {

                gridLayout?.visibility = View.INVISIBLE

                AIManager.getInstance().onLevelStartedAction()

            },
            gridLayout, inflatedView?.findViewById(R.id.failed_layout),
            220L,
            220L,
            400L
        )

    }

    /**
     * Starts the countdown for the loaded grid, and a restored remaining time takes the place of
     * the normal seconds rule.
     */
    override fun onLevelLoaded() {
        super.onLevelLoaded()
        gridLayout?.alpha = 1f

        val remainSec = restoredTimerRemainingSec
        if (remainSec != null) {
            // Apply the restored remaining time directly instead of updateTotalTime
            RLogger.v("Infinity onLevelLoaded: applying restored remainSec=$remainSec")
            rTimerView?.reset()
            rTimerView?.setTotalTime(remainSec * 1000L)
            rTimerView?.start()
            rTimerView?.visibility = View.VISIBLE
            // Cleared so that later loads in the same run go through updateTotalTime again.
            restoredTimerRemainingSec = null
        } else {
            updateTotalTime(levelViewModel.currentSeconds)
        }
    }

    /**
     * With extraSeconds at 0 the new seconds are added to what the timer reports: 10 added with 7
     * left gives 17,000 ms. Otherwise the timer is set to just the new seconds and the flag is
     * cleared.
     */
    private fun updateTotalTime(secondsToAdd: Int) {
        rTimerView?.reset()
        var totalCurrentTimer = 0
        if (levelViewModel.extraSeconds == 0) {
            animateSecondsAdded(secondsToAdd)
            // The timer is read after reset(), so the time kept depends on what RTimerView reports
            // after a reset.
            totalCurrentTimer = (rTimerView?.remainingSecondsNow ?: 0)
            rTimerView?.setTotalTime(secondsToAdd * 1000L + totalCurrentTimer * 1000L)
        } else {
            rTimerView?.setTotalTime(secondsToAdd * 1000L)
            levelViewModel.extraSeconds = 0
        }
        rTimerView?.start()
    }

    /**
     * With no connection the run cannot go on, so the timer is hidden and stopped and cannot
     * elapse into a game over.
     */
    override fun onCannotContinueBecauseOfInternet() {
        super.onCannotContinueBecauseOfInternet()

        rTimerView?.visibility = View.INVISIBLE
        rTimerView?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        rTimerView?.stop()
        // Clearing the listener keeps the timer from calling back into this fragment after it is
        // destroyed.
        rTimerView?.setListener(null)
    }

    /**
     * Only a running level pauses the timer and stores the end time it would reach, counted from
     * now.
     */
    override fun onGamePaused() {
        super.onGamePaused()
        if (levelViewModel.isPlaying) {
            rTimerView?.pause()
            // Save absolute end time based on remaining seconds
            val remainSec = try { rTimerView?.remainingSecondsNow ?: 0 } catch (_: Throwable) { 0 }
            levelViewModel.timerEndEpochMs = System.currentTimeMillis() + (remainSec.toLong() * 1000L)
        }
    }

    override fun onGameResumed() {
        super.onGameResumed()
        // Resume is skipped while blockResume is set or when no level is being played, so a paused
        // or stopped timer stays that way.
        if (!blockResume && levelViewModel.isPlaying) rTimerView?.resume()
    }

    override fun onSuccessRewarded() {
        super.onSuccessRewarded()
        // A save-me is used up only when the run has stopped, so a reward that arrives during play
        // leaves it unchanged.
        if (!levelViewModel.isPlaying) {
            levelViewModel.onSavedMeConsumed()
        }
    }


    /**
     * The countdown running out is handled the same way as any other game over.
     */
    override fun onTimerElapsed() {
        onGameOver()
    }

    override fun goToShopFragment() {
        findNavController().safeNavigate(R.id.action_InfinityLevelFragment_to_shopFragment)
    }

    override fun onGameOver() {
        super.onGameOver()
        // The base handling runs first, and then the view model records the failure.
        levelViewModel.onLevelFailed()
    }

    companion object {

        fun newInstance(): InfinityLevelFragment {
            return InfinityLevelFragment()
        }
    }

}
