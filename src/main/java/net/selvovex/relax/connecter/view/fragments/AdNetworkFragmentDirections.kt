/*
 * Builds the navigation targets that lead away from the ad network screen. Two routes carry no
 * arguments, while the route to the relax screen packs a column count, a level number and a
 * tutorial flag into a Bundle. Both the class constructor and the argument-carrying data class are
 * private, so callers get every route through the companion factories.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class AdNetworkFragmentDirections private constructor() {
  private data class ActionAdNetworkFragmentToRelaxFragment(
    val columns: Int = 3,
    val levelNumber: Int = 1,
    val showTutorial: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_adNetworkFragment_to_relaxFragment

    /**
     * A new Bundle is built on each read; with the defaults it holds columns 3, levelNumber 1 and
     * showTutorial false under those exact string keys.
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
    fun actionAdNetworkFragmentToAdNetworkOptionsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_adNetworkFragment_to_adNetworkOptionsFragment)

    fun actionAdNetworkFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_adNetworkFragment_to_homeFragment)

    /**
     * The defaults repeat the data class defaults, so a call with no arguments gives 3 columns,
     * level 1 and no tutorial.
     */
    fun actionAdNetworkFragmentToRelaxFragment(
      columns: Int = 3,
      levelNumber: Int = 1,
      showTutorial: Boolean = false
    ): NavDirections = ActionAdNetworkFragmentToRelaxFragment(
        columns, levelNumber, showTutorial)
  }
}
