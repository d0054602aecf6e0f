/*
 * Builds the navigation actions that leave the infinity columns selector. Two of them carry a room
 * id, a column count and an infinity type; the third goes to the shop with no arguments. Callers
 * only see the companion factories, which return the NavDirections interface and keep the private
 * data classes hidden. The navigation controller then reads actionId and arguments from what they
 * return. The argument keys are the same strings that InfinityLevelFragmentArgs.fromBundle reads.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class InfinityColumnsSelectorFragmentDirections private constructor() {
  private data class ActionInfinityColumnsSelectorFragmentToFreePlayLevelSelectorFragment(
    val roomId: String? = null,
    val columns: Int = 3,
    val infinityType: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_infinityColumnsSelectorFragment_to_freePlayLevelSelectorFragment

    /**
     * A fresh Bundle is built on every read, so a caller can change it without touching this
     * object; roomId is stored even when it is null.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("roomId", this.roomId)
        result.putInt("columns", this.columns)
        result.putString("infinityType", this.infinityType)
        return result
      }
  }

  private data class ActionInfinityColumnsSelectorFragmentToInfinityFragment(
    val roomId: String? = null,
    val columns: Int = 3,
    val infinityType: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_infinityColumnsSelectorFragment_to_infinityFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("roomId", this.roomId)
        result.putInt("columns", this.columns)
        result.putString("infinityType", this.infinityType)
        return result
      }
  }

  companion object {
    /**
     * With no arguments this yields roomId null, columns 3 and infinityType empty.
     */
    fun actionInfinityColumnsSelectorFragmentToFreePlayLevelSelectorFragment(
      roomId: String? = null,
      columns: Int = 3,
      infinityType: String = ""
    ): NavDirections = ActionInfinityColumnsSelectorFragmentToFreePlayLevelSelectorFragment(roomId, columns, infinityType)

    fun actionInfinityColumnsSelectorFragmentToInfinityFragment(
      roomId: String? = null,
      columns: Int = 3,
      infinityType: String = ""
    ): NavDirections = ActionInfinityColumnsSelectorFragmentToInfinityFragment(roomId, columns, infinityType)

    fun actionInfinityColumnsSelectorFragmentToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_infinityColumnsSelectorFragment_to_shopFragment)
  }
}
