/*
 * Drives the online multiplayer screens end to end. Each test signs in through GamesStandIn and
 * FirebaseAuth, writes documents into the "multiplayer_rooms" Firestore collection as the other
 * players would, then clicks through the activity and checks both the views and the stored
 * documents. Helpers read documents back through a transaction (doc) or a snapshot query
 * (myRooms), and TestApp.settle advances the looper so listeners, timers and heartbeats fire.
 * reset has to run before every test because Firestore, auth, GamesStandIn and MainActivity's
 * static flags otherwise carry over from one test to the next.
 */
package net.selvovex.relax.connecter

import android.app.Activity
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.games.GamesStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import net.selvovex.relax.connecter.R.id.*
import net.selvovex.relax.connecter.R.string.*
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.fragments.MultiplayerListRoomsAdapter
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectView
import net.selvovex.relax.connecter.viewmodel.MultiplayerListRoomsViewModel
import net.selvovex.relax.connecter.viewmodel.MultiplayerViewModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.Locale

/** Online multiplayer; the test writes as the other players; timer and list ageing run on the looper clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["net.selvovex.relax.connecter.view.views", "net.selvovex.relax.connecter.data.repository.multiplayer"])
class MultiplayerTest {

    /**
     * Set by signedIn or by the cold-start test; v, text, str and at all read it, so they can only
     * run after one of those.
     */
    private lateinit var a: MainActivity
    private val rooms get() = FirebaseFirestore.getInstance().collection("multiplayer_rooms")
    /**
     * Throws when nobody is signed in, so use it only after signedIn or signInViaDialog.
     */
    private val uid get() = FirebaseAuth.getInstance().uid!!

    @Before
    fun reset() {
        FirebaseFirestore.reset()
        FirebaseAuth.getInstance().signOut()
        GamesStandIn.reset()
        // These MainActivity statics outlive the activity: with isInited false the next launch
        // initialises again, and with no pending id an invite from an earlier test is not joined.
        MainActivity.isInited = false
        MainActivity.pendingDeepLinkRoomId = null
        // Keeps the first-time info dialog off; the cold-start test turns it back on to check that
        // it appears once.
        ProfileManager.isFirstTimeMultiplayer = false
    }

    @After
    fun close() {
        // The safe calls skip teardown when a test ended before any activity was launched.
        TestApp.controller?.pause()?.stop()?.destroy()
    }

    private fun signedIn() {
        GamesStandIn.signIn(null)
        a = TestApp.launch(true)
        // Tests only proceed once Firebase has a user, which the app creates after the Games
        // sign-in.
        TestApp.settle { FirebaseAuth.getInstance().currentUser != null }
    }

    /**
     * Resets RClickUtils before every click, then settles 400 ms so the work started by the click
     * can land.
     */
    private fun click(v: View) = RClickUtils.resetClick().also { v.performClick(); TestApp.settle(400) }
    private fun click(id: Int) = click(v(id))
    private fun v(id: Int): View = a.findViewById(id)
    /**
     * With dialog = true the view is looked up in the latest dialog instead of the activity.
     */
    private fun text(id: Int, dialog: Boolean = false) =
            ((if (dialog) ShadowDialog.getLatestDialog().findViewById(id) else v(id)) as TextView).text.toString()
    private fun str(id: Int, vararg args: String) = a.getString(id, *args)
    private fun at() = TestApp.nav(a).currentDestination?.id
    /**
     * Formats milliseconds as seconds with two decimals in the US locale, so 12340 becomes
     * "12.34", matching the app's completion-time text.
     */
    private fun secs(ms: Long) = String.format(Locale.US, "%.2f", ms / 1000.0)

    private fun signInViaDialog() {
        // Presses button2 on the sign-in dialog, then answers the sign-in screen the app started
        // with RESULT_OK and that same intent as data.
        ShadowDialog.getLatestDialog().findViewById<View>(button2).performClick()
        val signIn = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent)
        TestApp.settle { FirebaseAuth.getInstance().currentUser != null }
        TestApp.settle(500)
    }

    /** A room of another player, as the room code stores it. */
    private fun room(owner: String, vararg more: Pair<String, Any?>) = mapOf("isFull" to false, "isPlaying" to false,
            "isGameOver" to false, "nrOfGames" to 0, "maxPlayers" to 2, "isPrivate" to false, "player1Uid" to owner,
            "player1Username" to owner, "player1PhotoUrl" to "", "timestamp" to FieldValue.serverTimestamp()) + more

    /**
     * All adds are issued first and settled once before reading .result, which would not be
     * complete without the settle; the ids come back in argument order, so callers can destructure
     * them.
     */
    private fun addRooms(vararg data: Map<String, Any?>) = data.map { rooms.add(it) }.also { TestApp.settle(500) }.map { it.result.id }
    /**
     * A client-side Date this many milliseconds in the past, used to make a room look aged.
     */
    private fun ago(ms: Long) = Date(System.currentTimeMillis() - ms)

    /**
     * .result!! throws unless the transaction has finished within the 40 ms settle.
     */
    private fun doc(id: String) = FirebaseFirestore.getInstance().runTransaction { it.get(rooms.document(id)).data }
            .also { TestApp.settle(40) }.result!!

    private fun myRooms(): List<String> {
        var ids = emptyList<String>()
        // Collects the ids of every room whose player1Uid is the signed-in user; the list stays
        // empty if no snapshot arrives within the settle.
        rooms.whereEqualTo("player1Uid", uid).addSnapshotListener { s, _ -> ids = s!!.map { it.id } }
        TestApp.settle(40)
        return ids
    }

    /**
     * One string per list row, made of the given views' texts joined with ":", e.g. name:time:wins
     * for results().
     */
    private fun texts(listId: Int, vararg ids: Int) = (v(listId) as ViewGroup).let { l ->
        (0 until l.childCount).map { i -> ids.joinToString(":") { l.getChildAt(i).findViewById<TextView>(it).text } }
    }

    private fun rows() = texts(roomsList_recyclerview, createdBy_textView)

    private fun openList() = click(multiplayer_button).also { TestApp.settle(500) }

    /** A 2-player room from the list; Bob joins and the referee starts the match. */
    private fun startMatch(): String {
        openList()
        click(createRoom_layout)
        // single() fails unless creating the room left exactly one room owned by this player.
        val id = myRooms().single()
        // Bob takes the second seat of the 2-player room; the 1500 ms settle gives the app time to
        // start the match.
        rooms.document(id).update(mapOf("player2Uid" to "bob", "player2Username" to "Bob", "player2PhotoUrl" to ""))
        TestApp.settle(1500)
        return id
    }

    private fun solve() {
        val grid = v(gridLayout) as ViewGroup
        for (i in 0 until grid.childCount) {
            // Stops at the first child that is not a ConnectView; each cell gets up to four
            // clicks, but only while it is still wrong and clickable.
            val cell = grid.getChildAt(i) as? ConnectView ?: break
            repeat(4) { if (!cell.isCorrectImage() && cell.hasOnClickListeners()) click(cell) }
        }
        TestApp.settle(800)
    }

    private fun results() = texts(gameOver_playersLayout, gameOver_playerName_textView,
            gameOver_playerTimeValue_textView, gameOver_playerWins_textView)

    @Test
    fun entrySignsInOpensListWithInfoOnceAndJoinsColdStartInvite() {
        // Turned on so the multiplayer info dialog appears, and the test can check that it appears
        // only once.
        ProfileManager.isFirstTimeMultiplayer = true
        val bob = addRooms(room("bob")).single()
        stopKoin()
        ProfileManager.setPrivacyAccepted(true)
        // Built by hand from a VIEW intent carrying Bob's room id, so the app cold-starts from an
        // invite link.
        TestApp.controller = Robolectric.buildActivity(MainActivity::class.java, Intent(ACTION_VIEW, Uri.parse("connecter://multiplayer?roomId=$bob"))).setup()
        TestApp.settle { MainActivity.isInited }
        a = TestApp.controller!!.get().also { TestApp.settle(1000) }
        // Not signed in yet, so the invite has not been acted on and the app stays on home.
        assertEquals(homeFragment, at())
        click(multiplayer_button)
        assertEquals(str(sign_in_to_play_multiplayer), text(content_textView, true))
        signInViaDialog()
        openList()
        // After sign-in and opening the list, the pending invite takes over: the player sits in
        // Bob's room as player 2 and the level screen is shown.
        assertEquals(listOf(multiplayerLevelFragment, uid), listOf(at(), doc(bob)["player2Uid"]))

        click(back_imageView)
        assertEquals(multiplayerListRoomsFragment, at())
        // Backing out of the match lands on the list, where the first-time info dialog now shows.
        assertEquals(str(info_multiplayer_title), text(title_textView, true))
        ShadowDialog.getLatestDialog().dismiss()
        click(info_imageView)
        val again = ShadowDialog.getLatestDialog().apply { assertTrue(isShowing); dismiss() }
        click(back_imageView)
        openList()
        // Reopening the list shows no new dialog: the latest dialog is still the one opened from
        // the info button.
        assertSame(again, ShadowDialog.getLatestDialog())
    }

    @Test
    fun roomListShowsOpenRoomsOfOthersLive() {
        signedIn()
        // Only five of the six ids are destructured. A private, full, own or 70 s old room is not
        // listed, while the 20 s old one still is.
        val (ann, bob, _, _, mine) = addRooms(room("ann", "timestamp" to ago(20_000)), room("bob"), room("cid", "isPrivate" to true),
                room("dan", "isFull" to true), room(uid), room("eve", "timestamp" to ago(70_000)))
        openList()
        fun names(vararg n: String) = n.map { str(created_by, it) }
        assertEquals(names("bob", "ann"), rows())
        val fay = addRooms(room("fay")).single()
        // A room added while the list is open appears without reopening it.
        assertEquals(names("bob", "ann", "fay"), rows())

        // Bob and Fay keep up their heartbeat; Ann's room gets none and drops out after 50 s.
        val end = System.currentTimeMillis() + 40_000
        // Refreshes Bob's and Fay's timestamps on every 10 s settle until Ann's row drops or the
        // time bound passes.
        while (rows().size > 2 && System.currentTimeMillis() < end) {
            for (id in listOf(bob, fay)) rooms.document(id).update(mapOf("timestamp" to FieldValue.serverTimestamp()))
            TestApp.settle(10_000)
        }
        assertEquals(names("bob", "fay"), rows())
        // a tap that lands after the list was emptied, before it is laid out again, joins nothing
        val list = v(roomsList_recyclerview) as RecyclerView
        val row = list.getChildAt(0).findViewById<View>(joinRoom_layout)
        (list.adapter as MultiplayerListRoomsAdapter).setRooms(emptyList())
        // The row view was taken before the adapter was emptied, so this click reaches a row whose
        // room is gone.
        click(row)
        assertEquals(multiplayerListRoomsFragment, at())
        // the unlisted ones (Ann's, the player's own) close too: no room is left
        for (id in listOf(ann, mine)) rooms.document(id).delete()
        rooms.document(bob).update(mapOf("isFull" to true))
        rooms.document(fay).delete()
        TestApp.settle(500)
        // Once every room is deleted or full, the empty-list text is shown.
        assertEquals(View.VISIBLE, v(noRooms_textView).visibility)
        // the closed rooms do not come back with the next one
        addRooms(room("gus"))
        // Only the new room is listed; none of the removed ones reappears.
        assertEquals(names("gus"), rows())
    }

    @Test
    fun listAndRoomStartNothingOnceTheirScreenHasStopped() {
        signedIn()
        // Three seats, so the third player written below is a change the room screen would
        // otherwise pick up.
        val bob = addRooms(room("bob", "maxPlayers" to 3)).single()
        // the list is paused before its first write ends
        val list = MultiplayerListRoomsViewModel().apply { onResume(); onPause() }
        // the room screen closes before its join ends
        val room = MultiplayerViewModel().apply { joinRoom(bob); onDestroy() }
        TestApp.settle(1000)
        addRooms(room("cid"))
        rooms.document(bob).update(mapOf("player3Uid" to "dan"))
        TestApp.settle(1000)
        // Neither view model, stopped before its first result arrived, ever set its LiveData
        // despite the later writes.
        assertEquals(listOf(null, null), listOf(list.roomsLiveData.value, room.playersListLiveData.value))
    }

    @Test
    fun createRoomWaitsSharesALinkAndKeepsItAlive() {
        signedIn()
        // An earlier own room; creating a new one must leave only the new one owned by the player.
        val older = addRooms(room(uid)).single()
        openList()
        (v(players_spinner) as Spinner).setSelection(1)
        (v(privateRoom_switch) as CompoundButton).isChecked = true
        // Spinner position 1 and the private switch become maxPlayers 3 and isPrivate true in the
        // stored room, as checked below.
        click(createRoom_layout)
        val id = myRooms().single().also { assertNotEquals(older, it) }
        val room = doc(id)
        // Firestore hands integer fields back as Long, hence 3L.
        assertEquals(listOf(3L, true, "Player"), listOf(room["maxPlayers"], room["isPrivate"], room["player1Username"]))
        assertEquals(str(waiting_players_to_join), text(progresstitle_textView))

        click(share_imageView)
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val link = Intent(ACTION_VIEW, Uri.parse(Regex("\\S+://\\S+").find(shared)!!.value))
        TestApp.controller!!.newIntent(link)
        assertEquals(id, MainActivity.pendingDeepLinkRoomId)

        // Waits up to three times for the stored timestamp to change, which only the app's own
        // heartbeat writes.
        repeat(3) { TestApp.settle { doc(id)["timestamp"] != room["timestamp"] } } // heartbeat every 15 s
        assertNotEquals(room["timestamp"], doc(id)["timestamp"])
    }

    @Test
    fun joinSaysFullOrTakesFirstFreeSlotFromInvite() {
        signedIn()
        // Carl's 3-seat room already has a second player, so its first free seat is seat 3; Bob's
        // room is open until Eve fills it below.
        val (carl, bob) = addRooms(room("carl", "maxPlayers" to 3, "player2Uid" to "dan", "timestamp" to ago(5_000)), room("bob"))
        openList()
        // Filled after the list has shown it, so the row is still there when tapped.
        rooms.document(bob).update(mapOf("player2Uid" to "eve"))
        click((v(roomsList_recyclerview) as ViewGroup).getChildAt(0).findViewById(joinRoom_layout))
        assertEquals(str(error_join_room), text(title_textView, true))
        // Dismissing the error dialog leaves the player on the list.
        click(ShadowDialog.getLatestDialog().findViewById(button))
        assertEquals(multiplayerListRoomsFragment, at())

        TestApp.controller!!.newIntent(Intent(ACTION_VIEW, Uri.parse("https://links.example/multiplayer?roomId=$carl")))
        // Leaving the list lets the pending invite for Carl's room be joined.
        click(back_imageView)
        TestApp.settle(500)
        assertEquals(multiplayerLevelFragment, at())
        // The player took seat 3, the first free one, under the default name "Player".
        assertEquals(listOf(uid, "Player"), listOf(doc(carl)["player3Uid"], doc(carl)["player3Username"]))
    }

    @Test
    fun matchPlaysTheRoomsLevelAndAWinCounts() {
        signedIn()
        ProfileManager.multiplayerWins = 0
        val id = startMatch()
        // The room's levelId is turned back into the level JSON; the grid must show the same
        // correct type in every cell.
        val level = Gson().fromJson(Levels.getXmlFromLevel(doc(id)["levelId"] as String), Array<ConnectEntity>::class.java)
        val grid = v(gridLayout) as ViewGroup
        assertEquals(level.map { it.correctType }, (0 until grid.childCount).map { (grid.getChildAt(it) as ConnectView).toEntity()!!.correctType })

        solve()
        val time = secs(doc(id)["player1CompletedTime"] as Long)
        assertTrue(text(progresstitle_textView).startsWith(str(you_completed_in, time)))
        // A completion time of -1 marks Bob as not finished, which ends the match in the player's
        // favour.
        rooms.document(id).update(mapOf("player2CompletedTime" to -1L))
        TestApp.settle(2000)
        assertEquals(str(you_won), text(gameStatus_textView))
        assertEquals(listOf("Player:${str(seconds, time)}:1", "Bob:${str(not_finished)}:0"), results())
        assertEquals(1, ProfileManager.multiplayerWins)
        assertEquals(1L, GamesStandIn.scores[str(leaderboard_multiplayer_wins)])
        // One win moves the wins counter, the wins leaderboard and the 5-wins achievement by one
        // each.
        assertEquals(1, GamesStandIn.achievementSteps[str(achievement_win_5_multiplayer_games)])
    }

    @Test
    fun timeUpLosesThenRematchStartsWhenAllAsk() {
        signedIn()
        val id = startMatch()
        // 61 s passes the match timer, so the player is stored as not finished (-1).
        TestApp.settle(61_000)
        assertEquals(-1L, doc(id)["player1CompletedTime"])
        assertTrue(text(progresstitle_textView).startsWith(str(time_is_up)))
        TestApp.settle { v(gameOver_layout).visibility == View.VISIBLE }
        TestApp.settle(1000)
        // With the game over, Bob is stored as not finished too, and two unfinished players make a
        // draw.
        assertEquals(-1L, doc(id)["player2CompletedTime"])
        assertEquals(str(it_is_draw), text(gameStatus_textView))
        assertEquals(listOf("Player", "Bob").map { "$it:${str(not_finished)}:0" }, results())

        rooms.document(id).update(mapOf("player2RequestRematch" to true))
        TestApp.settle(1500)
        assertEquals(str(requested_rematch, "Bob"), ShadowToast.getTextOfLatestToast())
        // Bob asking alone only shows a toast; the room stays over and not playing.
        assertEquals(listOf(true, false), listOf(doc(id)["isGameOver"], doc(id)["isPlaying"]))
        click(rematch_button)
        TestApp.settle(1500)
        // Once the player also asks, a second game starts: nrOfGames goes to 2, isPlaying turns
        // true, the completion time is cleared and the timer shows again.
        assertEquals(listOf(2L, true, null), listOf(doc(id)["nrOfGames"], doc(id)["isPlaying"], doc(id)["player1CompletedTime"]))
        assertEquals(View.VISIBLE, v(rTimerView).visibility)
    }
}
