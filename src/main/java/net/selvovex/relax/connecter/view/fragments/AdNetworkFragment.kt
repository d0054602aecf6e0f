/*
 * Shows the privacy consent screen; its close control and back handling work only when the
 * navigation argument closable is true. The buttons open the privacy policy page, move to the
 * options screen, or accept. Accepting stores the consent in ProfileManager and reports it to
 * analytics. It then asks MainActivity to refresh its banner and sign in silently, and moves on to
 * RelaxLevelFragment.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RUtils
import net.selvovex.relax.connecter.view.utils.safeNavigate

class AdNetworkFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.ad_network_layout
    }

    private val args: AdNetworkFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle and stays enabled. When closable is
        // false, a back press is consumed and the screen stays open.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (args.closable) {
                MediaDataStore.getInstance().playClickMusic()
                findNavController().navigateUp()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (args.closable)
            view.findViewById<View?>(R.id.close_imageView)?.visibility = View.VISIBLE
        else
            view.findViewById<View?>(R.id.close_imageView)?.visibility = View.GONE

        // The listener is set even when the icon is hidden, since a GONE view receives no clicks.
        // Each button here goes through RClickUtils.allowClick(150L, true) before acting.
        view.findViewById<View?>(R.id.close_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(150L, true)) {
                findNavController().navigateUp()
            }
        }

        view.findViewById<View?>(R.id.privacyPolicy_button)?.setOnClickListener {
            if (RClickUtils.allowClick(150L, true)) {
                RUtils.navigateTo(activity, "https://studio.example/privacy-policy.html")
            }
        }

        view.findViewById<View?>(R.id.options_button)?.setOnClickListener {
            if (RClickUtils.allowClick(150L, true)) {
                findNavController().safeNavigate(R.id.action_adNetworkFragment_to_adNetworkOptionsFragment)
            }
        }

        view.findViewById<View?>(R.id.accept_button)?.setOnClickListener {
            if (RClickUtils.allowClick(150L, true)) {
                ProfileManager.setPrivacyAccepted(true)
                // Consent is stored before the banner refresh and sign-in calls. A null activity
                // skips those two calls.
                AnalyticsManager.getInstance()
                        .pushPrivacyAccepted()
                (activity as MainActivity?)?.refreshBanner()
                (activity as MainActivity?)?.signInSilently()
                findNavController().navigate(R.id.action_adNetworkFragment_to_relaxFragment, RelaxLevelFragment.newArgsInstance(3, 1, true))
            }
        }

    }


}
