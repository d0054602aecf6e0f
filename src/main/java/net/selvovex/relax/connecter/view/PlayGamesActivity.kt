/*
 * Connects an activity to Google Play Games sign-in, Firebase sign-in, achievements, leaderboards
 * and saved-game snapshots. A successful silent or interactive sign-in runs onConnected, which
 * exchanges the account's server auth code with Firebase and, for a new account, builds the three
 * game clients and publishes bus events. On a first sign-in it also restores achievements and
 * scores from the local database and loads the newest snapshot. Snapshot access always goes
 * through waitForClosedAndOpen and SnapshotCoordinator, so an open for a given save name waits
 * until earlier opens of that name are committed or discarded. isSignedIn only reports true
 * between onAccountChanged and onDisconnected, because the snapshots client is set and cleared
 * there.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package net.selvovex.relax.connecter.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.drive.Drive
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.PlayGamesAuthProvider
import com.google.firebase.auth.auth

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.bus.PlayGamesBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.snapshot.SnapshotCoordinator
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RNetwork

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

open class PlayGamesActivity : BaseActivity(), KoinComponent {

    /**
     * Save name used when no snapshot metadata is given. It is replaced when the user picks a save
     * or presses the new-save button on the selection screen.
     */
    private var currentSaveName = "snapshot"
    /**
     * Created once in onCreate; sign-in, sign-out and signInSilently do nothing while it is null.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mSnapshotsClient: SnapshotsClient? = null
    private var mAchievementsClient: AchievementsClient? = null
    private var mLeaderboardsClient: LeaderboardsClient? = null

    /**
     * Last account passed to onConnected, compared there to skip rebuilding clients.
     * showSavedGamesUI needs it non-null.
     */
    var mSignedInAccount: GoogleSignInAccount? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The app-folder Drive scope is what snapshot storage needs, and the server auth code
        // requested with the web client id is later exchanged for a Firebase credential in
        // firebaseAuthWithPlayGames.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .build()
        )

        // Runs after the sign-in client exists, so code it triggers can already call
        // signInSilently or startSignInIntent.
        initAfterOnCreate()
    }

    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        RLogger.v("onConnected(): connected to Google APIs")

        // Firebase sign-in is repeated on every connection, including when the account is
        // unchanged, while the game clients below are only rebuilt for a different account.
        firebaseAuthWithPlayGames(googleSignInAccount);

        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount

            // update the clients
            onAccountChanged(googleSignInAccount)
        }
    }

    /**
     * Builds the snapshots, achievements and leaderboards clients for the account and tells
     * listeners that Play Games is signed in. The first-sign-in work only runs while
     * PlayGamesManager still reports a first sign-in. The flag is then cleared at once, even
     * though the restore and snapshot load are still running asynchronously.
     */
    private fun onAccountChanged(googleSignInAccount: GoogleSignInAccount) {
        mSnapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount)
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount)
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount)

        // if there's a view we want to use for popups, specify it here
        val gamesClient = Games.getGamesClient(this, googleSignInAccount)
        // Play Games popups, such as the achievement-unlocked banner, are attached to the
        // activity's root content view.
        gamesClient.setViewForPopups(findViewById(android.R.id.content))



        RxBus.publish(PlayGamesBus.SignedInPlayGames())


        if (PlayGamesManager.isFirstSignIn) {
            restoreAllAchievementsAndLeaderboard()

            showSnapshotsIfExists()

            PlayGamesManager.setIsFirstSignIn(false)
        }
    }

    /**
     * Loads snapshot metadata with forceReload false, so cached data may be used. When at least
     * one save exists, it loads the save at index 0. An empty or failed result leaves the local
     * data unchanged.
     */
    private fun showSnapshotsIfExists() {
        mSnapshotsClient
            ?.load(false)
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val annotatedData: AnnotatedData<SnapshotMetadataBuffer>? =
                        task.result
                    val snapshotMetadataBuffer: SnapshotMetadataBuffer? = annotatedData?.get()


                    if ((snapshotMetadataBuffer?.count ?: 0) > 0) {
                        // Safe to dereference here because the count check above proved the buffer
                        // is non-null and non-empty.
                        val snapshotMetadata: SnapshotMetadata = task.result?.get()!!.get(0)
                        loadFromSnapshot(snapshotMetadata)
                    }
                }
            }
    }

    /**
     * Clearing mSnapshotsClient is what makes isSignedIn return false. Game calls made after this
     * return early or do nothing through their null-safe chains.
     */
    private fun onDisconnected() {
        RLogger.v("onDisconnected()")

        mSignedInAccount = null

        mSnapshotsClient = null
        mAchievementsClient = null
        mLeaderboardsClient = null

        RxBus.publish(PlayGamesBus.SignedOutPlayGames())
    }

    fun isSignedIn(): Boolean {
        return mSnapshotsClient != null
    }

    /**
     * onDisconnected and the flag reset run whether or not the Google sign-out succeeded, but
     * Firebase is only signed out on success. Setting the first-sign-in flag back to true makes
     * the next sign-in restore achievements and load a snapshot again.
     */
    fun signOut() {
        RLogger.v("signOut()")

        if (mGoogleSignInClient == null) {
            return
        }

        mGoogleSignInClient?.signOut()
            ?.addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    Firebase.auth.signOut()
                    RLogger.v("signOut(): success")
                }

                onDisconnected()

                PlayGamesManager.setForceToSignIn(false)
                PlayGamesManager.setIsFirstSignIn(true)


            }
    }

    /**
     * The !! throws if the account has no server auth code. onCreate requests one, so accounts
     * from this client normally carry it. Success publishes a Firebase-signed-in event, while
     * failure is only logged and leaves Play Games signed in.
     */
    private fun firebaseAuthWithPlayGames(acct: GoogleSignInAccount) {


        val serverAuthCode = acct.serverAuthCode
        val credential: AuthCredential = PlayGamesAuthProvider.getCredential(serverAuthCode!!)

        val firebaseAuth = Firebase.auth
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    RLogger.v("signInWithCredential:success")
                    RxBus.publish(PlayGamesBus.SignedInFirebase())
                } else {
                    RLogger.v("signInWithCredential:failure " + task.exception)
                }

        }
    }

    /**
     * Tries sign-in without UI. On failure it disconnects and falls back to the interactive flow
     * only when a forced sign-in was requested and the network is up.
     */
    fun signInSilently() {
        RLogger.v("signInSilently()")

        mGoogleSignInClient?.silentSignIn()?.addOnCompleteListener(this
        ) { task ->
            if (task.isSuccessful) {
                RLogger.v("signInSilently(): success")
                onConnected(task.result)
            } else {
                RLogger.v("signInSilently(): failure" + task.exception)
                onDisconnected()


                if (PlayGamesManager.isForceSignIn && RNetwork.isNetworkAvailable()) {
                    // The force flag is cleared before the sign-in screen starts, so a cancelled
                    // or failed interactive attempt does not chain into another one on the next
                    // silent failure.
                    PlayGamesManager.setForceToSignIn(false)
                    startSignInIntent()
                }
            }
        }
    }

    /**
     * Marks the coming sign-in as a first sign-in and clears PlayGamesManager's cache before
     * showing the account picker. A successful result then reaches onAccountChanged, which
     * restores achievements and loads saves.
     */
    fun startSignInIntent() {
        if (mGoogleSignInClient == null) {
            return
        }

        PlayGamesManager.setIsFirstSignIn(true)

        PlayGamesManager.clearCache()

        val intent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        // A successful sign-in result goes through onConnected. Any ApiException, which includes
        // the user backing out, is published as a cancelled sign-in instead.
        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try {
                val account = task.getResult(ApiException::class.java)

                onConnected(account)

            } catch (apiException: ApiException) {
                RxBus.publish(PlayGamesBus.SignInCanceled())
            }
        } else {
            // Handles the saved-games selection screen. The first key carries the SnapshotMetadata
            // of a chosen save, and the second marks that the add-new button was pressed.
            if (requestCode == RC_LIST_SAVED_GAMES && intent != null) {
                if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    val snapshotMetadata =
                        intent.getParcelableExtra<Parcelable>("com.google.android.gms.games.SNAPSHOT_METADATA")!!
                    currentSaveName = (snapshotMetadata as SnapshotMetadata).uniqueName
                    loadFromSnapshot(snapshotMetadata)
                } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                    // Create a new snapshot named with a unique string
                    val unique =
                        System.currentTimeMillis().toString()
                    // Example: the timestamp 1700000000000 gives the name
                    // "snapshotTemp-1700000000000". saveSnapshot(null) then opens that name with
                    // create enabled and writes the current database into it.
                    currentSaveName = "snapshotTemp-$unique"
                    saveSnapshot(null)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Submits immediately when signed in. When there is no leaderboards client the score is
     * dropped, not queued.
     */
    fun submitLeaderboardScore(leaderboardId: String, score: Long) {
        if (mLeaderboardsClient == null) {
            return
        } else {
            mLeaderboardsClient
                ?.submitScoreImmediate(leaderboardId, score)
                ?.addOnCompleteListener {  }
        }

    }

    /**
     * Adds one step per call, with no local cache. onComplete runs after the request finishes,
     * whether it succeeded or failed, and never runs when not signed in or when the id is null.
     */
    fun incrementAchievement(
        achievementId: String?,
        onComplete: Runnable? = null
    ) {
        if (mAchievementsClient == null || achievementId == null) {
            return
        }

        mAchievementsClient
            ?.incrementImmediate(achievementId, 1)
            ?.addOnCompleteListener {
                onComplete?.run()
            }
    }

    fun unlockAchievement(
        achievementId: String?,
        onComplete: Runnable? = null
    ) {
        if (achievementId == null) {
            return
        }

        // The local unlocked-set check comes first, so a known unlock completes at once even while
        // signed out. This also avoids repeating the network call.
        if (PlayGamesManager.isUnlockedAchievement(achievementId)) {
            onComplete?.run()
            return
        }

        if (mAchievementsClient == null) {
            return
        }

        mAchievementsClient
            ?.unlockImmediate(achievementId)
            ?.addOnCompleteListener {
                // An achievement is only recorded locally after the server confirms it, so a
                // failed unlock is retried the next time.
                if (it.isSuccessful) {
                    PlayGamesManager.achievementUnlocked(achievementId)
                }
                onComplete?.run()
            }
    }

    /**
     * If the achievements screen cannot be fetched, the user is treated as signed out and a forced
     * sign-in is requested. The next failed signInSilently then opens the interactive sign-in.
     */
    open fun onShowAchievementsRequested() {
        mAchievementsClient
            ?.getAchievementsIntent()
            ?.addOnSuccessListener { intent ->
                startActivityForResult(
                    intent,
                    RC_UNUSED
                )
            }
            ?.addOnFailureListener {
                    PlayGamesManager.setForceToSignIn(true)
                    onDisconnected()
            }
    }

    /**
     * Same failure handling as the achievements screen: it disconnects and requests a forced
     * sign-in.
     */
    open fun onShowLeaderboardsRequested() {
        mLeaderboardsClient
            ?.allLeaderboardsIntent
            ?.addOnSuccessListener { intent ->
                startActivityForResult(
                    intent,
                    RC_UNUSED
                )
            }
            ?.addOnFailureListener {
                    PlayGamesManager.setForceToSignIn(true)
                    onDisconnected()
            }
    }

    /**
     * Resolves DatabaseRepo from this component's Koin scope if it has one, otherwise from the
     * root scope. On the IO dispatcher it then adds 65 level records for size 3 and 170 each for
     * sizes 4 to 8, 915 in total, and sets the three infinity high scores.
     */
    fun test() {
        val scope = if (this is KoinScopeComponent) {
            scope
        } else {
            getKoin().scopeRegistry.rootScope
        }

        val repo : DatabaseRepo = scope.get()

        CoroutineScope(Dispatchers.IO).launch {
            for (i in 1..65) {
                val entity = LevelProgressEntity("relax_3x3_$i", 10f, null, null, 3, i, true, true)
                repo.addLevel(entity)
            }
            for (i in 1..170) {
                val entity = LevelProgressEntity("relax_4x4_$i", 10f, null, null, 4, i, true, true)
                repo.addLevel(entity)
            }
            for (i in 1..170) {
                val entity = LevelProgressEntity("relax_5x5_$i", 10f, null, null, 5, i, true, true)
                repo.addLevel(entity)
            }
            for (i in 1..170) {
                val entity = LevelProgressEntity("relax_6x6_$i", 10f, null, null, 6, i, true, true)
                repo.addLevel(entity)
            }
            for (i in 1..170) {
                val entity = LevelProgressEntity("relax_7x7_$i", 10f, null, null, 7, i, true, true)
                repo.addLevel(entity)
            }
            for (i in 1..170) {
                val entity = LevelProgressEntity("relax_8x8_$i", 10f, null, null, 8, i, true, true)
                repo.addLevel(entity)
            }
            repo.updateHighscore("infinity_easy", 3, 20f)
            repo.updateHighscore("infinity_medium", 5, 50f)
            repo.updateHighscore("infinity_hard", 8, 60f)
        }
    }

    /**
     * Replays local progress to Play Games on the IO dispatcher. The outer catch only covers
     * resolving the repository. Any failure inside the coroutine stops the remaining steps and is
     * logged by the inner catch.
     */
    fun restoreAllAchievementsAndLeaderboard() {
        try {
            val scope = if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope
            val repo : DatabaseRepo = scope.get()

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Each board size from 3 to 8 is checked separately, and every completed
                    // category unlocks its own achievement.
                    if (repo.isCategoryFullCompleted(3)) {
                        unlockAchievement(PlayGamesManager.getAchievementForCategory(3))
                    }
                    if (repo.isCategoryFullCompleted(4)) {
                        unlockAchievement(PlayGamesManager.getAchievementForCategory(4))
                    }
                    if (repo.isCategoryFullCompleted(5)) {
                        unlockAchievement(PlayGamesManager.getAchievementForCategory(5))
                    }
                    if (repo.isCategoryFullCompleted(6)) {
                        unlockAchievement(PlayGamesManager.getAchievementForCategory(6))
                    }
                    if (repo.isCategoryFullCompleted(7)) {
                        unlockAchievement(PlayGamesManager.getAchievementForCategory(7))
                    }
                    if (repo.isCategoryFullCompleted(8)) {
                        unlockAchievement(PlayGamesManager.getAchievementForCategory(8))
                    }

                    val completedLevels = repo.getCountCompletedAllLevels()
                    // This string is read through MainActivity's static reference, not through
                    // this activity. The !! throws into the inner catch if that reference is null,
                    // which skips every later step.
                    submitLeaderboardScore(
                        MainActivity.mainActivity!!.getString(R.string.leaderboard_total_levels),
                        completedLevels.toLong()
                    )

                    // The thresholds are cumulative. For example, 120 completed levels unlock the
                    // 5, 10, 50 and 100 level achievements and leave 250 and above locked.
                    if (completedLevels >= 5) {
                        unlockAchievement(getString(R.string.achievement_complete_5_levels))
                    }
                    if (completedLevels >= 10) {
                        unlockAchievement(getString(R.string.achievement_complete_10_levels))
                    }
                    if (completedLevels >= 50) {
                        unlockAchievement(getString(R.string.achievement_complete_50_levels))
                    }
                    if (completedLevels >= 100) {
                        unlockAchievement(getString(R.string.achievement_complete_100_levels))
                    }
                    if (completedLevels >= 250) {
                        unlockAchievement(getString(R.string.achievement_complete_250_levels))
                    }
                    if (completedLevels >= 500) {
                        unlockAchievement(getString(R.string.achievement_complete_500_levels))
                    }
                    if (completedLevels >= 750) {
                        unlockAchievement(getString(R.string.achievement_complete_750_levels))
                    }


                    // A missing high score counts as 0. The float is truncated when submitted, so
                    // 20.7 is sent as 20, while the achievement check uses the untruncated value.
                    val highscoreEasy = repo.getFloatHighScore("infinity_easy") ?: 0f
                    if (highscoreEasy >= 10f) {
                        unlockAchievement(getString(R.string.achievement_10_easy_levels))
                    }
                    submitLeaderboardScore(
                        getString(R.string.leaderboard_infinity_easy),
                        highscoreEasy.toLong()
                    )


                    val highscoreMedium = repo.getFloatHighScore("infinity_medium") ?: 0f
                    if (highscoreMedium >= 20f) {
                        unlockAchievement(getString(R.string.achievement_20_medium_levels))
                    }
                    submitLeaderboardScore(
                        getString(R.string.leaderboard_infinity_medium),
                        highscoreMedium.toLong()
                    )


                    val highscoreHard = repo.getFloatHighScore("infinity_hard") ?: 0f
                    if (highscoreHard >= 30f) {
                        unlockAchievement(getString(R.string.achievement_30_hard_levels))
                    }
                    submitLeaderboardScore(
                        getString(R.string.leaderboard_infinity_hard),
                        highscoreHard.toLong()
                    )
                } catch (ex: Throwable) {
                    RLogger.printException(ex, "restoreAllAchievementsAndLeaderboard")
                }
            }
        } catch (ex: Throwable) {
            RLogger.printException(ex, "restoreAllAchievementsAndLeaderboard")
        }
    }

    /**
     * Show the snapshot selection UI. You must have connected to Snapshots Client prior to calling
     * this method.
     */
    fun showSavedGamesUI() {
        val activity: Activity = this

        // A new snapshots client is built from mSignedInAccount, which throws if no account is
        // stored. The selection screen allows adding and deleting saves and shows at most 5. Its
        // result returns to onActivityResult under RC_LIST_SAVED_GAMES.
        Games.getSnapshotsClient(this, mSignedInAccount!!)
            .getSelectSnapshotIntent(
                "See My Saves", true /* allowAddButton: The option to create new snapshots */,
                true /* allowDelete: The option to delete snapshots */,
                5
            ) // Maximum number of snapshots to display.
            .addOnSuccessListener { intent ->
                activity.startActivityForResult(
                    intent,
                    RC_LIST_SAVED_GAMES
                )
            }
    }

    /**
     * load from snapshot
     *
     * @param snapshotMetadata metadata of snapshot that we want
     */
    fun loadFromSnapshot(snapshotMetadata: SnapshotMetadata) {
        // Opens the save, decodes its bytes as a UTF-8 string and hands that to
        // SaveGame.loadFromJson. A conflict result yields no snapshot, so the !! below throws into
        // the catch.
        waitForClosedAndOpen(snapshotMetadata)
            .addOnSuccessListener { dataOrConflict ->
                var snapshot: Snapshot? = null
                try {
                    snapshot = processOpenDataOrConflict(
                        RC_LOAD_SNAPSHOT,
                        dataOrConflict,
                        /* retryCount= */0
                    )
                    // Read the byte content of the saved game.
                    val resultJson: ByteArray? = snapshot?.getSnapshotContents()?.readFully()

                    // After the JSON is applied, the opened snapshot is discarded unchanged and
                    // the merged local data is saved under currentSaveName. The save runs whether
                    // or not the discard succeeds, so the cloud copy ends up matching the local
                    // data.
                    SaveGame().loadFromJson(String(resultJson!!)) {

                        // Discard the opened snapshot, then save the current data either way
                        val task: Task<SnapshotMetadata> =
                            SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                        task.addOnSuccessListener { saveSnapshot() }
                            .addOnFailureListener { saveSnapshot() }

                        RLogger.v("Snapshot loaded.")
                    }
                } catch (e: Exception) {
                    RLogger.printException(
                        e,
                        "Error while reading snapshot contents: " + e.message
                    )
                    // The open is released, so later saves and loads of this name do not wait.
                    SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                }
            }
    }


    /** Saves to the currently open snaphot with a generic description.  */
    fun saveSnapshot(snapshotMetadata: SnapshotMetadata? = null) {
        // Opens the save by metadata or by currentSaveName, then writes the current database into
        // it. Every error is caught and logged, and a failed open simply skips the write.
        waitForClosedAndOpen(snapshotMetadata).addOnCompleteListener{ task: Task<SnapshotsClient.DataOrConflict<Snapshot>> ->
            try {
                if (task.isSuccessful && task.exception == null) {
                    if (task.result.isConflict) {
                        RLogger.printException(
                            Exception("Android Resolving conflict"),
                            "Android"
                        )
                        // A conflict is resolved by keeping the conflicting server snapshot and
                        // writing the local data into the resolved snapshot.
                        mSnapshotsClient
                            ?.resolveConflict(
                                task.result.conflict!!.conflictId,
                                task.result.conflict!!.snapshot
                            )
                            ?.continueWith<Snapshot> { task: Task<SnapshotsClient.DataOrConflict<Snapshot>> ->
                                val data = task.result.data
                                writeSnapshotCoroutine(data!!)
                                return@continueWith data
                            }
                    }

                    // After a conflict, result.data is null, so this returns and the only write is
                    // the one from the resolution above.
                    val snapshot : Snapshot =
                        processOpenDataOrConflict(RC_SAVE_SNAPSHOT, task.result, 0)
                            ?: return@addOnCompleteListener

                    RLogger.v("Writing data to snapshot: " + snapshot.metadata.uniqueName)
                    writeSnapshotCoroutine(snapshot)
                }
            } catch (e: Throwable) {
                RLogger.printException(e, "saveSnapshot")
            }
        }
    }



    /**
     * Runs the write on the IO dispatcher, so the database read and byte building happen off the
     * main thread. The outcome is only logged.
     */
    private fun writeSnapshotCoroutine(snapshotToWrite: Snapshot) {


        CoroutineScope(Dispatchers.IO).launch {
            try {
                writeSnapshot(snapshotToWrite)
                    .addOnCompleteListener { task: Task<SnapshotMetadata> ->
                        RLogger.v("Writing data to snapshot: " + task.isSuccessful)
                    }
            } catch (e: Throwable) {
                RLogger.printException(e, "writeSnapshotCoroutine")
            }
        }
    }

    /**
     * Replaces the snapshot contents with the full local database as serialized by SaveGame. It
     * sets the app logo as the cover image and the current time as the description. commitAndClose
     * through the coordinator releases the name, so a waiting open can proceed.
     */
    private fun writeSnapshot(
        snapshot: Snapshot
    ): Task<SnapshotMetadata> {
        // Set the data payload for the snapshot.
        val dataToSave = SaveGame()

        val bytes = dataToSave.loadFromDb().toBytes()

        snapshot.snapshotContents.writeBytes(bytes!!)


        val logo = BitmapFactory.decodeResource(this.resources, R.drawable.logo)
        // Create the change operation
        val change = SnapshotMetadataChange.Builder()
            .setCoverImage(logo)
            .setDescription("Modified data at: " + Calendar.getInstance().getTime())
            .build()

        val task = SnapshotCoordinator.getInstance()
            .commitAndClose(mSnapshotsClient, snapshot, change)

        return task
    }

    /**
     * Returns the opened snapshot of the given result.
     *
     * @param requestCode the request code from the returning call.
     * @param result The open snapshot result.
     * @param retryCount A counter for repeated resolution attempts.
     * @return The opened Snapshot, or null if the result holds none.
     */
    private fun processOpenDataOrConflict(
        requestCode: Int,
        result: SnapshotsClient.DataOrConflict<Snapshot>,
        retryCount: Int
    ): Snapshot? {
        // DataOrConflict holds data only when there is no conflict, so this returns null for
        // conflicts. Callers treat null as nothing to read or write.
        return result.data
    }

    /**
     * Metadata is used only when it has a unique name. Otherwise currentSaveName is used, and that
     * open creates the save if it does not exist.
     */
    private fun waitForClosedAndOpen(
        snapshotMetadata: SnapshotMetadata?
    ): Task<SnapshotsClient.DataOrConflict<Snapshot>> {
        val useMetadata: Boolean =
            snapshotMetadata != null && snapshotMetadata.uniqueName != null

        if (useMetadata) {
            RLogger.v("Opening snapshot using metadata: $snapshotMetadata")
        } else {
            RLogger.v("Opening snapshot using currentSaveName: $currentSaveName")
        }

        val uniqueName: String =
            if (useMetadata) snapshotMetadata!!.uniqueName!! else currentSaveName

        // Wait for any existing calls to SnapshotsClient.open() to finish.
        return SnapshotCoordinator.getInstance().waitForClosed(uniqueName).addOnFailureListener { callback ->

        }
            .continueWithTask { failedTask ->
                if (useMetadata) {
                    return@continueWithTask SnapshotCoordinator.getInstance()
                        .open(mSnapshotsClient, snapshotMetadata)
                        .addOnFailureListener { callback ->

                        }
                }
                SnapshotCoordinator.getInstance()
                    .open(mSnapshotsClient, uniqueName,true)
                    .addOnFailureListener { callback ->

                    }
            }
    }

    /**
     * Returns null when the background layout is absent or the capture fails. The cache bitmap is
     * copied so the result stays valid after the drawing cache is disabled again in finally.
     */
    fun getScreenShot(): Bitmap? {
        val view = findViewById<View>(R.id.background_layout)?: return null
        var bitmap: Bitmap? = null
        try {
            // Enable drawing cache and get the bitmap
            view.isDrawingCacheEnabled = true
            bitmap = view.drawingCache.copy(view.drawingCache.config!!, false)
        } catch (e: Exception) {
            RLogger.printException(e, "Failed to create screenshot")
        } finally {
            view.isDrawingCacheEnabled = false
        }
        return bitmap
    }

    companion object {
        /**
         * Request codes that onActivityResult uses to tell results apart. The achievements and
         * leaderboards screens use RC_UNUSED because their results are not read.
         */
        private const val RC_UNUSED = 8999
        const val MAX_SNAPSHOT_RESOLVE_RETRIES = 50
        private const val RC_SIGN_IN = 9001
        private const val RC_LIST_SAVED_GAMES = 9002
        private const val RC_SELECT_SNAPSHOT = 9003
        private const val RC_SAVE_SNAPSHOT = 9004
        private const val RC_LOAD_SNAPSHOT = 9005
    }
}
