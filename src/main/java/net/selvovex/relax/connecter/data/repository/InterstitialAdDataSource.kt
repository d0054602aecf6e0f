/*
 * Supplies a fixed ad unit id to the shared interstitial loading and showing logic.
 */
package net.selvovex.relax.connecter.data.repository

class InterstitialAdDataSource : BaseInterstitialAdDataSource() {
    override fun getAdUnitId(): String = "ca-app-pub-0000000000000000/0000000000"
    companion object : SingletonNoParamsHolder<InterstitialAdDataSource>(::InterstitialAdDataSource)
}
