/*
 * Holds the three arguments of the relax level screen and converts them to and from a Bundle or a
 * SavedStateHandle under the keys columns, levelNumber and showTutorial. Both readers fall back
 * key by key to the constructor's defaults (3 columns, level 1, no tutorial), so a missing key
 * never fails.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class RelaxLevelFragmentArgs(
  val columns: Int = 3,
  val levelNumber: Int = 1,
  val showTutorial: Boolean = false
) : NavArgs {
  /**
   * Writes every key, even at its default, so fromBundle reads back the same values.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("columns", this.columns)
    result.putInt("levelNumber", this.levelNumber)
    result.putBoolean("showTutorial", this.showTutorial)
    return result
  }

  /**
   * Stores all three values under the same keys that fromSavedStateHandle looks up.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("columns", this.columns)
    result.set("levelNumber", this.levelNumber)
    result.set("showTutorial", this.showTutorial)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RelaxLevelFragmentArgs {
      bundle.setClassLoader(RelaxLevelFragmentArgs::class.java.getClassLoader())
      // Each key is read only if present. For example, a bundle holding just levelNumber = 5
      // yields columns 3, levelNumber 5 and showTutorial false.
      val __columns : Int
      if (bundle.containsKey("columns")) {
        __columns = bundle.getInt("columns")
      } else {
        __columns = 3
      }
      val __levelNumber : Int
      if (bundle.containsKey("levelNumber")) {
        __levelNumber = bundle.getInt("levelNumber")
      } else {
        __levelNumber = 1
      }
      val __showTutorial : Boolean
      if (bundle.containsKey("showTutorial")) {
        __showTutorial = bundle.getBoolean("showTutorial")
      } else {
        __showTutorial = false
      }
      return RelaxLevelFragmentArgs(__columns, __levelNumber, __showTutorial)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RelaxLevelFragmentArgs {
      // Unlike fromBundle, a key that is present with a null value is rejected with
      // IllegalArgumentException rather than replaced by the default.
      val __columns : Int?
      if (savedStateHandle.contains("columns")) {
        __columns = savedStateHandle["columns"]
        if (__columns == null) {
          throw IllegalArgumentException("Argument \"columns\" of type integer does not support null values")
        }
      } else {
        __columns = 3
      }
      val __levelNumber : Int?
      if (savedStateHandle.contains("levelNumber")) {
        __levelNumber = savedStateHandle["levelNumber"]
        if (__levelNumber == null) {
          throw IllegalArgumentException("Argument \"levelNumber\" of type integer does not support null values")
        }
      } else {
        __levelNumber = 1
      }
      val __showTutorial : Boolean?
      if (savedStateHandle.contains("showTutorial")) {
        __showTutorial = savedStateHandle["showTutorial"]
        if (__showTutorial == null) {
          throw IllegalArgumentException("Argument \"showTutorial\" of type boolean does not support null values")
        }
      } else {
        __showTutorial = false
      }
      return RelaxLevelFragmentArgs(__columns, __levelNumber, __showTutorial)
    }
  }
}
