/*
 * Data-binding model for one skin tile. The background comes from the skin's image, and a check
 * mark appears when this skin's id matches the selected skin's id. Changes to position notify
 * bound views.
 */
package net.selvovex.relax.connecter.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import net.selvovex.relax.connecter.BR
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.Skins

class SkinsObservable(
    val skin: Skins,
    val selectedSkin: Skins
) : BaseObservable(){

    var position: Int = 0
        set(value){
            field = value
            notifyPropertyChanged(BR.position)
        }

    @Bindable
    fun getText(): String{
        return position.toString()
    }

    @Bindable
    fun getBackgroundResource(): Int{
        return skin.image
    }

    @Bindable
    fun getLockedDrawable(): Int{
        isUnlocked
        return 0
    }

    @Bindable
    fun getCheckBox(): Int{
        return if(selectedSkin.id == skin.id) R.drawable.ic_check else 0
    }

    /**
     * True when the skin is unlocked by default or the ads-removal purchase is held; it is
     * recomputed on every read.
     */
    val isUnlocked get() = skin.unlockedByDefault || BillingManager.getInstance().hasRemoveAds()
}
