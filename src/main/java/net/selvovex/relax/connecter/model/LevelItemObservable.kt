/*
 * Data-binding model for one level tile. Its setters change completion, unlock state or position
 * and notify only the bindable properties derived from them, so the bound view re-reads the tile's
 * text, border, lock icon and alpha.
 */
package net.selvovex.relax.connecter.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import net.selvovex.relax.connecter.BR
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.repository.BillingManager

class LevelItemObservable(
    val columns: Int) : BaseObservable(){

    var isCompleted: Boolean = false
    var isUnlocked = false
     private set

    var position: Int = 0
    set(value) {
        field = value
        notifyPropertyChanged(BR.position)
    }

    fun setIsCompleted(isCompleted: Boolean){
        this.isCompleted = isCompleted
        notifyPropertyChanged(BR.backgroundColor)
    }

    @Bindable
    fun getText(): String{
        return position.toString()
    }

    @Bindable
    fun getBackgroundColor(): Int{
        // Position 1 always gets the completed border, even when isCompleted is false.
        return if(isCompleted || position == 1) R.drawable.level_completed_border else R.drawable.level_locked_border
    }

    @Bindable
    fun getLockedDrawable(): Int{
        // Returns 0 instead of the lock drawable when the level is unlocked or completed, or when
        // BillingManager reports that the ads-removal purchase is held.
        return if(isUnlocked || isCompleted || BillingManager.getInstance().hasRemoveAds()) 0 else R.drawable.ic_locked
    }

    @Bindable
    fun getAlpha(): Float{
        return if(isUnlocked || isCompleted || BillingManager.getInstance().hasRemoveAds()) 1f else 1f
    }


    fun setIsUnlocked(isUnlocked: Boolean){
        this.isUnlocked = isUnlocked
        notifyPropertyChanged(BR.lockedDrawable)
        notifyPropertyChanged(BR.alpha)
    }
}
