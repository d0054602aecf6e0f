/*
 * Holds the multiplayer level screen's arguments (room id, player limit, privacy flag) and
 * converts them to and from a Bundle or a SavedStateHandle under the same three keys. toBundle and
 * toSavedStateHandle write every field. fromBundle and fromSavedStateHandle fall back to the
 * constructor defaults (null, 2, false) for each missing key, so an empty container yields the
 * defaults.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class MultiplayerLevelFragmentArgs(
  public val roomId: String? = null,
  public val maxPlayers: Int = 2,
  public val isPrivate: Boolean = false
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("roomId", this.roomId)
    result.putInt("maxPlayers", this.maxPlayers)
    result.putBoolean("isPrivate", this.isPrivate)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("roomId", this.roomId)
    result.set("maxPlayers", this.maxPlayers)
    result.set("isPrivate", this.isPrivate)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): MultiplayerLevelFragmentArgs {
      // Sets the class loader used to unparcel the bundle's contents before any key is read.
      bundle.setClassLoader(MultiplayerLevelFragmentArgs::class.java.classLoader)
      val __roomId : String?
      if (bundle.containsKey("roomId")) {
        __roomId = bundle.getString("roomId")
      } else {
        __roomId = null
      }
      val __maxPlayers : Int
      if (bundle.containsKey("maxPlayers")) {
        // getInt is called only when the key exists, so an absent key gives 2 rather than getInt's
        // fallback of 0.
        __maxPlayers = bundle.getInt("maxPlayers")
      } else {
        __maxPlayers = 2
      }
      val __isPrivate : Boolean
      if (bundle.containsKey("isPrivate")) {
        __isPrivate = bundle.getBoolean("isPrivate")
      } else {
        __isPrivate = false
      }
      return MultiplayerLevelFragmentArgs(__roomId, __maxPlayers, __isPrivate)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MultiplayerLevelFragmentArgs
        {
      // roomId is nullable, so a stored null and a missing key both end up as null without an
      // error.
      val __roomId : String?
      if (savedStateHandle.contains("roomId")) {
        __roomId = savedStateHandle["roomId"]
      } else {
        __roomId = null
      }
      // This is nullable only to detect a stored null: a key present with a null value throws,
      // while a missing key falls back to 2.
      val __maxPlayers : Int?
      if (savedStateHandle.contains("maxPlayers")) {
        __maxPlayers = savedStateHandle["maxPlayers"]
        if (__maxPlayers == null) {
          throw IllegalArgumentException("Argument \"maxPlayers\" of type integer does not support null values")
        }
      } else {
        __maxPlayers = 2
      }
      val __isPrivate : Boolean?
      if (savedStateHandle.contains("isPrivate")) {
        __isPrivate = savedStateHandle["isPrivate"]
        // The Boolean follows the same rule: a present null throws, and an absent key gives false.
        if (__isPrivate == null) {
          throw IllegalArgumentException("Argument \"isPrivate\" of type boolean does not support null values")
        }
      } else {
        __isPrivate = false
      }
      return MultiplayerLevelFragmentArgs(__roomId, __maxPlayers, __isPrivate)
    }
  }
}
