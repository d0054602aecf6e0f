package net.selvovex.relax.connecter.data.repository.multiplayer

import android.content.Context
import android.widget.ArrayAdapter

import androidx.annotation.LayoutRes

/**
 * Shows the player counts ("2", "3", "4") with one layout, whose root is a TextView, for both the
 * spinner and its drop-down. getItem returns the String itself.
 */
class MultiplayerPlayersCountSpinnerAdapter(context: Context, @LayoutRes resource: Int, items: List<String>) :
    ArrayAdapter<String>(context, resource, items)
