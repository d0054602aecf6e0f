/*
 * Keeps one process-wide MutableLiveData that carries AdsBus.Ads events of any subtype.
 */
package net.selvovex.relax.connecter.data.bus

import androidx.lifecycle.MutableLiveData

class BUS {

    companion object {
        val adsLiveData = MutableLiveData<AdsBus.Ads>()
    }
}
