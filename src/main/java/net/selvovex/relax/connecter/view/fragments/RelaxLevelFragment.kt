/*
 * Drives one relax-mode puzzle screen: it builds or restores a grid of connect pieces, plays the
 * hide and show animation between levels, and turns taps on the finished grid into "tap anywhere"
 * events for the view model. Level state (columns, level number, level data, playing and completed
 * flags, hints used) lives in the view model, so it survives a new view. The saved-state bundle
 * carries the same values across process death. The base class calls back into onLevelLoaded and
 * onNavigatorLevelComplete, which swap the grid's click listener on and off so that grid taps only
 * count once a level is finished.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.gson.Gson

import java.util.ArrayList

import kotlin.random.Random

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RUtils
import net.selvovex.relax.connecter.view.utils.changeChildrenVisibility
import net.selvovex.relax.connecter.view.utils.generate
import net.selvovex.relax.connecter.view.utils.safeNavigate
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectView
import net.selvovex.relax.connecter.viewmodel.RelaxLevelViewModel

/**
 * Level screen for relax mode; the base class supplies gridLayout, hint_layout, profileViewModel,
 * loadLevel and the animation helper used here.
 */
class RelaxLevelFragment : BaseLevelFragment<RelaxLevelViewModel>(), View.OnClickListener {

    companion object {
        private const val COLUMNS = "columns"
        private const val LEVEL_NUMBER = "levelNumber"
        private const val SHOW_TUTORIAL = "showTutorial"

        /**
         * Builds a bundle under the same keys the generated navigation args read, so the fragment
         * can be started without the navigation graph.
         */
        fun newArgsInstance(columns:Int, levelNumber:Int, showTutorial:Boolean): Bundle {
            return Bundle().apply {
                putInt(COLUMNS,columns)
                putInt(LEVEL_NUMBER,levelNumber)
                putBoolean(SHOW_TUTORIAL,showTutorial)
            }
        }
    }
    private val args : RelaxLevelFragmentArgs by navArgs()

    private var currentLevel_textView: TextView?=null
    private var bottomPrevious_imageView: View?=null
    private var bottomNext_imageView: View?=null
    private var bottomRestart_imageView: View?=null

    private var subTitle_textView : TextView? = null

    private var levelCompleted_layout: ViewGroup? = null
    private var hints_value: TextView? = null

    private var currentXML: String? = null

    override fun getLayoutRes(): Int = R.layout.relax_level_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its level data outlive view recreation
        // but not removal of the fragment.
        levelViewModel = ViewModelProvider(this).get(RelaxLevelViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hints_value = view.findViewById(R.id.hints_value)
        levelCompleted_layout = view.findViewById(R.id.levelCompleted_layout)
        subTitle_textView = view.findViewById(R.id.subTitle_textView)
        bottomRestart_imageView = view.findViewById(R.id.bottomRestart_imageView)
        bottomNext_imageView = view.findViewById(R.id.bottomNext_imageView)
        bottomPrevious_imageView = view.findViewById(R.id.bottomPrevious_imageView)
        currentLevel_textView = view.findViewById(R.id.currentLevel_textView)

        // With ads removed the hint counter is fixed at "∞" and never observes the live hint
        // count.
        if (BillingManager.getInstance().hasRemoveAds()) {
            hints_value?.text = "∞"
        }else{
            profileViewModel.hintLiveData.observe(viewLifecycleOwner) { hints ->
                hints_value?.text = "x$hints"
            }
        }

        hint_layout?.setOnClickListener {
            // Hints are ignored once a level is finished or before one is running.
            if(levelViewModel.isPlaying) {
                MediaDataStore.getInstance().playClickMusic()
                onHintClicked()
            }
        }

        // The tutorial applies only to the first two 3x3 levels; for example, level 2 with 4
        // columns gives false even when the argument asks for it.
        showTutorial = args.showTutorial && args.columns == 3 && (args.levelNumber == 1 || args.levelNumber == 2)

        // Each key here must match what onSaveInstanceState writes; missing column or level values
        // fall back to the navigation args.
        savedInstanceState?.let { saved->
            val xml = saved.getString("grid_xml")
            val isPlaying = saved.getBoolean("is_playing", false)
            val isCompleted = saved.getBoolean("is_completed", false)
            val columns = saved.getInt("columns", args.columns)
            val levelNumber = saved.getInt("level_number", args.levelNumber)
            val hintsUsed = saved.getInt("hints_used", 0)
            levelViewModel.columns = columns
            levelViewModel.levelNumber = levelNumber
            levelViewModel.hintsUsedThisLevel = hintsUsed
            levelViewModel.isPlaying = isPlaying
            levelViewModel.isCompleted = isCompleted
            // A null saved grid keeps whatever level data the view model already holds.
            levelViewModel.currentLevelXml = xml?: levelViewModel.currentLevelXml
            updateCurrentLevelText()

            // A finished level is redrawn with every piece in its enabled image, the "tap to
            // continue" prompt is shown and play stays off; any other state rebuilds the grid
            // through the restart path.
            if(isCompleted) {
                loadLevel(levelViewModel.currentLevelXml!!)
                gridLayout?.let { grid ->
                    val total = grid.childCount
                    for (i in 0 until total) {
                        val view = grid.getChildAt(i)
                        if (view is ConnectView) {
                            view.setEnabledImage()
                        }
                    }
                }
                this.onNavigatorLevelComplete()
                levelViewModel.isPlaying = false
            }else {
                this.onNavigatorRestart()
            }

        } ?: run {
            // The ViewModel outlives the view, so a level it already holds is kept rather than
            // reset from the arguments, and shown again in the new view.
            if (levelViewModel.currentLevelXml == null) {
                levelViewModel.setLevelAndColumns(args.columns, args.levelNumber)
                updateCurrentLevelText()
            } else this.onNavigatorRestart()
        }
        applyClickListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the exported grid state, not the view model's level data, so a restored screen
        // resumes the pieces as the player left them.
        outState.putString("grid_xml", exportCurrentGridToJson())
        outState.putBoolean("is_playing", levelViewModel.isPlaying)
        outState.putBoolean("is_completed", levelViewModel.isCompleted)
        outState.putInt("columns", levelViewModel.columns)
        outState.putInt("level_number", levelViewModel.levelNumber)
        outState.putInt("hints_used", levelViewModel.hintsUsedThisLevel)
    }

