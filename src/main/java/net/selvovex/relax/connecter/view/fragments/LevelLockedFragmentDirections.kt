/*
 * Supplies the one navigation request out of the locked-level screen, to the shop, as an action
 * with no arguments; the private constructor leaves the companion factory as the only entry point.
 */
package net.selvovex.relax.connecter.view.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class LevelLockedFragmentDirections private constructor() {
  public companion object {
    public fun actionLevelLockedFragmentToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_levelLockedFragment_to_shopFragment)
  }
}
