/*
 * Builds the navigation requests that leave the free-play column picker: one carries a board size
 * under the key "columns" (default 3) and leads to the level selector, and the other moves to the
 * shop with no arguments. Callers only see the NavDirections interface, because the data class
 * behind it is private.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class FreePlayColumnsSelectorFragmentDirections private constructor() {
  companion object {
    public fun actionFreePlayColumnsSelectorFragmentToFreePlayLevelSelectorFragment(columns: Int =
        3): NavDirections = ActionFreePlayColumnsSelectorFragmentToFreePlayLevelSelectorFragment(columns)

    public fun actionFreePlayColumnsSelectorToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_freePlayColumnsSelector_to_shopFragment)
  }

  private data class ActionFreePlayColumnsSelectorFragmentToFreePlayLevelSelectorFragment(
    public val columns: Int = 3
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_freePlayColumnsSelectorFragment_to_freePlayLevelSelectorFragment

    /**
     * A new Bundle is built on every read, so changing a returned Bundle never alters this object
     * or later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This key must match the one FreePlayLevelSelectorFragmentArgs.fromBundle reads; if the
        // key is absent there, the selector falls back to 3.
        result.putInt("columns", this.columns)
        return result
      }
  }
}
