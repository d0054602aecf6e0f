/*
 * Carries the optional "roomId" navigation argument for the rooms list screen and converts it to
 * and from a Bundle or a SavedStateHandle under that key.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MultiplayerListRoomsFragmentArgs(
  val roomId: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("roomId", this.roomId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("roomId", this.roomId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MultiplayerListRoomsFragmentArgs {
      // Points the bundle at this class's class loader before any value is read from it.
      bundle.classLoader = MultiplayerListRoomsFragmentArgs::class.java.classLoader
      val __roomId : String?
      if (bundle.containsKey("roomId")) {
        __roomId = bundle.getString("roomId")
      } else {
        __roomId = null
      }
      return MultiplayerListRoomsFragmentArgs(__roomId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MultiplayerListRoomsFragmentArgs {
      val __roomId : String?
      if (savedStateHandle.contains("roomId")) {
        __roomId = savedStateHandle["roomId"]
      } else {
        __roomId = null
      }
      return MultiplayerListRoomsFragmentArgs(__roomId)
    }
  }
}
