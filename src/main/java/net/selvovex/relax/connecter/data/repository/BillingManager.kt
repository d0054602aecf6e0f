/*
 * Wraps a single Play Billing client for the premium product. Construction reads the cached flag
 * from preferences and starts the connection. Once setup succeeds, onBillingSetupFinished fills
 * productDetails, which getPrice and launchBillingFlow read, and queries owned purchases. The
 * purchase query and onPurchasesUpdated both pass purchases through onPurchases, which
 * acknowledges a purchased premium if needed. They then call setRemoveAds, which persists the flag
 * and announces a newly gained premium on RxBus.
 */
package net.selvovex.relax.connecter.data.repository

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import java.util.concurrent.ConcurrentHashMap

import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.data.bus.BillingBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.bus.ShowDialogBus
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RSharedPreferences

/**
 * The one-time "premium" (remove-ads) product on the Play Billing library. Premium is set only
 * from a purchase the library reports as purchased, and kept in preferences so hasRemoveAds can
 * answer at once; each purchase query refreshes it. Without a store the client never connects:
 * the app stays unpaid and launchBillingFlow reports billing as unavailable.
 */
class BillingManager private constructor() : PurchasesUpdatedListener, BillingClientStateListener {

    companion object : SingletonNoParamsHolder<BillingManager>(::BillingManager) {
        /**
         * Product id queried at setup and matched against each purchase's product list.
         */
        private const val PREMIUM = "net.selvovex.relax.connecter.premium"
        /**
         * Preference key under which the premium flag is stored between launches.
         */
        private const val HAS_REMOVE_ADS = "has_remove_ads"
    }

    /**
     * Volatile so that a write from a billing callback is seen by later hasRemoveAds calls on any
     * thread.
     */
    @Volatile
    private var removeAds = RSharedPreferences.getInstance().getBoolean(HAS_REMOVE_ADS)

    /**
     * A concurrent map, because the details callback writes it while getPrice and
     * launchBillingFlow may read it.
     */
    private val productDetails = ConcurrentHashMap<String, ProductDetails>()

    /**
     * MainApplication.appContext must be set before the first instance is made, or the !! throws.
     * Pending purchases reach onPurchases with a state other than PURCHASED, so they are ignored
     * until they complete.
     */
    private val billingClient = BillingClient.newBuilder(MainApplication.appContext!!)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        // The result arrives in onBillingSetupFinished. Until then isReady is false and getPrice
        // returns an empty string.
        billingClient.startConnection(this)
    }

    fun hasRemoveAds(): Boolean = removeAds

    /**
     * The store's formatted price, or an empty string while it is unknown.
     */
    fun getPrice(productId: String): String =
        productDetails[productId]?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""

    fun launchBillingFlow(activity: Activity, productId: String) {
        val details = productDetails[productId]
        // The flow starts only when the client is connected and the premium details have arrived;
        // otherwise result stays null.
        val result = if (billingClient.isReady && details != null) {
            val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product)).build())
        } else null
        // A null result also fails this test, because null is not OK. So both a flow that could
        // not start and one the library rejected show the unavailable dialog.
        if (result?.responseCode != BillingClient.BillingResponseCode.OK) {
            RLogger.v("BillingManager: billing unavailable, ${result?.debugMessage}")
            RxBus.publish(ShowDialogBus.ShowBillingUnavailable())
            // Restarts the connection so a later tap may work; a successful setup then reloads the
            // details and purchases.
            if (!billingClient.isReady) billingClient.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        // After a failed setup nothing is queried, so productDetails stays empty and the cached
        // flag is kept.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PREMIUM).setProductType(BillingClient.ProductType.INAPP).build()
        // Each returned entry is stored under its own product id.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { _, list ->
            list.forEach { productDetails[it.productId] = it }
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { queryResult, purchases ->
            if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Passing onPurchases' result lets this query both grant and clear premium. An OK
                // list with no purchased premium sets false, so a cached true becomes false and is
                // saved.
                setRemoveAds(onPurchases(purchases))
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // This path only grants premium. An update without a purchased premium, such as a pending
        // one, leaves the flag unchanged.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null && onPurchases(purchases)) {
            setRemoveAds(true)
        }
    }

    /**
     * True if the list holds a purchased premium; that purchase is acknowledged if it is not yet.
     */
    private fun onPurchases(purchases: List<Purchase>): Boolean {
        // Only the first purchased premium counts; pending purchases are skipped.
        val purchase = purchases.firstOrNull { PREMIUM in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ?: return false
        // The acknowledgement result is only logged. While the purchase stays unacknowledged, each
        // later query tries again.
        if (!purchase.isAcknowledged) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {
                RLogger.v("BillingManager: acknowledged ${it.responseCode}")
            }
        }
        return true
    }

    private fun setRemoveAds(value: Boolean) {
        // Skips an unchanged value, so the preference is not rewritten and premium is not
        // announced twice.
        if (removeAds == value) return
        removeAds = value
        RSharedPreferences.getInstance().setBoolean(HAS_REMOVE_ADS, value)
        // Only a gain is published; losing premium is saved without an event.
        if (value) RxBus.publish(BillingBus.OnRemovedAds())
    }
}
