/*
 * Gives the three navigation actions from the relax level screen, to the start, level-locked and
 * shop screens. None carries arguments, so each wraps only its action id.
 */
package net.selvovex.relax.connecter.view.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class RelaxLevelFragmentDirections private constructor() {
  companion object {
    fun actionRelaxLevelFragmentToStartFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_relaxLevelFragment_to_startFragment)

    fun actionRelaxLevelFragmentToLevelLockedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_relaxLevelFragment_to_levelLockedFragment)

    fun actionRelaxLevelFragmentToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_relaxLevelFragment_to_shopFragment)
  }
}
