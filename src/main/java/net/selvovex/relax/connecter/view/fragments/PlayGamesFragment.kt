/*
 * Shows a sign-in or sign-out button for the game service, plus achievement, leaderboard and back
 * buttons, and keeps them in step with sign-in events from RxBus. The subscription opens in
 * onCreate and is disposed in onDestroy, so it outlives view recreation, while the buttons are
 * looked up in onViewCreated. A tap on achievements or leaderboards while signed out stores the
 * request in actionAfterLogin and starts a sign-in, and the next signed-in event runs it. Button
 * refreshes read sign-in state from the host PlayGamesActivity; everything else reads it from
 * MainActivity.mainActivity.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.bus.PlayGamesBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.PlayGamesActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils

class PlayGamesFragment : BaseFragment() {

    /**
     * Held so onDestroy can end the RxBus subscription; it stays null until onCreate runs.
     */
    private var playGamesDisposable: Disposable? = null
    private var signOut_button: View? = null
    private var signInButton: View? = null
    /**
     * Request deferred until the next signed-in event. It holds at most one, so a later tap
     * replaces an earlier one.
     */
    private var actionAfterLogin: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflatedView = inflater.inflate(R.layout.play_games_fragment, container, false)

        return getInflatedView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Events are handled on the main thread because the handler changes view visibility; the
        // second lambda ignores any error.
        playGamesDisposable = RxBus.listen(PlayGamesBus.PlayGames::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ playGames ->
                    if (playGames is PlayGamesBus.SignedInPlayGames) {

                        // The pending action runs once, before the buttons refresh. The sign-in and
                        // sign-out clicks also drop it.
                        if (actionAfterLogin != null) {
                            actionAfterLogin!!.run()
                            actionAfterLogin = null
                        }
                        refreshSignStatus()
                    } else if (playGames is PlayGamesBus.SignedOutPlayGames) {
                        refreshSignStatus()
                    }
                }) { }
    }

    private fun refreshSignStatus() {
        // Requires the host activity to be a PlayGamesActivity, since the cast throws otherwise.
        // The null checks let this run before onViewCreated has found the buttons.
        if ((activity as PlayGamesActivity).isSignedIn()) {
            if (signInButton != null) signInButton!!.visibility = View.GONE
            if (signOut_button != null) signOut_button!!.visibility = View.VISIBLE
        } else {
            if (signInButton != null) signInButton!!.visibility = View.VISIBLE
            if (signOut_button != null) signOut_button!!.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (playGamesDisposable != null) playGamesDisposable!!.dispose()
    }

    /**
     * Returns the same layout that onCreateView inflates.
     */
    override fun getLayoutRes(): Int {
        return R.layout.play_games_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        signOut_button = view.findViewById(R.id.signOut_button)
        signInButton = view.findViewById(R.id.signInButton)

        // After recreation, the saved flag sets the buttons directly instead of asking the
        // activity.
        if (savedInstanceState != null) {

            val isSignedIn = savedInstanceState.getBoolean("is_signed_in", false)
            val hasActionAfterLogin = savedInstanceState.getBoolean("has_action_after_login", false)

            if (isSignedIn) {
                if (signInButton != null) signInButton!!.visibility = View.GONE
                if (signOut_button != null) signOut_button!!.visibility = View.VISIBLE
            } else {
                if (signInButton != null) signInButton!!.visibility = View.VISIBLE
                if (signOut_button != null) signOut_button!!.visibility = View.GONE
            }

            if (hasActionAfterLogin) {
                actionAfterLogin = savedInstanceState.getSerializable("action_after_login") as? Runnable
            }

        } else {
            refreshSignStatus()
        }

        val backButton = view.findViewById<View>(R.id.back_imageView)
        backButton?.setOnClickListener {
            if (RClickUtils.allowClick(50L, true)) {
                findNavController()?.navigateUp()
            }
        }

        signInButton?.setOnClickListener {
            actionAfterLogin = null
            if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.startSignInIntent()
        }

        signOut_button?.setOnClickListener {
            actionAfterLogin = null
            if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.signOut()
        }

        view.findViewById<View>(R.id.achievements_button).setOnClickListener {
            if (MainActivity.mainActivity != null && MainActivity.mainActivity!!.isSignedIn()) {
                if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.onShowAchievementsRequested()
            } else {
                // When signed out, or with no MainActivity, the request is stored, and the
                // onCreate handler runs it once sign-in succeeds.
                actionAfterLogin = Runnable {
                    if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.onShowAchievementsRequested()
                }
                if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.startSignInIntent()
            }
        }
        view.findViewById<View>(R.id.leaderboard_button).setOnClickListener {
            if (MainActivity.mainActivity != null && MainActivity.mainActivity!!.isSignedIn()) {
                if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.onShowLeaderboardsRequested()
            } else {
                // Same deferral as the achievements button; this replaces any pending achievements
                // request.
                actionAfterLogin = Runnable {
                    if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.onShowLeaderboardsRequested()
                }
                if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.startSignInIntent()
            }
        }

        // Each time the view is created while signed out, a sign-in starts at once; with no
        // MainActivity, nothing happens here.
        if (MainActivity.mainActivity == null || !MainActivity.mainActivity!!.isSignedIn()) {
            if (MainActivity.mainActivity != null) MainActivity.mainActivity!!.startSignInIntent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the sign-in state as read now, which is false when MainActivity.mainActivity is
        // null, and whether a request is pending.
        outState.putBoolean("is_signed_in", MainActivity.mainActivity != null && MainActivity.mainActivity!!
                .isSignedIn())
        outState.putBoolean("has_action_after_login", actionAfterLogin != null)
    }
}
