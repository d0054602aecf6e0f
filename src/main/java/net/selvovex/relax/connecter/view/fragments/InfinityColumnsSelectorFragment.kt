/*
 * Lists the three infinity difficulties with their stored high scores and turns a tap into
 * navigation to the infinity screen, passing the chosen type key in a bundle. Hard mode is gated:
 * without the remove-ads purchase, a locked dialog offers a rewarded ad, and only a rewarded
 * RewardEnd on the ads bus opens it. While no difficulty has a score above zero, a rules dialog is
 * shown before any navigation. The achievements and leaderboard buttons start sign-in when needed
 * and park their request in actionAfterLogin, which the Play Games bus subscription runs once
 * sign-in arrives.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.PlayGamesBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.viewmodel.FreePlayColumnsSelectorViewModel
import net.selvovex.relax.connecter.viewmodel.LevelViewModel

class InfinityColumnsSelectorFragment : BaseFragment(), View.OnClickListener {

    private val levelViewModel: LevelViewModel by viewModels()
    private var viewModel: FreePlayColumnsSelectorViewModel? = null
    private var adsDisposable: Disposable? = null
    private var playGamesDisposable: Disposable? = null
    /**
     * Set by the high-score observers once any score is above zero and never reset, so it survives
     * view recreation; _goToInfinity reads it to decide whether the rules dialog comes first.
     */
    private var atLeastOneHighScore: Boolean = false

    override fun getLayoutRes(): Int = R.layout.infinity_columns_selector_fragment

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The callback is bound to this fragment's lifecycle, so a back press plays the click
        // sound and pops one destination only while the fragment is alive.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            MediaDataStore.getInstance().playClickMusic()
            findNavController().navigateUp()
        }

        // Lives from onCreate to onDestroy, not with the view, so a sign-in finishing while the
        // view is gone still runs the pending action. The action runs once and is then cleared.
        playGamesDisposable = RxBus.listen(PlayGamesBus.PlayGames::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           if (it is PlayGamesBus.SignedInPlayGames) {
                               actionAfterLogin?.run()
                               actionAfterLogin = null
                           }
                       }, {})
    }

    companion object {

        fun newInstance(): InfinityColumnsSelectorFragment {
            return InfinityColumnsSelectorFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(FreePlayColumnsSelectorViewModel::class.java)
    }

    /**
     * Holds at most one pending action: a second tap on achievements or leaderboard before sign-in
     * completes replaces the first.
     */
    private var actionAfterLogin: Runnable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each observer is bound to viewLifecycleOwner, so it stops with the view; the key passed
        // here must match the type key later handed to the infinity screen.
        levelViewModel.getHighScore("infinity_easy").observe(viewLifecycleOwner, {
            this.updateHighScore(view.findViewById(R.id.levels_easy), it)
            if (it != null && it > 0f) {
                atLeastOneHighScore = true
            }
        })
        levelViewModel.getHighScore("infinity_medium").observe(viewLifecycleOwner, {
            this.updateHighScore(view.findViewById(R.id.levels_medium), it)
            if (it != null && it > 0f) {
                atLeastOneHighScore = true
            }
        })
        levelViewModel.getHighScore("infinity_hard").observe(viewLifecycleOwner, {
            this.updateHighScore(view.findViewById(R.id.levels_hard), it)
            if (it != null && it > 0f) {
                atLeastOneHighScore = true
            }
        })

        view.findViewById<View>(R.id.button_easy)?.setOnClickListener(this)
        view.findViewById<View>(R.id.button_medium)?.setOnClickListener(this)
        view.findViewById<View>(R.id.button_hard)?.setOnClickListener(this)
        view.findViewById<View>(R.id.back_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(50, true)) {
                findNavController().navigateUp()
            }
        }

        // The lock markers are only ever made visible here, so the purchase state is read once
        // each time the view is created.
        if (!BillingManager.getInstance().hasRemoveAds()) {
            view.findViewById<View>(R.id.locked1)?.visibility = View.VISIBLE
            view.findViewById<View>(R.id.locked2)?.visibility = View.VISIBLE
        }

        view.findViewById<View>(R.id.achievements_button).setOnClickListener {
            // When signed in, the achievements screen opens at once; otherwise the same call is
            // stored and sign-in starts, and the SignedInPlayGames event subscribed in onCreate
            // runs it.
            if (MainActivity.getMainActivity()?.isSignedIn() == true) {
                MainActivity.getMainActivity()?.onShowAchievementsRequested()
            } else {
                actionAfterLogin = Runnable {
                    MainActivity.getMainActivity()?.onShowAchievementsRequested()
                }
                MainActivity.getMainActivity()?.startSignInIntent()
            }
        }
        view.findViewById<View>(R.id.leaderboard_button).setOnClickListener {
            if (MainActivity.getMainActivity()?.isSignedIn() == true) {
                MainActivity.getMainActivity()?.onShowLeaderboardsRequested()
            } else {
                actionAfterLogin = Runnable {
                    MainActivity.getMainActivity()?.onShowLeaderboardsRequested()
                }
                MainActivity.getMainActivity()?.startSignInIntent()
            }
        }
    }

    private fun updateHighScore(textView: TextView, highscore: Float?) {

        // Null and zero both count as no score; a positive score is truncated rather than rounded,
        // e.g. 12.9f shows as "12".
        if (highscore == null || highscore == 0f) {
            textView.text = getString(R.string.no_highscore)
        } else {

            val strHighScore = highscore.toInt().toString()
            textView.text = getString(R.string.highscore, strHighScore)
        }
    }

    override fun onClick(v: View?) {
        MediaDataStore.getInstance().playClickMusic()

        // Easy and medium map straight to their type keys; hard needs the remove-ads purchase or a
        // watched ad.
        val infinityType = when (v?.id) {
            R.id.button_easy -> "infinity_easy"
            R.id.button_medium -> "infinity_medium"
            R.id.button_hard -> {
                if (!BillingManager.getInstance().hasRemoveAds()) {
                    (activity as MainActivity).showCategoryLockedDialog {
                        // The ad listener is subscribed before the request is published, so it is
                        // already listening when that ad's RewardEnd is sent.
                        if (it) {
                            //_____show ads
                            waitForAdsDisposable()
                            RxBus.publish(AdsBus.ShowRewardedAgreed(false, -1, true))
                        }
                    }
                    // Leaves without navigating; hard mode may open later from the ads listener.
                    return
                } else {
                    "infinity_hard"
                }
            }
            else -> ""
        }

        _goToInfinity(infinityType)
    }

    /**
     * With a score above zero on any difficulty it navigates directly; otherwise it shows the
     * rules dialog with an OK button and navigates from that dialog's callback.
     */
    fun _goToInfinity(infinityType: String) {
        if (atLeastOneHighScore) {
            goToInfinity(infinityType)
        } else {
            //________show rules dialog
            (activity as MainActivity).showInfoDialog(
                getString(R.string.infinity_rules_title),
                getString(R.string.infinity_rules_content),
                null,
                0,
                getString(R.string.ok),
                0,
                false
            ) {
                goToInfinity(infinityType)
            }
        }
    }

    /**
     * Started only once "Watch ad" is chosen, and dropped at the first RewardEnd, so later rewarded
     * ads (save me, hints) are not taken for this one. Disposes any earlier listener first, so
     * repeated taps keep only one subscription. Only a rewarded RewardEnd opens hard mode, and it
     * still goes through the rules check in _goToInfinity.
     */
    private fun waitForAdsDisposable() {
        adsDisposable?.dispose()
        adsDisposable = RxBus.listen(AdsBus.Ads::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try {
                        if (it is AdsBus.RewardEnd) {
                            adsDisposable?.dispose()
                            // An ad that ends without a reward still drops the listener, so the
                            // user stays on this screen and must tap hard again to retry.
                            if (it.wasRewarded) _goToInfinity("infinity_hard")
                        }
                    } catch (e: Throwable) {
                    }
                }, {})
    }

    private fun goToInfinity(infinityType: String) {
        val bundle = Bundle()
        bundle.putString("infinityType", infinityType)
        // Inside apply the view is the receiver, so findNavController resolves on the view; when
        // inflatedView is null, for example if a reward arrives after the view is gone, the
        // navigation is skipped.
        inflatedView?.apply {
            findNavController().navigate(R.id.action_infinityColumnsSelectorFragment_to_infinityFragment, bundle)
        }
    }

    /**
     * Both subscriptions outlive the view, so they are released here (the ads one earlier, at its
     * RewardEnd).
     */
    override fun onDestroy() {
        super.onDestroy()
        adsDisposable?.dispose()
        playGamesDisposable?.dispose()
    }
}