    private fun applyClickListeners() {
        // The three bottom buttons and the root view all route to onClick; the grid itself is
        // added only when a level is completed.
        inflatedView?.findViewById<View>(R.id.bottomRestart_imageView)?.setOnClickListener(this)
        inflatedView?.findViewById<View>(R.id.bottomNext_imageView)?.setOnClickListener(this)
        inflatedView?.findViewById<View>(R.id.bottomPrevious_imageView)?.setOnClickListener(this)
        inflatedView?.setOnClickListener(this)
    }

    override fun onNavigatorNextLevelLocked() {
        findNavController().safeNavigate(R.id.action_relaxLevelFragment_to_levelLockedFragment)
    }

    override fun onNewClicked() {
        // After completion a tap here advances like any other tap; otherwise the base class
        // handles it.
        if (!levelViewModel.isPlaying && levelViewModel.isCompleted) {
            levelViewModel.onTappedAnywhere()
        } else {
            super.onNewClicked()
        }
    }

    override fun onNavigatorRestart(useHint:Boolean) {
        // Picks the layout to animate out: the completion layout if it is showing, else the grid
        // if it is showing, else nothing.
        val visibleLayout: ViewGroup? = levelCompleted_layout?.takeIf { it.visibility == View.VISIBLE }
            ?: gridLayout?.takeIf { it.visibility == View.VISIBLE }

        // With nothing on screen the hide step is reduced to 1 ms, so the new grid shows almost at
        // once.
        val animationDurationHidePart = if (visibleLayout == null) 1L else 200L
        val animationDurationShowPart = 210L

        // Once the player leaves the tutorial levels while the flag is still set, the explanation
        // dialog is shown once and the flag cleared; a true result from the dialog returns to the
        // previous screen.
        if(showTutorial && (levelViewModel.levelNumber > 2 || levelViewModel.columns != 3)) {
            showTutorial = false
            MainActivity.mainActivity?.showInfoDialog(
                getString(R.string.tutorial_relax_title),
                getString(R.string.tutorial_relax_description),
                getString(R.string.main_menu),
                closeText = getString(R.string.continue_playing),
                dismissCallback = { result ->
                    if(result == true) {
                        findNavController().navigateUp()
                    }
                }
            )
        }

        animateOutToLeftInFromRight({
            if(levelViewModel.currentLevelXml == null){
                // The generated list gives one image type per cell; without an activity it stays
                // null and both piece lists stay empty.
                val numbers: List<Int>? = activity?.let { it.generate(levelViewModel.columns, Random.nextInt(8), 10) }
                val connectEntityListZeros = ArrayList<ConnectEntity>()
                val connectEntityListRandom = ArrayList<ConnectEntity>()
                numbers?.forEach { imageType ->
                    val images = ConnectEntity.getImagesForType(imageType)
                    // Ordered pieces get a start index from their own image list, which fixes
                    // their starting position.
                    val index = images.indexOf(imageType)
                    connectEntityListZeros.add(ConnectEntity(
                        ConnectEntity.getImagesForType(imageType),
                        imageType,
                        index))
                }
                // The same types without an index, so loadLevel scrambles their positions.
                numbers?.forEach { imageType ->
                    connectEntityListRandom.add(ConnectEntity(
                        ConnectEntity.getImagesForType(imageType),
                        imageType))
                }
                val connectEntityListZerosStr = Gson().toJson(connectEntityListZeros)
                // Outside the tutorial the pieces start at random positions (firstIndex -1 is
                // scrambled by loadLevel).
                loadLevel(if (showTutorial) connectEntityListZerosStr else Gson().toJson(connectEntityListRandom))
            }else{
                loadLevel(levelViewModel.currentLevelXml!!)
            }
            // Runs as the show part, after the new level is loaded into the grid.
            gridLayout?.visibility = View.VISIBLE
        },{
            // The hide part clears the children of the outgoing layout unless that layout is the
            // grid being reloaded.
            if (gridLayout !== visibleLayout &&
                visibleLayout != null) {
                visibleLayout.changeChildrenVisibility(View.GONE)
            }
        }, visibleLayout, gridLayout,
            animationDurationHidePart, animationDurationShowPart, 0)
    }

