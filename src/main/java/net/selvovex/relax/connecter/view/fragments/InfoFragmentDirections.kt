/*
 * Provides the navigation actions that leave the info screen: one to the ad network screen
 * carrying a closable flag, which defaults to false, and one to the shop with no arguments.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class InfoFragmentDirections private constructor() {
  private data class ActionInfoFragmentToAdNetworkFragment(
    val closable: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_infoFragment_to_adNetworkFragment

    /**
     * Builds a new Bundle on each read, holding only the closable flag.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("closable", this.closable)
        return result
      }
  }

  companion object {
    fun actionInfoFragmentToAdNetworkFragment(closable: Boolean = false): NavDirections =
        ActionInfoFragmentToAdNetworkFragment(closable)

    fun actionInfoFragmentToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_infoFragment_to_shopFragment)
  }
}
