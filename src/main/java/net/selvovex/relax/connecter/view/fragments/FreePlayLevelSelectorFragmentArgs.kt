/*
 * Holds the level selector's columns argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "columns". On both read paths a missing key yields the default 3.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FreePlayLevelSelectorFragmentArgs(
  val columns: Int = 3
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("columns", this.columns)
    return result
  }

  /**
   * Uses the same key as toBundle, so each form round-trips through its matching from method.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("columns", this.columns)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FreePlayLevelSelectorFragmentArgs {
      // The class loader is set before any read so the Bundle can unpack its contents.
      bundle.setClassLoader(FreePlayLevelSelectorFragmentArgs::class.java.classLoader)
      val __columns : Int
      if (bundle.containsKey("columns")) {
        // Presence is checked first because getInt returns 0 for a missing key, and the default
        // must be 3.
        __columns = bundle.getInt("columns")
      } else {
        __columns = 3
      }
      return FreePlayLevelSelectorFragmentArgs(__columns)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        FreePlayLevelSelectorFragmentArgs {
      val __columns : Int?
      if (savedStateHandle.contains("columns")) {
        // Unlike the Bundle path, a key that is present but null throws IllegalArgumentException
        // instead of falling back to 3.
        __columns = savedStateHandle["columns"]
        if (__columns == null) {
          throw IllegalArgumentException("Argument \"columns\" of type integer does not support null values")
        }
      } else {
        __columns = 3
      }
      return FreePlayLevelSelectorFragmentArgs(__columns)
    }
  }
}
