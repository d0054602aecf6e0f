/*
 * Lists the available skins in a grid backed by SkinsViewModel. Tapping an unlocked skin records
 * it, applies it and closes the screen. Tapping a locked skin opens a dialog; on agreement the
 * skin is remembered and a rewarded ad is requested over the bus. A subscription made in onCreate
 * waits for the ad's RewardEnd and applies the remembered skin only when the reward was earned.
 * skinToUnlockAfterReward is the state shared between the tap path and the ad-result path.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.adapter.LevelsItemDecoration
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.data.repository.SkinsManager
import net.selvovex.relax.connecter.databinding.SkinsFragmentBinding
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RMetrics
import net.selvovex.relax.connecter.viewmodel.SkinsViewModel

class SkinsFragment : BaseFragment() {

    /**
     * Assigned in onCreate and read in onCreateView for the binding, so onCreate must run first.
     */
    private lateinit var viewModel: SkinsViewModel

    /**
     * Subscription to the ads bus, created in onCreate and disposed in onDestroy.
     */
    private var adsDisposable: Disposable? = null

    /**
     * Set only after the user agrees in the locked-skin dialog. While it is null, a rewarded
     * RewardEnd applies nothing.
     */
    private var skinToUnlockAfterReward: Skins? = null

    override fun getLayoutRes(): Int = R.layout.skins_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireActivity().onBackPressedDispatcher.addCallback(this, false){
            MediaDataStore.getInstance().playClickMusic()
            findNavController().navigateUp()
        }

        // ViewModelProvider(this) scopes the view model to this fragment, so it survives view
        // recreation and configuration changes.
        viewModel = ViewModelProvider(this).get(SkinsViewModel::class.java)

        // Subscribes before any view exists, so an ad result is caught even while the view is
        // being rebuilt.
        waitForAdsDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: SkinsFragmentBinding = DataBindingUtil.inflate(layoutInflater, R.layout.skins_fragment, container, false)
        // Gives the layout's binding expressions access to the view model.
        binding.model = viewModel
        setInflatedView(binding.root)
        return binding.root
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers use viewLifecycleOwner, so they are removed with the view and not
        // duplicated when it is recreated.
        viewModel.skinsLiveData.observe(viewLifecycleOwner) { skins -> viewModel.adapter.setSkins(skins) }
        // Each emission is one skin tap, throttled by RClickUtils before anything happens.
        viewModel.navigatorLiveData.observe(viewLifecycleOwner) { observable ->
            if (RClickUtils.allowClick(50, true)) {
                if (observable.isUnlocked) {
                    AnalyticsManager.getInstance().pushSkinChanged(observable.skin.id)
                    SkinsManager.getInstance().changeTheme(observable.skin)
                    findNavController().navigateUp()
                } else {
                    (activity as MainActivity).showSkinLockedDialog { if (it) {
                        skinToUnlockAfterReward = observable.skin
                        // Requests a rewarded ad over the bus. The outcome arrives as
                        // AdsBus.RewardEnd in waitForAdsDisposable.
                        RxBus.publish(AdsBus.ShowRewardedAgreed(false, -1, true))
                    } }
                }
            }
        }


        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        // The cast requires the RecyclerView's layout manager to be a GridLayoutManager. Its span
        // count is passed to the decoration so the 5dp spacing, converted to pixels, fits the
        // number of columns.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val spanCount: Int = layoutManager.spanCount
        val spacing = RMetrics.dpToPx(5f)
        recyclerView.addItemDecoration(LevelsItemDecoration(spanCount, spacing, true))
        // Called after the observers are attached, so the refreshed skins list reaches the
        // adapter.
        viewModel.refresh()

        view.findViewById<View>(R.id.back_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(50, true)) findNavController()?.navigateUp()
        }
    }

    // Applies the locked skin once the rewarded ad has been watched to the end.
    @Suppress("DEPRECATION")
    private fun waitForAdsDisposable() {
        // Disposes any earlier subscription first, so calling this again leaves only one listener.
        adsDisposable?.dispose()
        adsDisposable = RxBus.listen(AdsBus.Ads::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ actions ->
                    try {
                        when (actions) {
                            is AdsBus.RewardEnd -> {
                                if(actions.wasRewarded)
                                {
                                    skinToUnlockAfterReward?.let { skin ->
                                        getInflatedView()?.post {
                                            AnalyticsManager.getInstance().pushSkinChanged(skin.id)
                                            SkinsManager.getInstance().changeTheme(skin)
                                            findNavController().navigateUp()
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ex: Throwable) {
                    }
                }) { _ -> }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the ads subscription so a destroyed fragment cannot apply a skin or navigate.
        adsDisposable?.dispose()
    }

    companion object {

        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): SkinsFragment = SkinsFragment()
    }
}
