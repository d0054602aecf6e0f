/*
 * Base screen for a grid puzzle in which each cell is a ConnectView showing one connector type
 * that the player can change, and the level is solved when every open side meets a matching open
 * side. A JSON level string is parsed into ConnectEntity cells and laid out in a GridLayout, and
 * each cell reports back through ConnectViewCallback. The level state lives in the
 * subclass-supplied levelViewModel, whose viewsNavigator values are sent to open hooks that
 * subclasses override. Hints mark a number of cells correct and then run the same completion check
 * the player triggers. Rewarded-ad start and end events from RxBus pause and resume the game, and
 * blockResume keeps lifecycle pauses away from the view model while an ad is showing.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.math.sqrt
import kotlin.random.Random
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectView
import net.selvovex.relax.connecter.view.views.ConnectViewCallback
import net.selvovex.relax.connecter.view.views.IConnectView
import net.selvovex.relax.connecter.viewmodel.BaseLevelViewModel
import net.selvovex.relax.connecter.viewmodel.ProfileViewModel

/**
 * T lets each subclass assign its own BaseLevelViewModel type to levelViewModel while this class
 * uses only the shared API.
 */
abstract class BaseLevelFragment<T: BaseLevelViewModel> : BaseFragment(), ConnectViewCallback {

    val profileViewModel by viewModels<ProfileViewModel>()
    /**
     * A subclass must assign this before onViewInflated runs, because that method observes its
     * LiveData at once and an unassigned lateinit throws.
     */
    lateinit var levelViewModel: T

    companion object {
        const val COLUMNS = "columns"
        const val LEVEL_NUMBER = "level_number"
    }

    var gridLayout: GridLayout? = null
    var hint_layout: View? = null
    var adsDisposable: Disposable? = null
    /**
     * When null, onHintClicked resolves columns*columns/2 cells, e.g. 5 columns gives 25/2 = 12
     * cells.
     */
    var connectionsToMakeAfterHint: Int? = null

    private var doubleBackToExitPressedOnce = false

    override fun onViewInflated(savedInstanceState: Bundle?) {
        super.onViewInflated(savedInstanceState)
        gridLayout = inflatedView?.findViewById(R.id.gridLayout)
        hint_layout = inflatedView?.findViewById(R.id.hint_layout)

        // Posting waits until the root view has been measured, so measuredHeight is real; the grid
        // is then capped at 65% of it, e.g. 1000 px gives a 650 px max height. The cast needs the
        // grid to sit inside a ConstraintLayout.
        inflatedView?.post {
            val contentHeight = inflatedView?.measuredHeight ?: 0
            if (contentHeight > 0) {
                gridLayout?.layoutParams = (gridLayout?.layoutParams as ConstraintLayout.LayoutParams).apply {
                    matchConstraintMaxHeight = (contentHeight * 0.65f).toInt()
                }
            }
        }

        // The internet check is tested before the emitted value, so while it is true every
        // navigator event goes to onCannotContinueBecauseOfInternet; values with no match go to
        // onViewNavigator.
        levelViewModel.viewsNavigator.observe(viewLifecycleOwner, Observer {
            when {
                AIManager.getInstance().cannotContinueBecauseOfInternet() -> onCannotContinueBecauseOfInternet()
                it == BaseLevelViewModel.LEVEL_NAVIGATOR_RESTART -> onNavigatorRestart()
                it == BaseLevelViewModel.LEVEL_NAVIGATOR_UP -> onNavigatorUp()
                it == BaseLevelViewModel.LEVEL_NAVIGATOR_LEVEL_COMPLETE -> onNavigatorLevelComplete()
                it == BaseLevelViewModel.LEVEL_NAVIGATOR_LEVEL_FAILED -> onNavigatorLevelFailed()
                it == BaseLevelViewModel.LEVEL_NAVIGATOR_LEVEL_LOCKED -> onNavigatorNextLevelLocked()
                it == BaseLevelViewModel.LEVEL_NAVIGATOR_RESTART_AND_USE_HINT -> onNavigatorRestart(true)
                else -> {
                    onViewNavigator(it)
                }
            }
        })

        levelViewModel.hintsEnabled.observe(viewLifecycleOwner, Observer {
            if (it) {
                hint_layout?.alpha = 1f
                hint_layout?.isEnabled = true
            } else {
                hint_layout?.alpha = 0.4f
                hint_layout?.isEnabled = false
            }
        })
        // Asks the view model to refresh the hint state that the hintsEnabled observer above
        // renders.
        levelViewModel.refreshHint()

        initDisposable()

        inflatedView?.findViewById<View?>(R.id.back_imageView)?.setOnClickListener {
            MediaDataStore.getInstance().playClickMusic()
            findNavController().navigateUp()
        }
    }

