/*
 * Shows the free-play grid sizes from 3x3 to 8x8 with completed-level counts, then opens the level
 * selector for the chosen size. Tapping a size button stores the size in lastColumnsSelected. The
 * fragment then either navigates at once or, for 7x7 and 8x8 without ad removal, shows the locked
 * dialog and asks for a rewarded ad over RxBus. It navigates only after a rewarded RewardEnd
 * event. The Play Games subscription lasts from onCreate to onDestroy, and the ads subscription
 * lasts from a granted dialog until the first RewardEnd or onDestroy.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.PlayGamesBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.viewmodel.FreePlayColumnsSelectorViewModel
import net.selvovex.relax.connecter.viewmodel.LevelViewModel

class FreePlayColumnsSelectorFragment : BaseFragment(), View.OnClickListener {
	private var viewModel: FreePlayColumnsSelectorViewModel? = null
	private val levelViewModel by viewModels<LevelViewModel>()

	/**
	 * Holds the grid size of the last tapped size button, from 3 to 8, and stays -1 until a button
	 * is tapped. goToLevelSelector reads it even when the ads subscription calls it later, so it
	 * must still hold the size from the tap that started the ad.
	 */
	private var lastColumnsSelected = -1

	private var adsDisposable: Disposable? = null
	private var playGamesDisposable: Disposable? = null

	/**
	 * Holds the pending achievements or leaderboard request. A second tap before sign-in replaces
	 * the first, so only the latest request runs.
	 */
	private var actionAfterLogin: Runnable? = null

	override fun getLayoutRes(): Int {
		return R.layout.free_play_columns_selector_fragment
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Passing this ties the callback to the fragment's lifecycle, so system back is
		// intercepted only while the fragment is active. It plays the click sound, which the
		// on-screen back button does not.
		requireActivity().onBackPressedDispatcher.addCallback(this) {
			MediaDataStore.getInstance().playClickMusic()
			findNavController().navigateUp()
		}

		// Subscribing in onCreate instead of onViewCreated lets one subscription span view
		// recreation, and onDestroy disposes it.
		playGamesDisposable = RxBus.listen(PlayGamesBus.PlayGames::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({
			if (it is PlayGamesBus.SignedInPlayGames) {
				// The pending action runs once.
				actionAfterLogin?.run()
				actionAfterLogin = null
			}
		}) { }
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		viewModel = ViewModelProvider(this).get(FreePlayColumnsSelectorViewModel::class.java)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Each observer writes the completed count over a fixed total; for example, 12 completed
		// 4x4 levels shows "12 / 170". Binding to viewLifecycleOwner removes the observers
		// together with the view.
		levelViewModel.getCompletedLevelsCount(3).observe(viewLifecycleOwner) { integer -> view.findViewById<TextView>(R.id.levels_3x3).setText("$integer / 65") }
		levelViewModel.getCompletedLevelsCount(4).observe(viewLifecycleOwner) { integer -> view.findViewById<TextView>(R.id.levels_4x4).setText("$integer / 170") }
		levelViewModel.getCompletedLevelsCount(5).observe(viewLifecycleOwner) { integer -> view.findViewById<TextView>(R.id.levels_5x5).setText("$integer / 170") }
		levelViewModel.getCompletedLevelsCount(6).observe(viewLifecycleOwner) { integer -> view.findViewById<TextView>(R.id.levels_6x6).setText("$integer / 170") }
		levelViewModel.getCompletedLevelsCount(7).observe(viewLifecycleOwner) { integer -> view.findViewById<TextView>(R.id.levels_7x7).setText("$integer / 170") }
		levelViewModel.getCompletedLevelsCount(8).observe(viewLifecycleOwner) { integer -> view.findViewById<TextView>(R.id.levels_8x8).setText("$integer / 170") }

		view.findViewById<View>(R.id.button_3x3)?.setOnClickListener(this)
		view.findViewById<View>(R.id.button_4x4)?.setOnClickListener(this)
		view.findViewById<View>(R.id.button_5x5)?.setOnClickListener(this)
		view.findViewById<View>(R.id.button_6x6)?.setOnClickListener(this)
		view.findViewById<View>(R.id.button_7x7)?.setOnClickListener(this)
		view.findViewById<View>(R.id.button_8x8)?.setOnClickListener(this)

		// The lock markers are made visible only when ad removal is not owned, and this is checked
		// once per view creation.
		if (!BillingManager.getInstance().hasRemoveAds()) {
			view.findViewById<View>(R.id.locked1)?.visibility = View.VISIBLE
			view.findViewById<View>(R.id.locked2)?.visibility = View.VISIBLE
			view.findViewById<View>(R.id.locked3)?.visibility = View.VISIBLE
			view.findViewById<View>(R.id.locked4)?.visibility = View.VISIBLE
		}

		AIManager.getInstance().onOtherAction()

		view.findViewById<View>(R.id.back_imageView)?.setOnClickListener {
			if (RClickUtils.allowClick(50, true)) {
				findNavController().navigateUp()
			}
		}

		view.findViewById<View>(R.id.achievements_button).setOnClickListener {
			// When signed in, the screen opens directly. Otherwise the request is saved and the
			// Play Games subscription replays it after a SignedInPlayGames event.
			if (MainActivity.getMainActivity()?.isSignedIn() == true) {
				MainActivity.getMainActivity()?.onShowAchievementsRequested()
			} else {
				actionAfterLogin = Runnable { MainActivity.getMainActivity()?.onShowAchievementsRequested() }
				MainActivity.getMainActivity()?.startSignInIntent()
			}
		}
		view.findViewById<View>(R.id.leaderboard_button).setOnClickListener {
			if (MainActivity.getMainActivity()?.isSignedIn() == true) {
				MainActivity.getMainActivity()?.onShowLeaderboardsRequested()
			} else {
				actionAfterLogin = Runnable { MainActivity.getMainActivity()?.onShowLeaderboardsRequested() }
				MainActivity.getMainActivity()?.startSignInIntent()
			}
		}
	}

	override fun onClick(v: View?) {
		// 7x7 and 8x8 need a rewarded ad unless ads were removed
		var needsRewardedAd = false
		when (v?.getId()) {
			R.id.button_3x3 -> {
				lastColumnsSelected = 3
			}
			R.id.button_4x4 -> {
				lastColumnsSelected = 4
			}
			R.id.button_5x5 -> {
				lastColumnsSelected = 5
			}
			R.id.button_6x6 -> {
				lastColumnsSelected = 6
			}
			R.id.button_7x7 -> {
				lastColumnsSelected = 7
				needsRewardedAd = !BillingManager.getInstance().hasRemoveAds()
			}
			R.id.button_8x8 -> {
				lastColumnsSelected = 8
				needsRewardedAd = !BillingManager.getInstance().hasRemoveAds()
			}
		}

		// The click sound plays on every tap, before either the dialog or the navigation.
		MediaDataStore.getInstance().playClickMusic()

		// On this path the fragment does not navigate here. Navigation comes only from the ads
		// subscription when a rewarded RewardEnd arrives, and a declined dialog leaves the screen
		// unchanged.
		if (needsRewardedAd) {
			(activity as MainActivity).showCategoryLockedDialog { wasRewarded ->
				if (wasRewarded) {
					// The listener is registered before the ad starts so its result cannot be
					// missed. Any earlier listener is dropped so one reward navigates only once.
					waitForAdsDisposable()
					RxBus.publish(AdsBus.ShowRewardedAgreed(false, -1, true))
				}
			}
		} else {
			goToLevelSelector()
		}
	}

	/**
	 * Passes the size under the "columns" key, so a 5x5 tap sends columns = 5, and logs the
	 * analytics event before navigating.
	 */
	private fun goToLevelSelector() {
		val bundle = Bundle()
		bundle.putInt("columns", lastColumnsSelected)

		AnalyticsManager.getInstance().pushUpRelaxSelectLevel()
		findNavController().navigate(R.id.action_freePlayColumnsSelectorFragment_to_freePlayLevelSelectorFragment, bundle)
	}

	/**
	 * Disposes both bus subscriptions so no sign-in or ad event can run an action or navigate
	 * after destruction. adsDisposable stays null unless a reward was granted.
	 */
	override fun onDestroy() {
		super.onDestroy()
		if (adsDisposable != null) {
			adsDisposable?.dispose()
		}
		if (playGamesDisposable != null) {
			playGamesDisposable?.dispose()
		}
	}

	private fun waitForAdsDisposable() {
		if (adsDisposable != null) {
			adsDisposable?.dispose()
		}
		// Listens to every Ads event but only acts on a rewarded RewardEnd, using the size stored
		// at tap time. It stops at the first RewardEnd, so later rewarded ads are not taken for it.
		adsDisposable = RxBus.listen(AdsBus.Ads::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({ actions ->
			try {
				if (actions is AdsBus.RewardEnd) {
					// Disposal happens before the reward check, so an unrewarded end also stops
					// the wait and never navigates.
					adsDisposable?.dispose()
					if (actions.wasRewarded) {
						goToLevelSelector()
					}
				}
			} catch (ignored: Throwable) {
			}
		}) { }
	}

	companion object {

		fun newInstance(): FreePlayColumnsSelectorFragment {
			return FreePlayColumnsSelectorFragment()
		}
	}
}
