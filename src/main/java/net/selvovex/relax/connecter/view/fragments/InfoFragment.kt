/*
 * Shows the info screen and wires its buttons. Close and back both navigate up, rate and contact
 * hand the host activity to RUtils, and the ad consent button opens the ad network screen marked
 * closable. Every button click first passes RClickUtils.allowClick and is dropped when that
 * returns false.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RUtils

class InfoFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.info_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as owner keeps this callback active only while the fragment is
        // started and removes it when the fragment is destroyed. Unlike the close button, this
        // path also plays the click sound.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            MediaDataStore.getInstance().playClickMusic()
            findNavController().navigateUp()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // If getInflatedView returns null, no listeners are attached.
        getInflatedView()?.findViewById<View?>(R.id.close_imageView)?.setOnClickListener {
            if (!RClickUtils.allowClick(100, true)) return@setOnClickListener
            findNavController().navigateUp()
        }

        getInflatedView()?.apply {
            findViewById<View?>(R.id.rateUs_button)?.setOnClickListener {
                if (!RClickUtils.allowClick(100, true)) return@setOnClickListener
                RUtils.rateUs(activity)
            }
            findViewById<View?>(R.id.contactDeveloper_button)?.setOnClickListener {
                if (!RClickUtils.allowClick(100, true)) return@setOnClickListener
                RUtils.contactTheDeveloper(activity)
            }
            findViewById<View?>(R.id.reviewAdConsent_button)?.setOnClickListener {
                if (!RClickUtils.allowClick(200, true)) return@setOnClickListener
                val bundle = Bundle()
                // Sets the same closable key that
                // InfoFragmentDirections.actionInfoFragmentToAdNetworkFragment(true) would put.
                bundle.putBoolean("closable", true)
                findNavController().navigate(R.id.action_infoFragment_to_adNetworkFragment, bundle)
            }
            findViewById<TextView>(R.id.version_textView)?.text = "3.1"
        }

    }

}
