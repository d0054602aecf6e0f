/*
 * Shows the locked-level screen from level_locked_fragment and lets the user leave it or open the
 * shop. onCreate registers a back-press handler that plays the click sound and pops the back
 * stack. onViewCreated wires the close and shop views, and each tap first passes through
 * RClickUtils.allowClick with the same arguments.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.safeNavigate
import net.selvovex.relax.connecter.viewmodel.LevelViewModel

class LevelLockedFragment : BaseFragment() {

    val levelViewModel : LevelViewModel by viewModels()

    override fun getLayoutRes(): Int {
        return R.layout.level_locked_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this as the owner ties the callback to the fragment's lifecycle, so it only
        // intercepts back presses while the fragment is at least started and is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            MediaDataStore.getInstance().playClickMusic()
            findNavController().navigateUp()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The nullable lookup with ?. means a layout without this view skips the listener instead
        // of crashing.
        view.findViewById<View?>(R.id.close_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(100L, true)) {
                findNavController().navigateUp()
            }
        }

        view.findViewById<View?>(R.id.shop_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100L, true)) {
                findNavController().safeNavigate(
                    R.id.action_levelLockedFragment_to_shopFragment
                )
            }
        }
    }

    fun onSaveInstanceStateLoaded(savedInstanceState: Bundle) {

    }

}