    open fun onNavigatorRestart(useHint: Boolean = false) {
    }

    open fun onNavigatorNextLevelLocked() {
    }

    open fun onNavigatorLevelFailed() {
    }

    open fun onNavigatorLevelComplete() {
    }

    /**
     * Tells the view model, hides the grid and shows a dialog whose action navigates up, but only
     * if the inflated view still exists.
     */
    open fun onCannotContinueBecauseOfInternet() {
        levelViewModel.onCannotContinueNoInternet()
        gridLayout?.visibility = View.INVISIBLE

        (activity as MainActivity).showInfoDialog(getString(R.string.no_internet_connection), getString(R.string.game_needs_internet)) {
            inflatedView?.let {view ->
                val navController = view.findNavController()
                navController.navigateUp()
            }
        }
    }


    open fun onSuccessRewarded() {
    }

    open fun onViewNavigator(value: Int) {
    }

    private fun initDisposable() {
        // Any earlier subscription is disposed first, so inflating the view again does not stack a
        // second ad listener; errors from the stream and from the handlers are ignored.
        adsDisposable?.dispose()
        adsDisposable = RxBus.listen(AdsBus.Ads::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({
            try {
                when (it) {
                    is AdsBus.RewardEnd -> {
                        // blockResume is cleared before onGameResumed, because that method does
                        // nothing while the flag is set. A queued hint is applied only if the
                        // profile still holds at least one.
                        blockResume = false
                        onGameResumed()
                        if (it.useHint && (profileViewModel.hintLiveData.value ?: 0) > 0) {
                            onHintClicked()
                        }
                        if (it.wasRewarded) {
                            onSuccessRewarded()
                        }
                    }
                    is AdsBus.RewardStart -> {
                        blockResume = true
                        onGamePaused()
                    }
                }
            } catch (t: Throwable) {

            }
        }, {

        })
    }

    /**
     * While true, onGamePaused and onGameResumed leave the view model untouched, including the
     * calls from the fragment's onPause and onResume.
     */
    var blockResume = false

    open fun onNavigatorUp() {
        findNavController().navigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first back press plays a click, shows a toast and arms a flag for 3300 ms; a second
        // press inside that window navigates up. The callback is tied to this fragment's
        // lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            MediaDataStore.getInstance().playClickMusic()
            if (doubleBackToExitPressedOnce) {
                findNavController().navigateUp()
                return@addCallback
            }
            doubleBackToExitPressedOnce = true
            inflatedView?.postDelayed({
                doubleBackToExitPressedOnce = false
            }, 3300)
            Toast.makeText(activity, R.string.press_back_again_to_exit, Toast.LENGTH_LONG).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The string is read with Gson as a JSON array of ConnectEntity and then passed to the array
     * overload.
     */
    fun loadLevel(levelXml: String) {
        RLogger.v(levelXml)
        val entities = Gson().fromJson(levelXml, Array<ConnectEntity>::class.java)
        loadLevel(entities)
    }

    open fun loadLevel(list: Array<ConnectEntity>) {
        gridLayout?.let { gridLayout ->
            val columns = sqrt(list.size.toDouble()).toInt()
            prepareGridLayout(gridLayout, columns, list.size / columns, 0)

            list.forEachIndexed { index, entry ->
                val unselectedView = ConnectView(gridLayout.context)
                unselectedView.setShowTutorial(showTutorial)
                unselectedView.layoutParams = createGridLayoutParams(0)
                unselectedView.id = View.generateViewId()
                // Only a negative firstIndex other than FORCED_ENABLED_POS gets a random start. At
                // cell indexes divisible by 2 or 3, a start that equals the correct type moves one
                // step, e.g. with 4 types and a pick of 3 it becomes 2, and a pick of 1 becomes 2.
                if(entry.firstIndex != ConnectEntity.FORCED_ENABLED_POS && entry.firstIndex < 0) {
                    // Pick a random starting type; on some cells, step away from the correct one
                    val size = entry.types?.size ?: 0
                    entry.firstIndex = if(size == 0 || size == 1) 0 else Random.nextInt(size)
                    if(size > 1 && ((index % 2 == 0) || index % 3 == 0) && entry.types!![entry.firstIndex] == entry.correctType) {
                        if(entry.firstIndex == size-1) {
                            entry.firstIndex = entry.firstIndex - 1
                        } else {
                            entry.firstIndex = entry.firstIndex + 1
                        }
                    }
                }
                unselectedView.setData(entry, this)
                gridLayout.addView(unselectedView)
            }
            onLevelLoaded()
        }
    }

    open fun onLevelLoaded() {
        levelViewModel.isPlaying = true
        updateCurrentLevelText()
    }

    var showTutorial = false

    open fun updateCurrentLevelText() {
    }

    /**
     * Zero width and height with a weight of 1 on both specs make all cells share the grid's space
     * equally; margin goes only on the right and top.
     */
    fun createGridLayoutParams(margin: Int): GridLayout.LayoutParams {
        val mainLayoutParams = GridLayout.LayoutParams()
        mainLayoutParams.rightMargin = margin
        mainLayoutParams.topMargin = margin
        mainLayoutParams.height = 0
        mainLayoutParams.width = 0
        mainLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        mainLayoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        return mainLayoutParams
    }

    fun prepareGridLayout(gridLayout: GridLayout, columns: Int, rows: Int, margin: Int) {
        // Clears the previous level's cells before new counts are set.
        gridLayout.removeAllViews()
        gridLayout.alignmentMode = GridLayout.ALIGN_BOUNDS
        gridLayout.columnCount = columns
        gridLayout.rowCount = rows
        gridLayout.setPadding(0, 0, 0, 0)
        gridLayout.isClickable = true
        gridLayout.isFocusable = true
    }

    /**
     * Returns null without a grid and the view model's stored level string when the grid is empty
     * or Gson fails; children that are not IConnectView are left out.
     */
    fun exportCurrentGridToJson(): String? {
        val grid = gridLayout ?: return null
        if(grid.childCount == 0) {
            return levelViewModel.currentLevelXml
        }
        val entities = ArrayList<ConnectEntity>(grid.childCount)
        repeat(grid.childCount) { idx ->
            val view = grid.getChildAt(idx) as? IConnectView
            val e = view?.toEntity()
            if (e != null) entities.add(e)
        }
        return try {
            Gson().toJson(entities.toTypedArray())
        } catch (_: Throwable) { levelViewModel.currentLevelXml }
    }

    override fun isStillPlaying(): Boolean = levelViewModel.isPlaying

    /**
     * Empty cells, type 0, are skipped. For each other cell, every open side must face a neighbour
     * inside the grid with the opposite side open. The bare return leaves the whole method at the
     * first mismatch, so only a fully matched grid reaches the code that marks every cell correct
     * and completes the level.
     */
    override fun onNewClicked() {
        gridLayout?.let { grid ->
            val columns = levelViewModel.columns
            repeat(grid.childCount) { index ->
                val currentType = (grid.getChildAt(index) as IConnectView).getCurrentType()
                if (currentType == 0) return@repeat
                if (ConnectEntity.hasLeft(currentType)) {
                    if ((index % columns) == 0) return
                    if (ConnectEntity.hasRight((grid.getChildAt(index - 1) as IConnectView).getCurrentType()).not()) return
                }
                if (ConnectEntity.hasTop(currentType)) {
                    if ((index / columns) - 1 < 0) return
                    if (ConnectEntity.hasBottom((grid.getChildAt(index - columns) as IConnectView).getCurrentType()).not()) return
                }
                if (ConnectEntity.hasRight(currentType)) {
                    if (((index + 1) % columns) == 0) return
                    if (ConnectEntity.hasLeft((grid.getChildAt(index + 1) as IConnectView).getCurrentType()).not()) return
                }
                if (ConnectEntity.hasBottom(currentType)) {
                    // The bottom-row test treats the grid as square, e.g. with 4 columns index 12
                    // gives 16-12 = 4 <= 4, so it counts as the last row.
                    if ((columns * columns - index) <= columns) return
                    if (ConnectEntity.hasTop((grid.getChildAt(index + columns) as IConnectView).getCurrentType()).not()) return
                }
            }
            repeat(grid.childCount) {
                (grid.getChildAt(it) as ConnectView).setCorrectImage()
            }

            onLevelCompleted()
        }
    }

    /**
     * With remove-ads bought the count is taken as 10 whatever the profile holds, and one less
     * than that is written back. Without hints the game pauses and a dialog offers an ad: agreeing
     * publishes ShowRewardedAgreed, and declining resumes. If the activity is gone after the
     * pause, nothing else happens.
     */
    fun onHintClicked() {

        if (levelViewModel.canUseHints()) {
            var hints = if(BillingManager.getInstance().hasRemoveAds()) {
                10
            } else {
                profileViewModel.hintLiveData.value ?: 0
            }
            if (hints > 0) {
                hints--
                profileViewModel.setHints(hints)
                onHintConsumed(connectionsToMakeAfterHint ?: levelViewModel.columns*levelViewModel.columns / 2)
            } else {
                onGamePaused()
                val activity = activity as MainActivity? ?: return
                activity.showNoHintsDialog(ProfileManager.hintsForWatchAd) { isGoingToAdFragment ->
                    if (isGoingToAdFragment) {
                        RxBus.publish(AdsBus.ShowRewardedAgreed(true, ProfileManager.hintsForWatchAd))
                    } else {
                        onGameResumed()
                    }
                }
            }
        }
    }

    /**
     * Running the completion check right after resolving cells lets a hint that fills in the last
     * cells finish the level.
     */
    open fun onHintConsumed(connectionsToMake: Int = 4) {
        resolveConnections(connectionsToMake)
        levelViewModel.onHintConsumed()
        onNewClicked()
    }

    /**
     * Walks the cells in random order and sets each one that is not yet correct to its enabled
     * image, stopping once amount cells are changed; with an amount of 0, left passes 0 before the
     * test, so every incorrect cell is changed.
     */
    fun resolveConnections(amount: Int = 4) {
        var left: Int = amount
        gridLayout?.let {
            val indexes = (0 until it.childCount).shuffled()
            for (i in indexes) {
                val connectView = it.getChildAt(i) as ConnectView
                if (connectView.isCorrectImage().not()) {
                    connectView.setEnabledImage()
                    left--
                    if (left == 0) return
                }
            }
        }
    }

    /**
     * Stops play, dims the grid and plays the failure sound, vibration and background flash.
     */
    open fun onGameOver() {
        levelViewModel.isPlaying = false
        gridLayout?.alpha = 0.5f
        MediaDataStore.getInstance().playWrongMusic()
        MediaDataStore.getInstance().vibrateFailed()
        animateBackgroundFailed()
    }

    open fun onGamePaused() {
        if(blockResume.not()) levelViewModel.onPause()
    }

    open fun onGameResumed() {
        if(blockResume.not()) levelViewModel.onResume()
    }

    fun animateBackgroundFailed() {
        animateTempBackground(R.drawable.gradient_fail_animation)
    }

    fun animateBackgroundSuccess() {
        animateTempBackground(R.drawable.gradient_success_animation)
    }

    /**
     * The overlay fades in over 220 ms, waits 220 ms, fades out over 330 ms and is then set to
     * GONE, about 770 ms in all.
     */
    private fun animateTempBackground(backgroundRes: Int) {
        val tempBackground: View? = activity?.findViewById(R.id.tempAnimatedBackgroundLayout)
        tempBackground?.apply {
            alpha = 0f
            setBackgroundResource(backgroundRes)
            visibility = View.VISIBLE
            animate()?.alpha(1f)?.setDuration(220)?.withEndAction {
                animate()?.setStartDelay(220)?.alpha(0f)?.setDuration(330)?.withEndAction {
                    alpha = 0f
                    visibility = View.GONE
                    clearAnimation()
                }?.start()
            }?.start()
        }
    }

    /**
     * Ties the view model's pause and resume to the fragment lifecycle, subject to blockResume.
     */
    override fun onPause() {
        onGamePaused()
        super.onPause()
    }

    override fun onResume() {
        onGameResumed()
        super.onResume()
    }

    open fun onLevelCompleted() {
        MediaDataStore.getInstance().playSuccessMusic()
        animateBackgroundSuccess()
        MediaDataStore.getInstance().vibrateSuccess()
        levelViewModel.onLevelCompleted()
    }

    /**
     * The ad subscription lives until the fragment is destroyed, not just its view; initDisposable
     * replaces it on each new inflation.
     */
    override fun onDestroy() {
        super.onDestroy()
        adsDisposable?.dispose()
    }

    /**
     * Each subclass decides how to open its shop screen.
     */
    abstract fun goToShopFragment()
}
