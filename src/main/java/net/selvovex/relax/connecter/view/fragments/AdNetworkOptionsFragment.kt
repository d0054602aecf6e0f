/*
 * Runs the ad-consent screen. The switch is preset from the stored consent, the close button goes
 * back, and the privacy button opens the policy page. Accepting saves the switch state and marks
 * privacy as accepted, then logs that to analytics. It next asks the host activity to refresh its
 * banner and sign in silently, and finally opens the first relax level with the tutorial shown.
 * Both flags are written before the activity calls and the navigation run.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.findNavController
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RUtils

class AdNetworkOptionsFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.ad_network_options_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setting the checked state is posted to the view's message queue, so it runs after
        // onViewCreated returns rather than during it.
        view.findViewById<View>(R.id.ads_switch)
                ?.post {
                    view.findViewById<SwitchCompat>(R.id.ads_switch).isChecked = ProfileManager.isAdConsentAccepted()
                }

        view.findViewById<View>(R.id.close_imageView)
                ?.setOnClickListener {
                    // Each click handler returns early when RClickUtils.allowClick rejects the
                    // click, so a rejected tap does nothing.
                    if (!RClickUtils.allowClick(50L, true)) return@setOnClickListener
                    findNavController().navigateUp()
                }

        view.findViewById<View>(R.id.privacyPolicy_button)
                ?.setOnClickListener {
                    if (!RClickUtils.allowClick(50L, true)) return@setOnClickListener
                    RUtils.navigateTo(activity, "https://developer.example/privacy-policy.html")
                }

        view.findViewById<View>(R.id.accept_button)
                ?.setOnClickListener {
                    if (!RClickUtils.allowClick(50L, true)) return@setOnClickListener

                    // The switch is read at the moment of the tap, so consent reflects the user's
                    // toggle, not the value loaded when the screen opened.
                    ProfileManager.setAdConsentAccepted(view.findViewById<SwitchCompat>(R.id.ads_switch).isChecked)

                    ProfileManager.setPrivacyAccepted(true)
                    AnalyticsManager.getInstance().pushPrivacyAccepted()

                    (activity as MainActivity?)?.refreshBanner()
                    (activity as MainActivity?)?.signInSilently()

                    // Navigation uses the raw action id with arguments from
                    // RelaxLevelFragment.newArgsInstance. It passes showTutorial true, unlike the
                    // false default in the generated directions.
                    findNavController().navigate(
                            R.id.action_adNetworkOptionsFragment_to_relaxFragment,
                            RelaxLevelFragment.newArgsInstance(columns = 3, levelNumber = 1, showTutorial = true))
                }
    }
}
