/*
 * Builds the NavDirections for each navigation action that starts at the home screen. Actions that
 * take no arguments are wrapped in ActionOnlyNavDirections. The three actions that carry arguments
 * use private data classes whose arguments getter builds a new Bundle with fixed key strings on
 * every read. The outer constructor and the data classes are private, so the companion factories
 * are the only way to get these objects.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class HomeFragmentDirections private constructor() {
  /**
   * Defaults are a null roomId, 3 columns and an empty infinityType. The receiving side has to
   * read the same key strings that are written below.
   */
  private data class ActionHomeFragmentToInfinityFragment(
    public val roomId: String? = null,
    public val columns: Int = 3,
    public val infinityType: String = ""
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_infinityFragment

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every access; a null roomId is stored as a null string value
        // under its key.
        val result = Bundle()
        result.putString("roomId", this.roomId)
        result.putInt("columns", this.columns)
        result.putString("infinityType", this.infinityType)
        return result
      }
  }

  /**
   * closable is always written, false when the caller passes nothing.
   */
  private data class ActionHomeFragmentToAdNetworkFragment(
    public val closable: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_adNetworkFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("closable", this.closable)
        return result
      }
  }

  /**
   * HomeFragment navigates to this action by its id alone and does not use this class, so no
   * roomId is passed along on that path.
   */
  private data class ActionHomeFragmentToMultiplayerListRoomsFragment(
    public val roomId: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_multiplayerListRoomsFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("roomId", this.roomId)
        return result
      }
  }

  /**
   * Each factory's defaults match the defaults of the data class it builds.
   */
  public companion object {
    public fun actionHomeFragmentToLevelGeneratorFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_levelGeneratorFragment)

    public fun actionHomeFragmentToInfinityFragment(
      roomId: String? = null,
      columns: Int = 3,
      infinityType: String = ""
    ): NavDirections = ActionHomeFragmentToInfinityFragment(roomId, columns, infinityType)

    public fun actionHomeFragmentToShopFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_shopFragment)

    public fun actionHomeFragmentToFreePlayColumnsSelectorFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_freePlayColumnsSelectorFragment)

    public fun actionHomeFragmentToSkinsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_skinsFragment)

    public fun actionHomeFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_homeFragment)

    public fun actionHomeFragmentToInfinityColumnsSelectorFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_infinityColumnsSelectorFragment)

    public fun actionHomeFragmentToInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_infoFragment)

    public fun actionHomeFragmentToAdNetworkFragment(closable: Boolean = false): NavDirections =
        ActionHomeFragmentToAdNetworkFragment(closable)

    public fun actionHomeFragmentToPlayGamesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_playGamesFragment)

    /**
     * Calling this without an argument gives a direction whose Bundle holds a null roomId.
     */
    public fun actionHomeFragmentToMultiplayerListRoomsFragment(roomId: String? = null): NavDirections
        = ActionHomeFragmentToMultiplayerListRoomsFragment(roomId)
  }
}
