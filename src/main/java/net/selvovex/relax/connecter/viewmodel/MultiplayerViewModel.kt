/*
 * Drives one multiplayer level session. The view model sends room commands to a
 * MultiplayerDataSource built with itself as callback, and turns each callback into a navigator
 * code or a players LiveData update for the UI. A session runs createRoom or joinRoom, then
 * onStartLevel resets per-level state. Then the player's finish (onLevelCompleted) or onTimeIsUp
 * starts a once-per-second countdown that forces the other players to lose, until onGameOver
 * arrives. Rematch requests run a second countdown, and onDestroy stops both countdowns, the
 * repository and the sign-in bus subscription.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.firebase.Firebase
import com.google.firebase.auth.auth

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.bus.PlayGamesBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.data.repository.ProfileRepo
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerDataSource
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerDataSourceCallback
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerPlayerEntity
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerRepo
import net.selvovex.relax.connecter.view.utils.Levels

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MultiplayerViewModel : BaseLevelViewModel(), KoinComponent, MultiplayerDataSourceCallback {

    override var levelId: String? = null
        private set
    var playerCompletedTime : Long? = null
    var roomId: String? = null
    var isCreatingRoom = false
    var isWaitingForPlayersToFinish: Boolean = false
    var requestedRematch: Boolean = false
    var timerEndEpochMs: Long = 0L
    private var playGamesDisposable: Disposable? = null
    private val profileRepo: ProfileRepo by inject()
    /**
     * Passes this view model as the repository's callback, so repository results come back through
     * the override methods below.
     */
    private val multiplayerRepo: MultiplayerRepo = MultiplayerDataSource(this)
    /**
     * First element is the room's player capacity and second the player list, but onGameOver fills
     * the first with the list size instead.
     */
    val playersListLiveData = MutableLiveData<Pair<Int, List<MultiplayerPlayerEntity>>>()
    var scheduleForcePlayersJob: Job? = null
    var scheduleRematchJob: Job? = null
    var secondsToPlay: Int = 60
    var secondsToForcePlayersToLose: Int = 60
    var scheduleRematchSeconds: Int = 20
    /**
     * -1 means no successful finish, and isSuccessCompleted treats only positive values as
     * success.
     */
    var millisecondsCompleted: Long = -1
    var playerUsernameRequestedRematch: String? = null


    fun joinRoom(roomId: String) {
        // Stored before joining so onSignInClicked can retry the same room once the user has
        // signed in.
        this.roomId = roomId
        multiplayerRepo.joinRoom(roomId)
        AnalyticsManager.getInstance()
            .pushJoinedMultiplayerRoom()
    }

    fun createRoom(maxPlayers: Int, isPrivate: Boolean = false) {
        isCreatingRoom = true
        multiplayerRepo.createRoom(maxPlayers, isPrivate)

        // Only the analytics event differs between private and public rooms.
        if(isPrivate) {
            AnalyticsManager.getInstance()
                .pushCreatedMultiplayerPrivateRoom()
        } else {
            AnalyticsManager.getInstance()
                .pushCreatedMultiplayerRoom()
        }
    }

    override fun onCreateLevelError() {
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_CREATE_LEVEL_ERROR)
    }

    override fun onErrorRoomFull() {
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_JOIN_ROOM_ERROR)
    }

    override fun onUserNotSignedIn() {
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_USER_NOT_SIGNED)
    }

    override fun onWaitCreatingRoom() {
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_CREATING_ROOM)
    }

    override fun onWaitJoiningOtherPlayers(roomId: String?) {
        // The room id reported by the data source replaces any earlier one, even when it is null.
        this.roomId = roomId
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_WAITING_PLAYERS)
    }

    override fun onJoinedRoomWaitingGame(roomId: String?) {
        this.roomId = roomId
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_LOADING_ROOM)
    }

    override fun onUpdatePlayers(playersList: List<MultiplayerPlayerEntity>, maxPlayers: Int) {
        playersListLiveData.postValue(Pair(maxPlayers, playersList))
    }

    override fun onStartLevel(
        levelId: String,
        secondsToPlay: Int,
        playersList: List<MultiplayerPlayerEntity>,
        maxPlayers: Int,
        isPrivate: Boolean?
    ) {
        this.levelId = levelId
        this.secondsToPlay = secondsToPlay
        // Reads the character at index 6 of the level id as a single digit for the column count; a
        // non-digit there throws NumberFormatException.
        this.columns = levelId[6].toString().toInt()
        isPlaying = true
        currentLevelXml = Levels.getXmlFromLevel(levelId)
        // resetAll runs after isPlaying is set and before refreshHint, because refreshHint needs
        // hintsUsedThisLevel back at 0 and isPlaying true to enable hints. It also cancels
        // countdowns left over from a previous round.
        resetAll()
        refreshHint()
        onUpdatePlayers(playersList, maxPlayers)
        //Start level
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_START_LEVEL)

        if(isPrivate == true){
            PlayGamesManager.onPrivateRoomPlay()
        }
    }

    /**
     * Uses whatever roomId holds, so before a room id is set the string contains the text null.
     */
    fun generateDeepLink(): String {
        return "https://links.example/multiplayer?roomId=$roomId"
    }

    override fun refreshHint() {
        // Hints are enabled only while a level is being played with no hint used yet, and only
        // when ads are removed or the profile's hint count is not 0.
        if (hintsUsedThisLevel <= 0 && isPlaying) {
            if (!BillingManager.getInstance().hasRemoveAds() && profileRepo.getHints() == 0) {
                hintsEnabled.postValue(false)
            } else {
                hintsEnabled.postValue(true)
            }
        } else {
            hintsEnabled.postValue(false)
        }
    }

    private fun resetAll() {
        scheduleRematchJob?.cancel()
        scheduleForcePlayersJob?.cancel()
        playerUsernameRequestedRematch = null
        millisecondsCompleted = -1L
        requestedRematch = false
        hintsUsedThisLevel = 0
        isWaitingForPlayersToFinish = false
    }

    override fun onGameOver(playersList: List<MultiplayerPlayerEntity>) {
        // The result is final, so the forcing countdown is no longer needed.
        scheduleForcePlayersJob?.cancel()

        isWaitingForPlayersToFinish = false
        playersListLiveData.value = Pair(playersList.size, playersList)
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_GAME_OVER)

        var haveMultiplayerWin = false
        // Counts as a win only if the entry with the signed-in user's uid has playerWon true; a
        // null playerWon counts as no win.
        val playerUid = Firebase.auth.uid
        for (player in playersList) {
            if (player.playerUid == playerUid && player.playerWon == true) {
                haveMultiplayerWin = true
                break
            }
        }
        if(haveMultiplayerWin) {
            PlayGamesManager.onNewMultiplayerWin()
        }
    }

    fun onLevelCompleted(milliseconds: Long) {
        //just to get 39214444 millisec to 39214440
        millisecondsCompleted = (milliseconds/10L) * 10L
        // Integer division truncates. For secondsToPlay 60 and 42,350 ms this gives 60 - 42 + 7 =
        // 25. The countdown then reaches 5 after 20 ticks, about 2 seconds after the round's
        // remaining 18 seconds run out.
        secondsToForcePlayersToLose = secondsToPlay - (milliseconds/1000).toInt() + 7
        multiplayerRepo.onGameCompleted(millisecondsCompleted)
        schedulePlayersToLose()
    }

    fun isSuccessCompleted(): Boolean {
        // Stays false after onTimeIsUp or resetAll (-1), and also for a finish under 10 ms, which
        // rounds down to 0.
        return millisecondsCompleted > 0L
    }

    /**
     * Recursive once-per-second countdown: each call posts the waiting state, then a new coroutine
     * decrements the counter and calls again. At exactly 5 it asks the repository to force the
     * others to lose and keeps counting; at 0 or below it stops without scheduling another tick.
     */
    fun schedulePlayersToLose() {
        scheduleForcePlayersJob?.cancel()
        isWaitingForPlayersToFinish = true
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_WAITING_PLAYERS_FINISH)
        if (secondsToForcePlayersToLose == 5) {
            multiplayerRepo.forceOtherPlayersToLose()
        } else if (secondsToForcePlayersToLose <= 0) {
            return
        }

        scheduleForcePlayersJob = CoroutineScope(Dispatchers.IO).launch {
            delay(1000) // 1 second.
            secondsToForcePlayersToLose--
            schedulePlayersToLose()

        }
    }

    /**
     * Same countdown pattern as schedulePlayersToLose, posting a rematch button update on each
     * tick. At 0 it has the repository decline the rematch for the other players and stops.
     */
    private fun scheduleRematch() {
        scheduleRematchJob?.cancel()
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_UPDATE_REMATCH_BTN)

        if (scheduleRematchSeconds <= 0) {
            multiplayerRepo.forceOtherPlayersToNotRematch()
        } else {
            scheduleRematchJob = CoroutineScope(Dispatchers.IO).launch {
                delay(1000) // 1 second.
                scheduleRematchSeconds--
                scheduleRematch()

            }
        }
    }

    fun onTimeIsUp() {
        isPlaying = false
        millisecondsCompleted = -1
        multiplayerRepo.onTimeIsUp()
        // Starting at 7 reaches the forcing step at 5 after 2 ticks, the same 2-second margin that
        // onLevelCompleted's + 7 gives.
        secondsToForcePlayersToLose = 7
        isWaitingForPlayersToFinish = true
        schedulePlayersToLose()
        viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_WAITING_PLAYERS_FINISH)
    }

    fun onRematchClicked() {
        AnalyticsManager.getInstance()
            .pushRematchMultiplayerRequested()
        requestedRematch = true
        // The countdown starts at 25 only when this player asks first; if another player already
        // asked, their 20-second countdown keeps running.
        if (playerUsernameRequestedRematch == null) {
            scheduleRematchSeconds = 25
            scheduleRematch()
        }
        multiplayerRepo.onRematch()
    }

    override fun onRequestedRematch(playerUsername: String?) {
        playerUsernameRequestedRematch = playerUsername
        // Each incoming request restarts the countdown at 20 seconds, even one that arrives after
        // this player asked.
        scheduleRematchSeconds = 20
        scheduleRematch()

        // The requested-rematch prompt appears only if this player has not asked yet.
        if (!requestedRematch) {
            viewsNavigator.postValue(LEVEL_NAVIGATOR_MP_REMATCH_REQUESTED)
        }
    }

    fun onSignInClicked() {
        // Disposes after the first cancel, success or error; other bus events keep it listening.
        // A second tap replaces the first subscription.
        playGamesDisposable?.dispose()
        playGamesDisposable =
            RxBus.listen(PlayGamesBus.PlayGames::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it is PlayGamesBus.SignInCanceled) {
                    viewsNavigator.postValue(LEVEL_NAVIGATOR_CLOSE)
                    playGamesDisposable?.dispose()
                } else if (it is PlayGamesBus.SignedInFirebase) {
                    // After sign-in the stored room is rejoined; with no stored room the screen
                    // closes.
                    if(roomId == null) {
                        viewsNavigator.postValue(LEVEL_NAVIGATOR_CLOSE)
                    } else {
                        multiplayerRepo.joinRoom(roomId!!)
                    }
                    playGamesDisposable?.dispose()

                }
            }, {
                // A bus error also ends the subscription.
                playGamesDisposable?.dispose()
            })
    }

    fun onDestroy() {
        // Both countdown coroutines run in their own scopes, so they are not tied to this view
        // model and must be cancelled here.
        multiplayerRepo.onDestroy()
        scheduleForcePlayersJob?.cancel()
        scheduleRematchJob?.cancel()
        playGamesDisposable?.dispose()
    }

}
