/*
 * Runs one multiplayer level screen: it creates or joins a room through MultiplayerViewModel,
 * fills up to four player slots from playersListLiveData, and switches between waiting, playing,
 * waiting-for-others and game-over layouts as onViewNavigator receives navigator codes from the
 * view model. A finished grid goes through onLevelCompleted with the time read from rTimerView,
 * while an expired timer calls onTimerElapsed, then onGameOver, then the view model's onTimeIsUp.
 * onSaveInstanceState writes the grid, room id, mode flags and timer remainder into the bundle.
 * onViewCreated reads them back and picks exactly one mode to rebuild. A restored timer value is
 * held in restoredTimerRemainingSec until onLevelLoaded starts the timer with it. All view fields
 * stay null until onViewCreated looks them up.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth

import java.util.Locale

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerPlayerEntity
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.changeChildrenVisibility
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RColor
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RUtils
import net.selvovex.relax.connecter.view.utils.safeNavigate
import net.selvovex.relax.connecter.view.views.ConnectView
import net.selvovex.relax.connecter.view.views.RCountdownListener
import net.selvovex.relax.connecter.view.views.RTimerView
import net.selvovex.relax.connecter.viewmodel.BaseLevelViewModel
import net.selvovex.relax.connecter.viewmodel.MultiplayerViewModel

/**
 * Implements RCountdownListener so that rTimerView can call onTimerElapsed on this fragment once
 * its countdown ends.
 */
class MultiplayerLevelFragment : BaseLevelFragment<MultiplayerViewModel>(), RCountdownListener {
    /**
     * Navigation arguments: a non-null roomId means join that room, otherwise maxPlayers and
     * isPrivate are passed to createRoom. They also serve as defaults when saved state lacks those
     * keys.
     */
    private val args: MultiplayerLevelFragmentArgs by navArgs()

