/*
 * Groups final billing event classes under the open base Billing; only OnBoughtKeys carries a
 * value.
 */
package net.selvovex.relax.connecter.data.bus

object BillingBus {
    open class Billing
    class OnBoughtKeys(val value: Int) : Billing()
    class OnRemovedAds : Billing()
    class OnUnRemovedAds : Billing()
    class OnItemAlreadyBought : Billing()
}
