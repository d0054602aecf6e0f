/*
 * Shows the free-play level grid for one board size and sends a tapped level either to the locked
 * screen or to the relax level screen. The columns argument arrives through navArgs, becomes the
 * title and is handed to the view model. The view model fills its adapter through levelsLiveData
 * and reports taps through navigatorLiveData. The view model is created in onCreate, before
 * onCreateView binds it, so the binding always gets a model. System back and the on-screen arrow
 * both navigate up.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.adapter.LevelsItemDecoration
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.databinding.FreePlayLevelSelectorFragmentBinding
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RMetrics
import net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel

class FreePlayLevelSelectorFragment : BaseFragment() {

  private lateinit var viewModel: FreePlayLevelSelectorViewModel
  private val args: FreePlayLevelSelectorFragmentArgs by navArgs()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With this fragment as owner, the callback is active only while the fragment is started and
    // is removed when it is destroyed. It plays the click sound before navigating up, which the
    // on-screen arrow does not.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      MediaDataStore.getInstance().playClickMusic()
      findNavController()?.navigateUp()
    }
    // Scoped to the fragment, so the same instance and its state survive configuration changes and
    // rebuilt views.
    viewModel = ViewModelProvider(this).get(FreePlayLevelSelectorViewModel::class.java)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The cast requires this layout's binding to be FreePlayLevelSelectorFragmentBinding; any
    // other binding throws ClassCastException.
    val binding = DataBindingUtil.inflate<ViewDataBinding>(
        layoutInflater, R.layout.free_play_level_selector_fragment,
        container, false) as FreePlayLevelSelectorFragmentBinding

    binding.model = viewModel

    setInflatedView(binding.root)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)


    // Observe data
    viewModel.levelsLiveData.observe(
        viewLifecycleOwner,
        Observer { viewModel.adapter.setLevels(it) })
    // Observers tied to viewLifecycleOwner are dropped with the view, so a recreated view never
    // gets duplicate handlers. A locked level opens the locked screen unless remove-ads is owned,
    // which bypasses the lock; every other level goes to the level screen.
    viewModel.navigatorLiveData.observe(
        viewLifecycleOwner,
        Observer {
          MediaDataStore.getInstance().playClickMusic()
          if (!it.isUnlocked && !BillingManager.getInstance().hasRemoveAds()) {
            findNavController().navigate(R.id.action_freePlayLevelFragment_to_levelLockedFragment)
          } else {
            // These keys match the ones FreePlayLevelSelectorFragmentDirections uses, but
            // showTutorial is not set. For example, tapping position 4 on a 5-column board sends
            // levelNumber=4 and columns=5.
            val bundle = Bundle().apply {
              putInt("levelNumber", it.position)
              putInt("columns", it.columns)
            }
            findNavController().navigate(R.id.action_freePlayLevelFragment_to_relaxLevelFragment, bundle)
          }
        })

    // UI initialization
    val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
    // The span count is read from the GridLayoutManager the layout assigns; the cast fails if
    // there is none or it is another kind.
    val layoutManager = view.findViewById<RecyclerView>(R.id.recyclerView)
      .layoutManager as GridLayoutManager
    val spanCount = layoutManager.spanCount
    recyclerView.addItemDecoration(LevelsItemDecoration(spanCount, RMetrics.dpToPx(5f), true))

    // For example, columns 4 gives the title "4 x 4", and no argument gives "3 x 3".
    view.findViewById<TextView>(R.id.title_textView).text = "${args.columns} x ${args.columns}"
    // This runs on every view creation, including after rotation, when the view model already
    // holds the value.
    viewModel.setColumns(args.columns)

    AIManager.getInstance().onOtherAction()

    view.findViewById<View>(R.id.back_imageView)?.setOnClickListener {
      // Navigation happens only when RClickUtils.allowClick(50L, true) returns true.
      if (RClickUtils.allowClick(50L, true)) {
        findNavController()?.navigateUp()
      }
    }
  }

  /**
   * Points to the same layout that onCreateView inflates.
   */
  override fun getLayoutRes(): Int = R.layout.free_play_level_selector_fragment


  companion object {

    /**
     * Creates the fragment without an arguments Bundle.
     */
    fun newInstance(): FreePlayLevelSelectorFragment {
      return FreePlayLevelSelectorFragment()
    }
  }
}
