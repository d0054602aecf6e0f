/*
 * Gives the same kind of navigation targets for the ad options screen: one route home with no
 * arguments, and one route to the relax screen that carries columns, levelNumber and showTutorial
 * in a Bundle. Routes are created only through the companion factories.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class AdNetworkOptionsFragmentDirections private constructor() {
  private data class ActionAdNetworkOptionsFragmentToRelaxFragment(
    val columns: Int = 3,
    val levelNumber: Int = 1,
    val showTutorial: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_adNetworkOptionsFragment_to_relaxFragment

    /**
     * The Bundle keys are the same strings that AdNetworkFragmentDirections uses for its relax
     * route.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("columns", this.columns)
      result.putInt("levelNumber", this.levelNumber)
      result.putBoolean("showTutorial", this.showTutorial)
      return result
    }
  }

  companion object {
    fun actionAdNetworkOptionsFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_adNetworkOptionsFragment_to_homeFragment)

    /**
     * A call with no arguments yields columns 3, levelNumber 1 and showTutorial false.
     */
    fun actionAdNetworkOptionsFragmentToRelaxFragment(
      columns: Int = 3,
      levelNumber: Int = 1,
      showTutorial: Boolean = false
    ): NavDirections = ActionAdNetworkOptionsFragmentToRelaxFragment(
        columns, levelNumber, showTutorial)
  }
}
