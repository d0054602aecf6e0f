/*
 * Wraps the skins-to-shop navigation action as NavDirections that carry only the action id and no
 * arguments.
 */
package net.selvovex.relax.connecter.view.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class SkinsFragmentDirections private constructor() {
    companion object {
        fun actionSkinsFragmentToShopFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_skinsFragment_to_shopFragment)
    }
}
