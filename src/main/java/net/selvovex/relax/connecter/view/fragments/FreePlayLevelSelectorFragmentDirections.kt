/*
 * Builds the navigation requests out of the level selector: to the relax level screen with
 * columns, levelNumber and showTutorial (defaults 3, 1 and false), to the locked-level screen, and
 * to the shop. Only the first carries arguments, and it packs them into a new Bundle on each read.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class FreePlayLevelSelectorFragmentDirections private constructor() {
  companion object {
    public fun actionFreePlayLevelFragmentToRelaxLevelFragment(
      columns: Int = 3,
      levelNumber: Int = 1,
      showTutorial: Boolean = false
    ): NavDirections =
        ActionFreePlayLevelFragmentToRelaxLevelFragment(columns, levelNumber, showTutorial)

    public fun actionFreePlayLevelFragmentToLevelLockedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_freePlayLevelFragment_to_levelLockedFragment)

    public fun actionFreePlayLevelSelectorToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_freePlayLevelSelector_to_shopFragment)
  }

  /**
   * Being a data class, two requests with equal columns, levelNumber and showTutorial compare
   * equal.
   */
  private data class ActionFreePlayLevelFragmentToRelaxLevelFragment(
    public val columns: Int = 3,
    public val levelNumber: Int = 1,
    public val showTutorial: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_freePlayLevelFragment_to_relaxLevelFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("columns", this.columns)
        result.putInt("levelNumber", this.levelNumber)
        // For example, actionFreePlayLevelFragmentToRelaxLevelFragment(levelNumber = 7) yields
        // columns=3, levelNumber=7 and showTutorial=false.
        result.putBoolean("showTutorial", this.showTutorial)
        return result
      }
  }
}