    /**
     * Looked up in onViewCreated with this fragment as its listener; onDestroy stops it and clears
     * the listener again.
     */
    var rTimerView: RTimerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // levelViewModel must be assigned here, before onViewCreated, because onViewCreated
        // observes its live data and writes restored values into it.
        levelViewModel = ViewModelProvider(this).get(MultiplayerViewModel::class.java)
    }

    /**
     * Four fixed player slots: entries 0 to 3 of the players list fill slots 1 to 4, and the
     * observer never shows any entry past index 3.
     */
    private var player1_layout: View? = null
    private var player1_textView: TextView? = null
    private var player1Wins_textView: TextView? = null
    private var player1_imageView: ImageView? = null

    private var player2_layout: View? = null
    private var player2_textView: TextView? = null
    private var player2Wins_textView: TextView? = null
    private var player2_imageView: ImageView? = null

    private var player3_layout: View? = null
    private var player3_textView: TextView? = null
    private var player3Wins_textView: TextView? = null
    private var player3_imageView: ImageView? = null

    private var player4_layout: View? = null
    private var player4_textView: TextView? = null
    private var player4Wins_textView: TextView? = null
    private var player4_imageView: ImageView? = null

    /**
     * The visibility of gameOver_layout and progress_layout also acts as state, because
     * onSaveInstanceState derives the game-over and waiting-players flags from it.
     */
    private var gameOver_layout: ViewGroup? = null
    private var progress_layout: View? = null
    private var hints_value: TextView? = null

    // Store timer state for restoration
    private var restoredTimerRemainingSec: Int? = null
    private var restoredTimerEndEpoch: Long = 0L

    /**
     * Looks up the views and wires the hint counter and the player-slot observer. Then it either
     * rebuilds a mode from savedInstanceState or starts a fresh create or join from the arguments.
     * The rematch button handler is attached last, in both cases.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rTimerView = inflatedView?.findViewById(R.id.rTimerView)
        // Registering this fragment as listener is what routes timer expiry into onTimerElapsed.
        rTimerView?.setListener(this)
        gameOver_layout = view.findViewById(R.id.gameOver_layout)
        progress_layout = view.findViewById(R.id.progress_layout)
        hints_value = view.findViewById(R.id.hints_value)

        player1_textView = view.findViewById(R.id.player1_textView)
        player1Wins_textView = view.findViewById(R.id.player1Wins_textView)
        player1_imageView = view.findViewById(R.id.player1_imageView)
        player1_layout = view.findViewById(R.id.player1_layout)

        player2_layout = view.findViewById(R.id.player2_layout)
        player2_textView = view.findViewById(R.id.player2_textView)
        player2Wins_textView = view.findViewById(R.id.player2Wins_textView)
        player2_imageView = view.findViewById(R.id.player2_imageView)

        player3_layout = view.findViewById(R.id.player3_layout)
        player3_textView = view.findViewById(R.id.player3_textView)
        player3Wins_textView = view.findViewById(R.id.player3Wins_textView)
        player3_imageView = view.findViewById(R.id.player3_imageView)

        player4_layout = view.findViewById(R.id.player4_layout)
        player4_textView = view.findViewById(R.id.player4_textView)
        player4Wins_textView = view.findViewById(R.id.player4Wins_textView)
        player4_imageView = view.findViewById(R.id.player4_imageView)

        // With ads removed, the counter shows the infinity sign and the hint live data is never
        // observed, so later hint changes do not update the label.
        if (BillingManager.getInstance().hasRemoveAds()) {
            hints_value?.text = "\u221e"
        }else {
            profileViewModel.hintLiveData.observe(viewLifecycleOwner, Observer {
                hints_value?.text = "x$it"
            })
        }
        // The emitted pair holds the room's player count in first and the players in second. The
        // count sets how many slots are visible, then each list entry fills its slot by index.
        levelViewModel.playersListLiveData.observe(viewLifecycleOwner, {
            if (it.second.isNotEmpty()) {
                player1_layout?.visibility = View.VISIBLE
                player2_layout?.visibility = View.VISIBLE
                // Only a count of 4 or 3 shows the lower slots; any other count, for example 2,
                // hides slots 3 and 4. An entry at index 2 or 3 still forces its slot visible
                // below.
                if (it.first == 4) {
                    player3_layout?.visibility = View.VISIBLE
                    player4_layout?.visibility = View.VISIBLE
                } else if (it.first == 3) {
                    player3_layout?.visibility = View.VISIBLE
                    player4_layout?.visibility = View.GONE
                } else {
                    player3_layout?.visibility = View.GONE
                    player4_layout?.visibility = View.GONE
                }
                it.second.forEachIndexed { index, multiplayerPlayerEntity ->
                    when (index) {
                        0 -> {
                            player1_textView?.text = multiplayerPlayerEntity.playerUsername
                            // A null win count is shown as "0" inside the wins string.
                            player1Wins_textView?.text = getString(R.string.wins, if (multiplayerPlayerEntity.playerRoomWins != null) multiplayerPlayerEntity.playerRoomWins?.toString() else "0")
                            // Only a non-null URL goes through Glide, whose placeholder and error
                            // images both fall back to ic_profile. A null URL sets ic_profile as
                            // the background and leaves any earlier loaded image untouched.
                            if (multiplayerPlayerEntity.playerPhotoUrl != null) {
                                val requestBuilder = Glide.with(this)
                                    .load(multiplayerPlayerEntity.playerPhotoUrl)
                                    .placeholder(R.drawable.ic_profile)
                                    .error(R.drawable.ic_profile)
                                requestBuilder.into(player1_imageView!!)
                            } else {
                                player1_imageView?.setBackgroundResource(R.drawable.ic_profile)
                            }
                        }
                        1 -> {
                            player2_textView?.text = multiplayerPlayerEntity.playerUsername
                            player2Wins_textView?.text = getString(R.string.wins, if (multiplayerPlayerEntity.playerRoomWins != null) multiplayerPlayerEntity.playerRoomWins?.toString() else "0")
                            if (multiplayerPlayerEntity.playerPhotoUrl != null) {
                                val requestBuilder = Glide.with(this)
                                    .load(multiplayerPlayerEntity.playerPhotoUrl)
                                    .placeholder(R.drawable.ic_profile)
                                    .error(R.drawable.ic_profile)
                                requestBuilder.into(player2_imageView!!)
                            } else {
                                player2_imageView?.setBackgroundResource(R.drawable.ic_profile)
                            }
                        }
                        2 -> {
                            // Making the slot visible here overrides the count check above. With
                            // count 2 but three entries, slot 3 is first hidden and then shown
                            // again by this branch.
                            player3_layout?.visibility = View.VISIBLE
                            player3_textView?.text = multiplayerPlayerEntity.playerUsername
                            player3Wins_textView?.text = getString(R.string.wins, if (multiplayerPlayerEntity.playerRoomWins != null) multiplayerPlayerEntity.playerRoomWins?.toString() else "0")
                            if (multiplayerPlayerEntity.playerPhotoUrl != null) {
                                val requestBuilder = Glide.with(this)
                                    .load(multiplayerPlayerEntity.playerPhotoUrl)
                                    .placeholder(R.drawable.ic_profile)
                                    .error(R.drawable.ic_profile)
                                requestBuilder.into(player3_imageView!!)
                            } else {
                                player3_imageView?.setBackgroundResource(R.drawable.ic_profile)
                            }
                        }
                        3 -> {
                            player4_layout?.visibility = View.VISIBLE
                            player4_textView?.text = multiplayerPlayerEntity.playerUsername
                            player4Wins_textView?.text = getString(R.string.wins, if (multiplayerPlayerEntity.playerRoomWins != null) multiplayerPlayerEntity.playerRoomWins?.toString() else "0")
                            if (multiplayerPlayerEntity.playerPhotoUrl != null) {
                                val requestBuilder = Glide.with(this)
                                    .load(multiplayerPlayerEntity.playerPhotoUrl)
                                    .placeholder(R.drawable.ic_profile)
                                    .error(R.drawable.ic_profile)
                                requestBuilder.into(player4_imageView!!)
                            } else {
                                player4_imageView?.setBackgroundResource(R.drawable.ic_profile)
                            }
                        }
                    }
                }
            } else {
                // An empty player list hides all four slots, whatever the count says.
                player1_layout?.visibility = View.GONE
                player2_layout?.visibility = View.GONE
                player3_layout?.visibility = View.GONE
                player4_layout?.visibility = View.GONE
            }
        })
        hint_layout?.setOnClickListener {
            // Hint taps are ignored unless a level is being played, so waiting screens and the
            // game-over screen cannot spend hints.
            if (levelViewModel.isPlaying) {
                MediaDataStore.getInstance().playClickMusic()
                onHintClicked()
            }
        }


        // Restore saved instance state if it exists
        if (savedInstanceState != null) {
            // Each key must match the one written in onSaveInstanceState. A missing key falls back
            // to the view model's current value or to the navigation argument.
            val gridXml = savedInstanceState.getString("grid_xml")
            val isPlaying = savedInstanceState.getBoolean("is_playing", false)
            val isGameOver = savedInstanceState.getBoolean("game_over_mode", false)
            val wasWaitingPlayers = savedInstanceState.getBoolean("waiting_players_mode", false)
            val wasWaitingFinish = savedInstanceState.getBoolean("waiting_finish_mode", false)
            val columns = savedInstanceState.getInt("columns", levelViewModel.columns)
            val secondsToPlay = savedInstanceState.getInt("seconds_to_play", levelViewModel.secondsToPlay)
            val hintsUsed = savedInstanceState.getInt("hints_used", levelViewModel.hintsUsedThisLevel)
            val roomId = savedInstanceState.getString("room_id", levelViewModel.roomId)
            val maxPlayers = savedInstanceState.getInt("max_players", args.maxPlayers)
            val isPrivate = savedInstanceState.getBoolean("is_private", args.isPrivate)
            val remainSec = savedInstanceState.getInt("timer_remaining_sec", 0)
            val endEpoch = savedInstanceState.getLong("timer_end_epoch_ms", 0L)
            // -1 stands for no completion time, the same value onSaveInstanceState writes when the
            // view model holds null.
            val playerCompletedTime = savedInstanceState.getLong("player_completed_time", -1L)
            val secondsToForcePlayersToLose = savedInstanceState.getInt("seconds_to_force_players_to_lose", levelViewModel.secondsToForcePlayersToLose)
            
            // Restore to viewModel
            levelViewModel.columns = columns
            // These assignments overwrite the view model even when it survived recreation, so the
            // bundle is treated as the source of truth.
            levelViewModel.secondsToPlay = secondsToPlay
            levelViewModel.hintsUsedThisLevel = hintsUsed
            levelViewModel.isPlaying = isPlaying
            levelViewModel.currentLevelXml = gridXml
            levelViewModel.roomId = roomId
            levelViewModel.playerCompletedTime = playerCompletedTime
            levelViewModel.secondsToForcePlayersToLose = secondsToForcePlayersToLose
            
            RLogger.v(
                "Multiplayer restore: isPlaying=$isPlaying, gameOver=$isGameOver, waitingPlayers=$wasWaitingPlayers, waitingFinish=$wasWaitingFinish, roomId=$roomId, gridXml=${if (gridXml != null) "exists" else "null"}, timerRemaining=$remainSec, timerEndEpoch=$endEpoch, secondsToForcePlayersToLose=$secondsToForcePlayersToLose"
            )
            
            // Only the first matching branch runs, so order matters. A bundle with game_over_mode
            // and is_playing both true restores the game-over screen. A bundle with is_playing
            // true but no grid matches none of the branches and leaves the screen as laid out.
            when {
                isGameOver -> {
                    // Game finished - restore game over layout
                    levelViewModel.isPlaying = false
                    // The players list must already hold a value, because updateGameOverPlayers
                    // dereferences it with a non-null assertion.
                    gameOver_layout?.changeChildrenVisibility(View.VISIBLE)
                    gridLayout?.visibility = View.INVISIBLE
                    rTimerView?.stop()
                    rTimerView?.visibility = View.INVISIBLE
                    hideHints()
                    updateGameOverPlayers()
                }
                wasWaitingPlayers -> {
                    // Waiting for players to join - restore progress UI and share room
                    hideHints()
                    hideTimerView()
                    hideGameOverLayout()
                    showProgressBar(getString(R.string.waiting_players_to_join))
                    if (roomId != null) {
                        // The share entry is offered only when a room id was saved; without one,
                        // only the waiting message appears.
                        showShare(roomId)
                    }
                }
                wasWaitingFinish -> {
                    hideHints()
                    hideTimerView()
                    // Rebuilds the "waiting for others" message from the restored
                    // secondsToForcePlayersToLose and schedules the force-lose step again in the
                    // view model.
                    startWaitingPlayerFinishTimer(levelViewModel.secondsToForcePlayersToLose)
                    levelViewModel.schedulePlayersToLose()
                }
                isPlaying && gridXml != null -> {
                    // Game in progress - restore the level
                    gridLayout?.visibility = View.VISIBLE
                    gameOver_layout?.visibility = View.INVISIBLE
                    progress_layout?.visibility = View.GONE
                    showHints()
                    showTimerView()
                    
                    // Prepare timer restoration data (applied in onLevelLoaded)
                    if (remainSec > 0) {
                        RLogger.v("Multiplayer restore: using saved remainSec=$remainSec")
                        restoredTimerRemainingSec = remainSec
                    } else if (endEpoch > 0L) {
                        val now = System.currentTimeMillis()
                        // Integer division truncates, and a past end time clamps to zero. With
                        // endEpoch - now = 42500 ms, rem is 42; with -3000 ms, rem is 0 and the
                        // timer restarts with no time.
                        val rem = ((endEpoch - now) / 1000L).toInt().coerceAtLeast(0)
                        RLogger.v("Multiplayer restore: using epoch, remainSec=$rem, endEpoch=$endEpoch, now=$now")
                        restoredTimerRemainingSec = rem
                    }
                    
                    // restoredTimerRemainingSec is set before this call, so the loaded level
                    // starts its timer from the restored value rather than from the full
                    // secondsToPlay.
                    loadLevel(gridXml)
                }
                roomId != null && !isPlaying -> {
                    // Waiting for room but game not started
                    hideHints()
                    hideTimerView()
                    hideGameOverLayout()
                    showProgressBar(getString(R.string.waiting_players_to_join))
                    showShare(roomId)
                }
                // A saved bundle without a room and not playing starts room creation again, using
                // the saved or argument values for player count and privacy.
                roomId == null && !isPlaying -> {
                    // Creating new room
                    levelViewModel.createRoom(maxPlayers, isPrivate)
                }
            }
        } else {
            // No saved state - use arguments
            showProgressBar(getString(R.string.please_wait))
            // A fresh start joins when the navigation argument carries a room id and creates a
            // room otherwise; the progress text stays until a navigator code replaces it.
            if (args.roomId != null) {
                args.roomId?.let { levelViewModel.joinRoom(it) }
            } else {
                levelViewModel.createRoom(args.maxPlayers, args.isPrivate)
            }
        }

        gameOver_layout?.findViewById<View>(R.id.rematch_button)?.setOnClickListener {
            // Taps within 300 ms of an allowed click are dropped.
            if (RClickUtils.allowClick(300L).not()) {
                return@setOnClickListener
            }
            MediaDataStore.getInstance().playClickMusic()
            // Disabling and dimming the button right away stops repeated rematch requests. Only
            // showGameOverLayout enables it again.
            gameOver_layout?.findViewById<View>(R.id.rematch_button)?.isEnabled = false
            gameOver_layout?.findViewById<View>(R.id.rematch_button)?.alpha = 0.25f
            levelViewModel.onRematchClicked()
        }
    }

    /**
     * Writes every key onViewCreated reads back. The mode flags come from the view model together
     * with the current visibility of the game-over and progress layouts.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The exported grid is stored under the "grid_xml" key, which the restore path passes to
        // loadLevel.
        val gridXml = exportCurrentGridToJson()
        
        // Any throwable while reading the timer, or a null timer, is recorded as 0 remaining
        // seconds.
        val remaining = try {
            rTimerView?.remainingSecondsNow ?: 0
        } catch (e: Throwable) {
            0
        }
        
        RLogger.v("Multiplayer save: isPlaying=${levelViewModel.isPlaying}, roomId=${levelViewModel.roomId}, gridXml=${if (gridXml != null) "exists" else "null"}, remaining=$remaining, secondsToForcePlayersToLose=${levelViewModel.secondsToForcePlayersToLose}")
        
        outState.putString("grid_xml", gridXml)
        outState.putBoolean("is_playing", levelViewModel.isPlaying)
        // Game-over mode is recorded purely from whether gameOver_layout is currently visible.
        outState.putBoolean("game_over_mode", gameOver_layout?.visibility == View.VISIBLE)
        // Waiting-players and waiting-finish modes cannot both be true, because this flag requires
        // isWaitingForPlayersToFinish to be false and the next one requires it true.
        outState.putBoolean("waiting_players_mode", !levelViewModel.isPlaying && levelViewModel.roomId != null && progress_layout?.visibility == View.VISIBLE && !levelViewModel.isWaitingForPlayersToFinish)
        outState.putBoolean("waiting_finish_mode", !levelViewModel.isPlaying && levelViewModel.isWaitingForPlayersToFinish)
        outState.putInt("columns", levelViewModel.columns)
        outState.putInt("seconds_to_play", levelViewModel.secondsToPlay)
        outState.putInt("hints_used", levelViewModel.hintsUsedThisLevel)
        outState.putString("room_id", levelViewModel.roomId)
        outState.putInt("max_players", args.maxPlayers)
        outState.putBoolean("is_private", args.isPrivate)
        // A null completion time is stored as -1, the sentinel the restore path reads back.
        outState.putLong("player_completed_time", levelViewModel.playerCompletedTime ?: -1L)
        outState.putInt("seconds_to_force_players_to_lose", levelViewModel.secondsToForcePlayersToLose)
        outState.putInt("timer_remaining_sec", remaining)
        
        // Also save absolute end time for fallback
        if (levelViewModel.isPlaying) {
            // The end epoch is the save time plus the remainder. For example, 30 s remaining at
            // 1,000,000 ms gives 1,030,000 ms, which restores 30 s if read back at once. When not
            // playing, the key is absent and reads as 0.
            val endEpoch = System.currentTimeMillis() + remaining * 1000L
            outState.putLong("timer_end_epoch_ms", endEpoch)
            RLogger.v("Multiplayer save: saved endEpoch=$endEpoch for remaining=$remaining")
        }
    }

    /**
     * The deep link is generated when the share icon is tapped, not when it is shown. Taps closer
     * than 100 ms to the previous allowed click are ignored.
     */
    private fun showShare(roomId: String) {
        val shareView = inflatedView?.findViewById<View>(R.id.share_imageView)
        if (shareView != null) {
            shareView.setOnClickListener {
                if (RClickUtils.allowClick(100L)) {
                    MediaDataStore.getInstance().playClickMusic()
                    AnalyticsManager.getInstance().pushShareMultiplayerRoom()
                    val deepLink = levelViewModel.generateDeepLink()
                    RUtils.shareText(
                        activity,
                        getString(R.string.created_room_link, deepLink)
                    )
                }
            }
        }
        // The label and icon are made visible even when the icon lookup above found nothing.
        inflatedView?.findViewById<View>(R.id.inviteFriends_textView)?.visibility = View.VISIBLE
        inflatedView?.findViewById<View>(R.id.share_imageView)?.visibility = View.VISIBLE
    }

    /**
     * Hides both the invite label and the share icon; called once the level starts.
     */
    private fun hideFriends() {
        inflatedView?.findViewById<View>(R.id.inviteFriends_textView)?.visibility = View.GONE
        inflatedView?.findViewById<View>(R.id.share_imageView)?.visibility = View.GONE
    }

    /**
     * Maps each navigator code from the view model to a screen state. Codes not listed are
     * ignored.
     */
    override fun onViewNavigator(value: Int) {
        when (value) {
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_WAITING_PLAYERS -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_WAITING_PLAYERS")
                hideHints()
                hideTimerView()
                hideGameOverLayout()
                val roomId = levelViewModel.roomId
                // The share option is offered only to the player who is creating the room, not to
                // players who joined.
                if (roomId != null && levelViewModel.isCreatingRoom) {
                    showShare(roomId)
                }
                showProgressBar(getString(R.string.waiting_players_to_join))
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_START_LEVEL -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_START_LEVEL")
                hideFriends()
                hideGameOverLayout()
                hideProgressbar()
                hideTimerView()
                showHints()
                // Loads the view model's current level through onNavigatorRestart. The timer is
                // hidden here and shown again by onLevelLoaded.
                onNavigatorRestart(false)
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_CREATE_LEVEL_ERROR -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_CREATE_LEVEL_ERROR")
                showErrorDialog(getString(R.string.error_creating_room))
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_WAITING_PLAYERS_FINISH -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_WAITING_PLAYERS_FINISH")
                hideHints()
                hideTimerView()
                // Shows the finish message with the view model's force-lose countdown; unlike the
                // restore path, it does not call schedulePlayersToLose here.
                startWaitingPlayerFinishTimer(levelViewModel.secondsToForcePlayersToLose)
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_GAME_OVER -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_GAME_OVER")
                hideProgressbar()
                hideHints()
                hideTimerView()
                // Slides the results in after a 400 ms delay; see animateShowGameOverLayout.
                animateShowGameOverLayout()
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_UPDATE_REMATCH_BTN -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_UPDATE_REMATCH_BTN, seconds=${levelViewModel.scheduleRematchSeconds}")
                // At zero or below, the label drops the countdown and the button is disabled and
                // greyed out until showGameOverLayout. Otherwise the seconds are appended, for
                // example "(5)".
                if (levelViewModel.scheduleRematchSeconds <= 0) {
                    gameOver_layout?.findViewById<TextView>(R.id.rematch_textView)?.text =
                        getString(R.string.rematch)

                    gameOver_layout?.findViewById<View>(R.id.rematch_button)?.isEnabled = false
                    gameOver_layout?.findViewById<View>(R.id.rematch_button)?.alpha = 0.25f
                } else {
                    gameOver_layout?.findViewById<TextView>(R.id.rematch_textView)?.text =
                        getString(R.string.rematch) + " (${levelViewModel.scheduleRematchSeconds})"
                }
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_REMATCH_REQUESTED -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_REMATCH_REQUESTED by ${levelViewModel.playerUsernameRequestedRematch}")
                // The toast is skipped when the fragment is detached or no requesting username is
                // set.
                if (activity != null && isAdded && levelViewModel.playerUsernameRequestedRematch != null) {
                    val message = getString(R.string.requested_rematch, levelViewModel.playerUsernameRequestedRematch)
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_JOIN_ROOM_ERROR -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_JOIN_ROOM_ERROR")
                showErrorDialog(getString(R.string.error_join_room))
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_USER_NOT_SIGNED -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_USER_NOT_SIGNED")
                // The progress layer stays up behind the sign-in dialog until a later navigator
                // code replaces it.
                showProgressBar(getString(R.string.please_wait))
                showNotSignedDialog()
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_CLOSE -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_CLOSE")
                // Leaves the level screen by popping the navigation stack.
                findNavController().navigateUp()
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_CREATING_ROOM -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_CREATING_ROOM")
                hideHints()
                hideTimerView()
                hideGameOverLayout()
                showProgressBar(getString(R.string.creating_room))
            }
            BaseLevelViewModel.LEVEL_NAVIGATOR_MP_LOADING_ROOM -> {
                RLogger.v("Multiplayer onViewNavigator: LEVEL_NAVIGATOR_MP_LOADING_ROOM")
                hideHints()
                hideTimerView()
                hideGameOverLayout()
                showProgressBar(getString(R.string.loading_room))
            }
        }
    }

    /**
     * The dialog callback gets the chosen button. Only true starts the sign-in flow; false or null
     * closes the level screen.
     */
    private fun showNotSignedDialog() {
        if (isAdded && activity != null) {
            MainActivity.getMainActivity()?.showInfoDialog(
                title = getString(R.string.not_signed_in),
                subTitle = getString(R.string.sign_in_to_join_room),
                button2Text = getString(R.string.sign_in)
            ) {
                if (it == true) {
                    levelViewModel.onSignInClicked()
                    MainActivity.getMainActivity()?.startSignInIntent()
                } else {
                    findNavController().navigateUp()
                }
            }
        }
    }

    /**
     * Closing the error dialog leaves the screen. Any failure in navigateUp is logged rather than
     * thrown, and nothing is shown when the fragment is detached.
     */
    private fun showErrorDialog(message: String) {
        if (isAdded && activity != null) {
            MainActivity.getMainActivity()?.showInfoDialog(title = message) {
                kotlin.runCatching {
                    if (isAdded && activity != null) {
                        findNavController().navigateUp()
                    }
                }.onFailure {
                    RLogger.printException(it, "showErrorDialog in MultiplayerLevelFragment")
                }
            }
        }
    }

    /**
     * A millisecondsCompleted of -1 means the player did not finish, so "time is up" is shown.
     * Otherwise, 12340 ms appears as "12.34". The seconds are appended in parentheses only when
     * maxSecs is positive.
     */
    private fun startWaitingPlayerFinishTimer(maxSecs: Int) {
        val timeIsUpText = if (levelViewModel.millisecondsCompleted == -1L) {
            getString(R.string.time_is_up)
        } else {
            getString(R.string.you_completed_in, formatSeconds(levelViewModel.millisecondsCompleted))
        }
        if (maxSecs > 0) {
            showProgressBar(timeIsUpText + "\n" + getString(R.string.waiting_players_to_finish) + "\n($maxSecs)")
        } else {
            showProgressBar(timeIsUpText + "\n" + getString(R.string.waiting_players_to_finish))
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hint area keeps its space in the layout.
     */
    private fun hideHints() {
        hint_layout?.visibility = View.INVISIBLE
        hints_value?.visibility = View.INVISIBLE
    }

    private fun showHints() {
        hint_layout?.visibility = View.VISIBLE
        hints_value?.visibility = View.VISIBLE
    }

    /**
     * Removing every child means the grid must be rebuilt by loadLevel before showGridLayout can
     * show a level again.
     */
    private fun hideGridLayout() {
        gridLayout?.visibility = View.GONE
        gridLayout?.removeAllViews()
    }

    /**
     * Resets alpha as well as visibility, so the grid shows fully opaque whatever alpha it had
     * before.
     */
    private fun showGridLayout() {
        gridLayout?.alpha = 1.0f
        gridLayout?.visibility = View.VISIBLE
    }

    private fun hideGameOverLayout() {
        gameOver_layout?.visibility = View.GONE
    }

    /**
     * Undoes the disabled, dimmed state set by a rematch tap or by the countdown reaching zero,
     * and resets the label to plain rematch text.
     */
    private fun showGameOverLayout() {
        gameOver_layout?.findViewById<View>(R.id.rematch_button)?.isEnabled = true
        gameOver_layout?.findViewById<View>(R.id.rematch_button)?.alpha = 1.0f
        gameOver_layout?.findViewById<TextView>(R.id.rematch_textView)?.text =
            getString(R.string.rematch)
        gameOver_layout?.changeChildrenVisibility(View.VISIBLE)
        AIManager.getInstance().onOtherAction()
    }

    /**
     * Stops the timer instead of pausing it, so onGameResumed's resume has nothing to continue
     * until onLevelLoaded starts it again.
     */
    private fun hideTimerView() {
        rTimerView?.stop()
        rTimerView?.visibility = View.GONE
    }

    private fun showTimerView() {
        rTimerView?.visibility = View.VISIBLE
    }

    /**
     * A null title clears the progress text instead of keeping the previous message.
     */
    private fun showProgressBar(title: String? = null) {
        progress_layout?.visibility = View.VISIBLE
        progress_layout?.findViewById<TextView>(R.id.progresstitle_textView)?.text = title
    }

    private fun hideProgressbar() {
        progress_layout?.visibility = View.GONE
    }

    /**
     * Integer division: with 5 columns, 25 / 3 gives 8 connections.
     */
    override fun onNavigatorRestart(useHint: Boolean) {
        connectionsToMakeAfterHint = ((levelViewModel.columns * levelViewModel.columns) / 3)
        
        // Reset the waiting flag when starting a new level
        levelViewModel.isWaitingForPlayersToFinish = false
        RLogger.v("Multiplayer onNavigatorRestart: starting new level, reset waiting state")

        // After a rematch the results screen is the view that slides out; on a first start it is
        // the grid itself.
        val oldView = if (gameOver_layout?.visibility == View.VISIBLE) gameOver_layout else gridLayout
        // The level loads inside onStart, so the grid is rebuilt while the old view animates out
        // over 210 ms. An empty currentLevelXml leaves the grid unchanged.
        animateOutToLeftInFromRight(
            onStart = {
                gameOver_layout?.visibility = View.INVISIBLE
                levelViewModel.currentLevelXml?.let { loadLevel(it) }
                gridLayout?.visibility = View.VISIBLE
            }, onEnd = {}, viewToOut1 = oldView, viewToIn = gridLayout,
            fadeOutDuration = 210L,
            duration = 210L,
            startDelay = 0
        )


    }

    override fun getLayoutRes() = R.layout.multiplayer_level_fragment


    private fun animateSecondsAdded(secondsToAdd: Int) {
        val textView = inflatedView?.findViewById<TextView>(R.id.secondsAdded_textView)!!
        textView.text = "+$secondsToAdd"
        textView.visibility = View.VISIBLE
        val duration = 1500L

        val set = AnimatorSet()
        set.duration = duration
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                set.removeAllListeners()
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {}
                })
                set.start()
                textView.visibility = View.INVISIBLE
            }
        })
        set.interpolator = AccelerateDecelerateInterpolator()

        // scale
        val scaleXAnimation = ObjectAnimator.ofFloat(
            textView, "scaleX", 1f, 0.7f, 0.7f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1f, 0f
        )
        val scaleYAnimation = ObjectAnimator.ofFloat(
            textView, "scaleY", 1f, 0.7f, 0.7f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1.3f, 1f, 0f
        )

        // rotation
        val rotateAnim1: ObjectAnimator = ObjectAnimator.ofFloat(
            textView, "rotation", 0f, -4f, -4f, 4f, -4f, 4f, -4f, 4f, -4f, 4f, 0f
        )
        set.playTogether(scaleXAnimation, scaleYAnimation, rotateAnim1)
        set.start()
    }

    /**
     * Ends play before anything else so the hint button stops responding. The completion time is
     * read before the timer is paused.
     */
    override fun onLevelCompleted() {
        levelViewModel.isPlaying = false
        val playerCompleteTime = rTimerView!!.getCurrentTime()
        RLogger.v("Multiplayer onLevelCompleted: completedTime=${playerCompleteTime}, remaining=${rTimerView?.remainingTime}")
        rTimerView?.pause()
        RClickUtils.allowClick()
        MediaDataStore.getInstance().playSuccessMusic()
        animateBackgroundSuccess()
        MediaDataStore.getInstance().vibrateSuccess()

        // Every cell is locked; each child is cast to ConnectView, so the grid must hold only
        // ConnectView children.
        gridLayout?.let {
            for (i in 0 until it.childCount) {
                val connectView: ConnectView = it.getChildAt(i) as ConnectView
                connectView.setEnabledImage()
                connectView.isEnabled = false
            }
        }

        // After 500 ms the grid is cleared, the timer stopped, and the time captured above is
        // handed to the view model.
        gridLayout?.postDelayed({
            hideGridLayout()
            hideTimerView()
            levelViewModel.onLevelCompleted(playerCompleteTime)
        }, 500L)
    }

    /**
     * Uses INVISIBLE so the header keeps its height. A later player-list update can make the slots
     * visible again.
     */
    fun hideTopPlayers() {
        player1_layout?.visibility = View.INVISIBLE
        player2_layout?.visibility = View.INVISIBLE
        player3_layout?.visibility = View.INVISIBLE
        player4_layout?.visibility = View.INVISIBLE
    }


    /**
     * After a 400 ms delay the grid slides out and the results slide in over 220 ms. The results
     * are filled at the start of the animation, and the grid cells are removed only at its end.
     */
    fun animateShowGameOverLayout() {
        animateOutToLeftInFromRight(
            onStart = {
                hideTopPlayers()
                showGameOverLayout()
                updateGameOverPlayers()
            }, onEnd = {
                hideGridLayout()
            },
            viewToIn = gameOver_layout,
            viewToOut1 = gridLayout,
            fadeOutDuration = 220,
            duration = 220,
            startDelay = 400
        )
    }

    /**
     * Rebuilds the results list from scratch on every call, then sets the headline from the
     * players marked as winners.
     */
    private fun updateGameOverPlayers() {
        inflatedView?.findViewById<ViewGroup>(R.id.gameOver_playersLayout)?.removeAllViews()
        val playerWinColor = RColor.getThemeColor(R.attr.green, requireActivity())
        val playerLoseColor = RColor.getThemeColor(R.attr.red, requireActivity())
        val playerDefaultColor = RColor.getThemeColor(R.attr.text_color, requireActivity())
        // Winners first, then by completion time; unfinished players go last
        val sortedPlayers = levelViewModel.playersListLiveData.value!!.second
            .sortedWith(Comparator { o1, o2 ->
                if ((o1.playerWon == true || o2.playerWon == true) && o1.playerWon != o2.playerWon) {
                    return@Comparator if (o1.playerWon == true && o2.playerWon != true) -1
                    else if (o1.playerWon != true && o2.playerWon == true) 1
                    else 0
                }
                if (o1.playerCompletedTime == o2.playerCompletedTime) {
                    0
                } else {
                    if (o1.playerCompletedTime == null) {
                        1
                    } else if (o1.playerCompletedTime != null && o1.playerCompletedTime == -1L) {
                        1
                    } else if (o2.playerCompletedTime == null || o2.playerCompletedTime == -1L) {
                        -1
                    } else {
                        o1.playerCompletedTime!!.compareTo(o2.playerCompletedTime!!)
                    }
                }
            })
        sortedPlayers.forEach {


                // Each row is inflated fresh for every player, then appended to
                // gameOver_playersLayout.
                val playerViewItem = layoutInflater.inflate(R.layout.multiplayer_player_item, null, false)
                val playerImageView =
                    playerViewItem.findViewById<ImageView>(R.id.gameOver_player_imageView)
                val playerNameTextView =
                    playerViewItem.findViewById<TextView>(R.id.gameOver_playerName_textView)
                val playerTimeTextView =
                    playerViewItem.findViewById<TextView>(R.id.gameOver_playerTimeValue_textView)
                val playerWinsTextView =
                    playerViewItem.findViewById<TextView>(R.id.gameOver_playerWins_textView)
                val playerCompletedTimeTextView =
                    playerViewItem.findViewById<TextView>(R.id.gameOver_playerTime_textView)
                if (it.playerPhotoUrl != null) {
                    Glide.with(this)
                        .load(it.playerPhotoUrl)
                        .placeholder(R.drawable.ic_profile)
                        .error(R.drawable.ic_profile)
                        .into(playerImageView)
                } else {
                    playerImageView.setBackgroundResource(R.drawable.ic_profile)
                }

                playerNameTextView.text = it.playerUsername
                // Both null and negative times, including the -1 sentinel, read as not finished.
                if (it.playerCompletedTime == null) {
                    playerTimeTextView.text = getString(R.string.not_finished)
                } else if (it.playerCompletedTime!! < 0) {
                    playerTimeTextView.text = getString(R.string.not_finished)
                } else {
                    playerTimeTextView.text = getSecondsString(it.playerCompletedTime!!)
                }
                playerWinsTextView.text =
                    it.playerRoomWins?.toString() ?: "0"

                // Winners show every field in green. Other players use the default text color,
                // with only the win count in red.
                if (it.playerWon == true) {
                    playerNameTextView.setTextColor(playerWinColor)
                    playerWinsTextView.setTextColor(playerWinColor)
                    playerCompletedTimeTextView.setTextColor(playerWinColor)
                    playerTimeTextView.setTextColor(playerWinColor)
                } else {
                    playerNameTextView.setTextColor(playerDefaultColor)
                    playerCompletedTimeTextView.setTextColor(playerDefaultColor)
                    playerTimeTextView.setTextColor(playerDefaultColor)
                    playerWinsTextView.setTextColor(playerLoseColor)
                }

                inflatedView?.findViewById<ViewGroup>(R.id.gameOver_playersLayout)
                    ?.addView(playerViewItem)
            }
        // No winners gives a draw. One winner gives "you won" or that player's name. With several
        // winners, "you won" shows if the current user is among them, otherwise the first winner
        // in sorted order is named.
        val winners = sortedPlayers.filter { it.playerWon == true }
        // Null when no one is signed in, in which case no winner matches the current user.
        val currentUser = FirebaseAuth.getInstance().uid
        if (winners.isEmpty()) {
            gameOver_layout?.findViewById<TextView>(R.id.gameStatus_textView)?.text =
                getString(R.string.it_is_draw)
        } else if (winners.size == 1) {
            if (winners[0].playerUid == currentUser) {
                gameOver_layout?.findViewById<TextView>(R.id.gameStatus_textView)?.text =
                    getString(R.string.you_won)
            } else {
                gameOver_layout?.findViewById<TextView>(R.id.gameStatus_textView)?.text =
                    getString(R.string.someone_won, winners[0].playerUsername)
            }
        } else {
            val currentUserWon = winners.filter { it.playerUid == currentUser }
            if (currentUserWon.isNotEmpty()) {
                gameOver_layout?.findViewById<TextView>(R.id.gameStatus_textView)?.text =
                    getString(R.string.you_won)
            } else {
                gameOver_layout?.findViewById<TextView>(R.id.gameStatus_textView)?.text =
                    getString(R.string.someone_won, winners[0].playerUsername)
            }
        }

    }

    /**
     * Wraps the formatted seconds in the seconds string resource.
     */
    private fun getSecondsString(milliseconds: Long): String {
        return getString(R.string.seconds, formatSeconds(milliseconds))
    }

    private fun formatSeconds(milliseconds: Long): String {
        // Always two decimals with a dot, regardless of device locale: 12340 ms gives "12.34".
        return String.format(Locale.US, "%.2f", (milliseconds / 1000.0))
    }

    /**
     * Starts the timer for the level just loaded, then shows the timer and the grid.
     */
    override fun onLevelLoaded() {
        super.onLevelLoaded()
        
        // Use restored timer value if available (from saved instance state), otherwise use default
        val restoredRemaining = restoredTimerRemainingSec
        // A restored remainder is used once, then cleared, so the next level loaded gets the full
        // secondsToPlay. With 60 seconds to play, the timer total is 60000 ms.
        if (restoredRemaining != null) {
            val remaining: Int = restoredRemaining
            RLogger.v("Multiplayer onLevelLoaded: applying restored remainSec=$remaining")
            rTimerView?.reset()
            val totalMs = remaining.toLong() * 1000L
            rTimerView?.setTotalTime(totalMs)
            rTimerView?.start()
            restoredTimerRemainingSec = null
        } else {
            // Use full time for new level
            rTimerView?.reset()
            val totalMs = levelViewModel.secondsToPlay.toLong() * 1000L
            rTimerView?.setTotalTime(totalMs)
            rTimerView?.start()
        }
        showTimerView()
        showGridLayout()
    }

    /**
     * Only a running game pauses the timer. The end time is stored in the view model from the
     * remainder, for example 45 s left at 2,000,000 ms stores 2,045,000 ms.
     */
    override fun onGamePaused() {
        super.onGamePaused()
        if (levelViewModel.isPlaying) {
            rTimerView?.pause()
            val remaining = try { 
                rTimerView?.remainingSecondsNow ?: 0
            } catch (e: Throwable) {
                0
            }
            levelViewModel.timerEndEpochMs = System.currentTimeMillis() + remaining * 1000L
            RLogger.v("Multiplayer onGamePaused: saved endEpoch=${levelViewModel.timerEndEpochMs} for remaining=$remaining")
        }
    }

    override fun onGameResumed() {
        super.onGameResumed()
        // Resumes only when blockResume is false and the level is still in play.
        if (!blockResume && levelViewModel.isPlaying) rTimerView?.resume()
    }

    override fun onCannotContinueBecauseOfInternet() {
        super.onCannotContinueBecauseOfInternet()
        // Stops the timer on top of the base handling, so no expiry follows the connection loss.
        hideTimerView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer and clearing its listener keeps a late tick from reaching this
        // fragment; the view model is notified afterwards.
        rTimerView?.stop()
        rTimerView?.setListener(null)
        levelViewModel?.onDestroy()

    }

    /**
     * Timer expiry takes the same path as any other game over.
     */
    override fun onTimerElapsed() {
        RLogger.v("Multiplayer onTimerElapsed: timer finished")
        onGameOver()
    }

    /**
     * Ends play and removes the grid before notifying the view model, so nothing on screen still
     * accepts input when onTimeIsUp runs.
     */
    override fun onGameOver() {
        super.onGameOver()
        RLogger.v("Multiplayer onGameOver: timer elapsed, stopping game")
        hideTimerView()
        hideHints()
        levelViewModel.isPlaying = false
        hideGridLayout()
        levelViewModel.onTimeIsUp()
    }

    override fun goToShopFragment() {
        // Opens the shop through safeNavigate using the action id given here.
        findNavController().safeNavigate(R.id.action_InfinityLevelFragment_to_shopFragment)
    }

    companion object {
        fun newInstance(): MultiplayerLevelFragment {
            return MultiplayerLevelFragment()
        }
    }
}
