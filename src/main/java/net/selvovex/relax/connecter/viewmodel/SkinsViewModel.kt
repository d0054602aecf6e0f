/*
 * Backs the skin picker. It holds the list of skins in LiveData for the screen to observe and
 * binds each adapter row with the theme that was current at creation as the selected skin. Clicks
 * are forwarded through a SingleLiveData as navigation events.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.selvovex.relax.connecter.adapter.SkinsAdapter
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.data.repository.SkinsManager
import net.selvovex.relax.connecter.model.SkinsObservable
import net.selvovex.relax.connecter.view.utils.SingleLiveData

class SkinsViewModel : ViewModel() {

    private var skins: MutableLiveData<Array<Skins>> = MutableLiveData()

    private var _navigatorLiveData: SingleLiveData<SkinsObservable> = SingleLiveData()
    private var selectedSkin : Skins

    val adapter = SkinsAdapter(this)
    private var isPremium : Boolean

    /**
     * Premium status and the selected skin are read once, at construction. Later purchases or
     * theme changes do not show here until a new view model is created.
     */
    init {
        isPremium = BillingManager.getInstance().hasRemoveAds()
        selectedSkin = SkinsManager.getInstance().currentTheme
    }

    fun onSkinClicked(skinObservable: SkinsObservable) {
        _navigatorLiveData.postValue(skinObservable)
    }

    val navigatorLiveData: MutableLiveData<SkinsObservable> get() {
        return _navigatorLiveData
    }

    val skinsLiveData: MutableLiveData<Array<Skins>> get() {
        return skins
    }

    fun bind(skin: Skins, position: Int, holder: SkinsAdapter.SkinsViewHolder) {
        val skinObservable = SkinsObservable(skin, selectedSkin)
        // The displayed position is one-based, so adapter position 0 becomes 1.
        skinObservable.position = position + 1
        holder.bind(skinObservable, this)
    }

    fun refresh() {
        // Publishes every Skins enum value in declaration order. postValue lets refresh be called
        // off the main thread.
        skins.postValue(Skins.values())
    }
}
