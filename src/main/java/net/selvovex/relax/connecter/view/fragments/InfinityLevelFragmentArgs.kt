/*
 * Holds the three arguments of the infinity level screen and converts them to and from a Bundle or
 * a SavedStateHandle under the keys roomId, columns and infinityType. Each reader falls back to a
 * default when a key is absent: null, 3 and an empty string. A key that is present but holds null
 * throws IllegalArgumentException for infinityType in both paths, and for columns in the
 * SavedStateHandle path.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InfinityLevelFragmentArgs(
  val roomId: String? = null,
  val columns: Int = 3,
  val infinityType: String = ""
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("roomId", this.roomId)
    result.putInt("columns", this.columns)
    result.putString("infinityType", this.infinityType)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("roomId", this.roomId)
    result.set("columns", this.columns)
    result.set("infinityType", this.infinityType)
    return result
  }

  companion object {
    /**
     * An empty bundle yields (null, 3, ""), and one holding only columns = 5 yields (null, 5, "").
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): InfinityLevelFragmentArgs {
      bundle.setClassLoader(InfinityLevelFragmentArgs::class.java.classLoader)
      val __roomId : String?
      if (bundle.containsKey("roomId")) {
        __roomId = bundle.getString("roomId")
      } else {
        __roomId = null
      }
      val __columns : Int
      if (bundle.containsKey("columns")) {
        // getInt cannot return null, so unlike the SavedStateHandle path there is no null check
        // for columns here.
        __columns = bundle.getInt("columns")
      } else {
        __columns = 3
      }
      val __infinityType : String?
      if (bundle.containsKey("infinityType")) {
        __infinityType = bundle.getString("infinityType")
        if (__infinityType == null) {
          throw IllegalArgumentException("Argument \"infinityType\" is marked as non-null but was passed a null value.")
        }
      } else {
        __infinityType = ""
      }
      return InfinityLevelFragmentArgs(__roomId, __columns, __infinityType)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InfinityLevelFragmentArgs {
      val __roomId : String?
      if (savedStateHandle.contains("roomId")) {
        // A roomId key that is present but mapped to null is accepted and kept as null.
        __roomId = savedStateHandle["roomId"]
      } else {
        __roomId = null
      }
      val __columns : Int?
      if (savedStateHandle.contains("columns")) {
        // A null here means the key exists but was stored as null, which the Int field cannot
        // hold.
        __columns = savedStateHandle["columns"]
        if (__columns == null) {
          throw IllegalArgumentException("Argument \"columns\" of type integer does not support null values")
        }
      } else {
        __columns = 3
      }
      val __infinityType : String?
      if (savedStateHandle.contains("infinityType")) {
        __infinityType = savedStateHandle["infinityType"]
        if (__infinityType == null) {
          throw IllegalArgumentException("Argument \"infinityType\" is marked as non-null but was passed a null value")
        }
      } else {
        __infinityType = ""
      }
      return InfinityLevelFragmentArgs(__roomId, __columns, __infinityType)
    }
  }
}
