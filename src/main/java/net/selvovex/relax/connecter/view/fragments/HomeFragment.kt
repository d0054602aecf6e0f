/*
 * Drives the home menu. Before any setup it may leave at once: it goes to the room list when a
 * deep-link room id is pending and a user is signed in, or to the ad-network screen when privacy
 * has not been accepted. Otherwise it wires each button to analytics events, the click sound and a
 * navigation action, and wires the sound and vibration icons to toggles that write ProfileManager
 * flags. Those flags are shared state between the click handlers and the two refresh methods, so
 * each write is followed by a refresh to keep the icons in step. Most buttons first pass through
 * RClickUtils.allowClick, which ignores taps that come too close together.
 */
package net.selvovex.relax.connecter.view.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.safeNavigate

class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Key under which onSaveInstanceState stores the fixed value 1.
         */
        private const val STATE_TIME = "time"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is kept in inflatedView so the refresh methods can look up their image views
        // later; if it is null they do nothing.
        inflatedView = inflater.inflate(getLayoutRes(), container, false)
        return inflatedView
    }

    override fun getLayoutRes(): Int = R.layout.home_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The room list reads and clears the id to join the room; like the Multiplayer button, only
        // when signed in. The return skips all setup below.
        if (MainActivity.pendingDeepLinkRoomId != null && Firebase.auth.currentUser != null) {
            view.findNavController().safeNavigate(R.id.action_homeFragment_to_multiplayerListRoomsFragment)
            return
        }

        // This check runs before any listener is attached, so returning here leaves the home view
        // with no click handlers; the analytics event is pushed before navigating.
        if (!ProfileManager.isPrivacyAccepted()) {
            AnalyticsManager.getInstance().pushPrivacyShown()
            view.findNavController().safeNavigate(R.id.action_homeFragment_to_adNetworkFragment)
            return
        }
        AIManager.getInstance().onOtherAction()

        (activity as MainActivity?)?.initTenjinIfNull()

        // Free play and infinity mode skip the RClickUtils debounce that the other buttons use.
        // They differ in the flag sent to pushCategoryClicked: true for free play, false for
        // infinity.
        view.findViewById<View>(R.id.freePlay_button)?.setOnClickListener { v ->
            AnalyticsManager.getInstance().pushCategoryClicked(true)
            AnalyticsManager.getInstance().pushUpRelaxPlay()
            MediaDataStore.getInstance().playClickMusic()

            v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_freePlayColumnsSelectorFragment)
        }

        view.findViewById<View>(R.id.infinityMode_button)?.setOnClickListener { v ->
            AnalyticsManager.getInstance().pushCategoryClicked(false)
            AnalyticsManager.getInstance().pushUpInfinity()
            MediaDataStore.getInstance().playClickMusic()

            v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_infinityColumnsSelectorFragment)
        }

        // The analytics event is pushed before the debounce check, so it is recorded even for taps
        // that allowClick rejects.
        view.findViewById<View>(R.id.multiplayer_button)?.setOnClickListener { v ->
            AnalyticsManager.getInstance().pushUpMultiplayer()
            if (RClickUtils.allowClick(50L, true)) {
                // A signed-out user gets a dialog instead of the room list. Only a positive click
                // (true) starts sign-in; false or null both navigate up.
                if (Firebase.auth.currentUser == null) {
                    MainActivity.mainActivity?.showInfoDialog(
                        getString(R.string.not_signed_in),
                        getString(R.string.sign_in_to_play_multiplayer),
                        getString(R.string.sign_in),
                        dismissCallback = { positiveClick ->
                            if (positiveClick == true) {
                                MainActivity.mainActivity?.startSignInIntent()
                            } else {
                                findNavController().navigateUp()
                            }

                        }
                    )

                } else {
                    v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_multiplayerListRoomsFragment)
                }
            }
        }

        view.findViewById<View>(R.id.skins_button)?.setOnClickListener { v ->
            if (RClickUtils.allowClick(50L, true)) {
                AnalyticsManager.getInstance().pushUpThemes()
                v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_skinsFragment)
            }
        }

        // Long presses on the sound icon are consumed here and do nothing.
        view.findViewById<View>(R.id.sound_imageView)?.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        // Each accepted tap advances a four-step cycle: both on, then music only, then effects
        // only, then both off, then back to both on. For example, music on and effects off sets
        // effects on and music off. forcePlay is false only on the step into all-off.
        view.findViewById<View>(R.id.sound_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(200)) {
                val bgMusicEnabled = ProfileManager.isBgMusicEnabled
                val soundFXEnabled = ProfileManager.isSoundEnabled
                if (bgMusicEnabled && soundFXEnabled) {
                    MediaDataStore.getInstance().forcePlay = true
                    ProfileManager.isSoundEnabled = false
                } else if (bgMusicEnabled) {
                    MediaDataStore.getInstance().forcePlay = true
                    ProfileManager.isSoundEnabled = true
                    ProfileManager.isBgMusicEnabled = false
                } else if (soundFXEnabled) {
                    MediaDataStore.getInstance().forcePlay = false
                    ProfileManager.isSoundEnabled = false
                    ProfileManager.isBgMusicEnabled = false
                } else {
                    MediaDataStore.getInstance().forcePlay = true
                    ProfileManager.isSoundEnabled = true
                    ProfileManager.isBgMusicEnabled = true
                }
                // The icon is refreshed after the flags are written so it shows the new state, and
                // the click sound plays only after that.
                refreshSoundImage()
                MediaDataStore.getInstance().playClickMusic()
            }
        }

        view.findViewById<View>(R.id.vibration_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(200)) {
                // The setter is given the negation of the current value, so each accepted tap
                // flips it once.
                ProfileManager.isVibrationEnabled = !ProfileManager.isVibrationEnabled
                refreshVibrationImage()
                MediaDataStore.getInstance().playClickMusic()
            }
        }

        view.findViewById<View>(R.id.shop_imageView)?.setOnClickListener { v ->
            if (RClickUtils.allowClick(50L, true)) {
                v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_shopFragment)
            }
        }

        view.findViewById<View>(R.id.info_imageView)?.setOnClickListener { v ->
            if (RClickUtils.allowClick(50L, true)) {
                v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_infoFragment)
            }
        }

        view.findViewById<View>(R.id.playGames_imageView)?.setOnClickListener { v ->
            if (RClickUtils.allowClick(50L, true)) {
                v?.findNavController()?.safeNavigate(R.id.action_homeFragment_to_playGamesFragment)
            }
        }

        // Sets the icons once from the stored flags, since the listeners above only update them
        // after a tap.
        refreshSoundImage()
        refreshVibrationImage()
    }

    /**
     * Maps the two flags to one of four drawables. For example, music on and effects off gives
     * ic_sound_on_1, and effects on and music off gives ic_sound_on_2.
     */
    private fun refreshSoundImage() {
        val bgMusicEnabled = ProfileManager.isBgMusicEnabled
        val soundFXEnabled = ProfileManager.isSoundEnabled
        val soundResId = if (bgMusicEnabled && soundFXEnabled) {
            R.drawable.ic_sound_on_all
        } else if (soundFXEnabled) {
            R.drawable.ic_sound_on_2
        } else if (bgMusicEnabled) {
            R.drawable.ic_sound_on_1
        } else {
            R.drawable.ic_sound_off
        }
        inflatedView?.findViewById<ImageView>(R.id.sound_imageView)?.let {
            it.setImageResource(0) // Clear before applying the new drawable
            it.setImageResource(soundResId)
            // Setting a white filter and then clearing it leaves the icon untinted.
            it.setColorFilter(Color.WHITE)
            it.clearColorFilter()
        }
    }

    private fun refreshVibrationImage() {
        inflatedView?.findViewById<ImageView>(R.id.vibration_imageView)?.let {
            it.setImageResource(0) // Clear before applying the new drawable
            val vibrationResId = if (ProfileManager.isVibrationEnabled) {
                R.drawable.ic_vibration_on
            } else {
                R.drawable.ic_vibration_off
            }
            it.setImageResource(vibrationResId)
            it.setColorFilter(Color.WHITE)
            it.clearColorFilter()
        }
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    override fun onSkinChanged() {
        super.onSkinChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always writes 1 under STATE_TIME, whatever the screen state.
        outState.putInt(STATE_TIME, 1)
    }

}
