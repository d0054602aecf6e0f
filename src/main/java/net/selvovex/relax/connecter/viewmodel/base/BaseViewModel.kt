package net.selvovex.relax.connecter.viewmodel.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * BaseViewModel
 * — Shared loading, empty-state and toast message LiveData.
 */
open class BaseViewModel : ViewModel() {

    val isLoading = MutableLiveData(false)
    val empty = MutableLiveData(false)
    /**
     * Starts with no value, so observers see nothing until one is posted.
     */
    val toastMessage = MutableLiveData<String?>()
}
