/*
 * Builds the navigation request from the level generator screen to the infinity screen, packing a
 * room id, a column count and an infinity type into a Bundle under fixed keys. Callers use only
 * the companion factory, and NavController reads the action id and arguments from the private data
 * class it returns.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class LevelGeneratorFragmentDirections private constructor() {
  private data class ActionLevelGeneratorFragmentToInfinityFragment(
    public final val roomId: String? = null,
    public final val columns: Int = 3,
    public final val infinityType: String = ""
  ) : NavDirections {
    public override val actionId: Int
      get() = R.id.action_levelGeneratorFragment_to_infinityFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("roomId", this.roomId)
        result.putInt("columns", this.columns)
        result.putString("infinityType", this.infinityType)
        return result
      }
  }

  public companion object {
    /**
     * The defaults match the data class, so a call with no arguments gives roomId null and columns
     * 3.
     */
    public fun actionLevelGeneratorFragmentToInfinityFragment(
      roomId: String? = null,
      columns: Int = 3,
      infinityType: String = ""
    ): NavDirections = ActionLevelGeneratorFragmentToInfinityFragment(roomId, columns, infinityType)
  }
}
