/*
 * Exposes the hint count to the UI by passing every read and write straight to the injected
 * ProfileRepo. The view model itself keeps no hint state.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.LiveData
import net.selvovex.relax.connecter.data.repository.ProfileRepo
import net.selvovex.relax.connecter.viewmodel.base.BaseViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProfileViewModel : BaseViewModel(), KoinComponent {
    private val profileRepo : ProfileRepo by inject()

    /**
     * A custom getter, so each access asks the repository again instead of holding one LiveData
     * instance.
     */
    val hintLiveData: LiveData<Int>
        get() = profileRepo.getHintsLiveData()


    fun setHints(hints: Int) = profileRepo.setHints(hints)
    fun addHints(hints: Int) = profileRepo.addHints(hints)
    fun getHints() = profileRepo.getHints()
}