    override fun onLevelLoaded() {
        super.onLevelLoaded()
        // Grid taps stop counting as "tap anywhere" while a level is being played.
        gridLayout?.setOnClickListener(null)
        subTitle_textView?.clearAnimation()
        subTitle_textView?.text = getString(R.string.tap_to_continue)
        // Any leftover prompt fades out over 420 ms and the text is then cleared.
        subTitle_textView?.animate()?.alpha(0f)?.setInterpolator(AccelerateInterpolator())?.setDuration(420)?.withEndAction {
            subTitle_textView?.text = ""
            subTitle_textView?.alpha = 0f
        }?.start()

        AIManager.getInstance().onLevelStartedAction()
        AnalyticsManager.getInstance().pushUpRelaxPlay()
        // The started event is sent only for levels 1 to 5, level 10 and multiples of 25: level 50
        // reports, level 30 does not. levelId must be set at this point.
        if(levelViewModel.levelNumber <= 5 || levelViewModel.levelNumber == 10 || levelViewModel.levelNumber % 25 == 0) {
            AnalyticsManager.getInstance().pushRelaxLevelStarted(levelViewModel.levelId!!)
        }
    }

    override fun updateCurrentLevelText() {
        // Shows the level string, then the board size on a second line, such as "(4x4)" for four
        // columns.
        currentLevel_textView?.text = "${getString(R.string.level, levelViewModel.levelNumber.toString())}\n(${levelViewModel.columns}x${levelViewModel.columns})"
    }

    override fun onNavigatorLevelComplete() {
        // From now on a tap on the grid reaches onClick and falls through to onTappedAnywhere.
        gridLayout?.setOnClickListener(this)
        subTitle_textView?.text = getString(R.string.tap_to_continue)
        startAnimateTapToContinue()
    }

    /**
     * Fades the prompt in, dims it to 0.3, then brings it back, 900 ms per step or 2.7 s in total;
     * each step stops if the fragment has been detached.
     */
    private fun startAnimateTapToContinue() {
        subTitle_textView?.alpha = 0f
        subTitle_textView?.animate()?.alpha(1f)?.setInterpolator(AccelerateInterpolator())?.setDuration(900)?.withEndAction {
            if (!isAdded || activity == null) return@withEndAction
            subTitle_textView?.alpha = 1f
            subTitle_textView?.animate()?.alpha(0.3f)?.setInterpolator(AccelerateInterpolator())?.setDuration(900)?.withEndAction {
                if (!isAdded || activity == null) return@withEndAction
                subTitle_textView?.animate()?.alpha(1f)?.setInterpolator(AccelerateInterpolator())?.setDuration(900)?.withEndAction {
                    if (!isAdded || activity == null) return@withEndAction
                    subTitle_textView?.alpha = 1f
                }?.start()
            }?.start()
        }?.start()
    }

    override fun onClick(v: View?) {
        // Clicks closer together than the 900 ms window in RClickUtils are dropped before any
        // branch runs.
        if(!RClickUtils.allowClick(900)) return
        when(v?.id){
            R.id.bottomRestart_imageView -> {
                disableViewForMilliseconds(bottomRestart_imageView,1500)
                levelViewModel.restartLevelClicked()
            }
            R.id.bottomNext_imageView -> {
                disableViewForMilliseconds(bottomNext_imageView,1500)
                levelViewModel.onNextLevelClicked()
            }
            R.id.bottomPrevious_imageView -> {
                disableViewForMilliseconds(bottomPrevious_imageView,1500)
                // This button shares the current level data as text instead of going back a level.
                RUtils.shareText(activity,levelViewModel.currentLevelXml)
            }
            // Any other accepted click (root, grid, a piece) counts as a tap anywhere.
            else -> levelViewModel.onTappedAnywhere()
        }
    }

    /**
     * Dims the view to half alpha and disables it, then restores both after 1500 ms using the
     * view's own message queue.
     */
    private fun disableViewForMilliseconds(view: View?, milliseconds: Long) {
        view?.alpha = .5f
        view?.isEnabled = false
        view?.postDelayed({
            view?.isEnabled = true
            view?.alpha = 1f
        }, 1500)
    }

    /**
     * Opens the shop from this screen's navigation action.
     */
    override fun goToShopFragment() {
        findNavController().safeNavigate(R.id.action_relaxLevelFragment_to_shopFragment)
    }

}
