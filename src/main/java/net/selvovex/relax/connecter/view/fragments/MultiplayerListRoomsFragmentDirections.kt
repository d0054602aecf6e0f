/*
 * Builds the navigation action from the room list to the level screen, packing an optional room
 * id, a player count and a privacy flag into its arguments. Callers reach it only through the
 * companion factory, because the class and its constructor are private.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import net.selvovex.relax.connecter.R

class MultiplayerListRoomsFragmentDirections private constructor() {
  private data class ActionMultiplayerListRoomsFragmentToMultiplayerLevelFragment(
    val roomId: String? = null,
    val maxPlayers: Int = 2,
    val isPrivate: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_multiplayerListRoomsFragment_to_multiplayerLevelFragment

    /**
     * A new Bundle is built on each read and always holds all three keys, so a null roomId is
     * stored as a null string rather than left out.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("roomId", this.roomId)
        result.putInt("maxPlayers", this.maxPlayers)
        result.putBoolean("isPrivate", this.isPrivate)
        return result
      }
  }

  companion object {
    fun actionMultiplayerListRoomsFragmentToMultiplayerLevelFragment(
      roomId: String? = null,
      maxPlayers: Int = 2,
      isPrivate: Boolean = false
    ): NavDirections =
        ActionMultiplayerListRoomsFragmentToMultiplayerLevelFragment(roomId, maxPlayers, isPrivate)
  }
}
