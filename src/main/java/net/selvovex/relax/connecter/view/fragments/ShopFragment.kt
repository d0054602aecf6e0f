/*
 * Shows the shop screen for the single premium product, whose id is the string passed to the
 * billing calls. onCreate sets up back handling and a billing bus subscription that lives until
 * onDestroy, so it also covers any view recreation. onViewCreated reads the current purchase state
 * and price from BillingManager once and fills the title and button from them. After a purchase,
 * the bus event closes the screen.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.bus.BillingBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.view.utils.RClickUtils

class ShopFragment : BaseFragment() {

    /**
     * The billing bus subscription, created in onCreate and disposed in onDestroy.
     */
    var billingDisposable: Disposable? = null

    override fun getLayoutRes(): Int = R.layout.shop_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment's lifecycle, so it only handles back presses while the fragment is
        // active. It plays the click sound before leaving.
        requireActivity().onBackPressedDispatcher.addCallback(this){
            MediaDataStore.getInstance().playClickMusic()
            findNavController().navigateUp()
        }

        // observeOn moves the handler to the Android main thread, so the navigation call below
        // runs there whatever thread published the event.
        billingDisposable = RxBus.listen(BillingBus.Billing::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ actions ->
                    try {
                        // Only OnRemovedAds is acted on. Any other Billing event falls through the
                        // when and is ignored.
                        when (actions) {
                            is BillingBus.OnRemovedAds -> {
                                findNavController().navigateUp()
                            }
                        }
                    } catch (ex: Throwable) {
                    }
                }) { _ -> }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Plain inflation with no data binding. The view is passed to BaseFragment through
        // setInflatedView.
        val view = inflater.inflate(getLayoutRes(), container, false)
        setInflatedView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.close_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(50, true)) findNavController().navigateUp()
        }

        view.findViewById<View>(R.id.goPremium_button)?.setOnClickListener {
            // Only starts the purchase. The result comes back later through the billing bus, which
            // closes the screen on OnRemovedAds.
            if (RClickUtils.allowClick(50, true)) BillingManager.getInstance().launchBillingFlow(requireActivity(), "net.selvovex.relax.connecter.premium")
        }

        // Decided once per view. If ads are already removed, the title shows the already-premium
        // text and the support text and button are hidden. These lookups have no null check, so
        // the layout must contain these ids.
        if (BillingManager.getInstance().hasRemoveAds()) {
            view.findViewById<TextView>(R.id.title_textView).text = getString(R.string.shop_title_already_premium)
            view.findViewById<View>(R.id.supportDeveloper_textView).visibility = View.GONE
            view.findViewById<View>(R.id.goPremium_button).visibility = View.GONE
        } else {
            val price = BillingManager.getInstance().getPrice("net.selvovex.relax.connecter.premium")
            // The same price fills the title format and a second line under the button label,
            // giving "<go_premium text>" + newline + price.
            view.findViewById<TextView>(R.id.title_textView).text = getString(R.string.shop_title_price, price)
            (view.findViewById<View>(R.id.goPremium_button)).findViewById<TextView>(R.id.goPremium_textView).text = getString(R.string.go_premium) + "\n" + price
        }

        if (AIManager.getInstance().canPlayWithoutInternet()) view.findViewById<View>(R.id.playWithoutInternet_textView)?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the subscription so a destroyed fragment no longer reacts to billing events.
        billingDisposable?.dispose()?.also { billingDisposable = null }
    }

    companion object
}
