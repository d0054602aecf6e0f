/*
 * Carries the single closable flag for AdNetworkFragment. It converts the flag to and from a
 * Bundle or a SavedStateHandle under the key "closable", defaulting to false when the key is
 * absent.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AdNetworkFragmentArgs(
        val closable: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Writing under "closable" matches the key that fromBundle and fromSavedStateHandle read
        // back.
        result.putBoolean("closable", this.closable)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["closable"] = this.closable
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AdNetworkFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = AdNetworkFragmentArgs::class.java.classLoader
            val __closable : Boolean
            if (bundle.containsKey("closable")) {
                __closable = bundle.getBoolean("closable")
            } else {
                __closable = false
            }
            return AdNetworkFragmentArgs(__closable)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AdNetworkFragmentArgs {
            val __closable : Boolean?
            if (savedStateHandle.contains("closable")) {
                __closable = savedStateHandle["closable"]
                // A key that is present with a null value is rejected with
                // IllegalArgumentException rather than treated as false, unlike a missing key.
                if (__closable == null) {
                    throw IllegalArgumentException("Argument \"closable\" of type boolean does " +
                            "not support null values")
                }
            } else {
                __closable = false
            }
            return AdNetworkFragmentArgs(__closable)
        }
    }
}
