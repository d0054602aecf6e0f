/*
 * Exposes the two argument-free navigation actions from the infinity level screen, to the start
 * screen and to the shop, as ActionOnlyNavDirections wrapping their action ids.
 */
package net.selvovex.relax.connecter.view.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class InfinityLevelFragmentDirections private constructor() {
  companion object {
    fun actionInfinityLevelFragmentToStartFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_infinityLevelFragment_to_startFragment)

    fun actionInfinityLevelFragmentToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_InfinityLevelFragment_to_shopFragment)
  }
}
