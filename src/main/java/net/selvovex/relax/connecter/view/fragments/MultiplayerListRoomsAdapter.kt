/*
 * Shows a list of multiplayer rooms and reports which one the user taps. setRooms replaces the
 * adapter's own copy of the rooms and redraws every row, and each row shows the creator and an
 * occupied-over-maximum player count. All rows share one click listener, fixed when the holder is
 * created, so the tapped room is found by its adapter position at click time.
 */
package net.selvovex.relax.connecter.view.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerRoomEntity
import net.selvovex.relax.connecter.view.utils.RClickUtils

class MultiplayerListRoomsAdapter(private val layoutInflater: LayoutInflater, private val roomSelectedListener: OnRoomSelectedListener) : RecyclerView.Adapter<MultiplayerListRoomsAdapter.RoomsViewHolder>() {

    class RoomsViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        private val createdBy_textView: TextView = itemView.findViewById(R.id.createdBy_textView)
        private val players_textView: TextView = itemView.findViewById(R.id.players_textView)

        init {
            itemView.findViewById<View>(R.id.joinRoom_layout).setOnClickListener(clickListener)
        }

        fun bindRoom(room: MultiplayerRoomEntity){
            createdBy_textView.text = createdBy_textView.context?.getString(R.string.created_by, room.player1Username)
            // The count and the maximum are joined by a single backslash, so two of four players
            // renders as 2\4 inside the players string.
            players_textView.text = players_textView.context?.getString(R.string.players, "${getAvailablePlayers(room)}\\${room.maxPlayers}")
        }

        private fun getAvailablePlayers(room: MultiplayerRoomEntity): Int{
            // Starts at 2 when slot 2 is filled, else 1, then adds one for each filled slot 3 or
            // 4, even with gaps, and caps at maxPlayers; slots 2 and 4 filled with maxPlayers 2
            // gives 3, capped to 2.
            var players = if (room.player2Uid != null) 2 else 1
            if (room.player3Uid != null) players++
            if (room.player4Uid != null) players++
            return players.coerceAtMost(room.maxPlayers)
        }

    }

    interface OnRoomSelectedListener {
        fun onRoomSelected(room: MultiplayerRoomEntity)
    }

    /**
     * Set on attach and cleared on detach; the click listener reads it to map a tapped view to its
     * adapter position.
     */
    private var recyclerView: RecyclerView? = null
    private val list: MutableList<MultiplayerRoomEntity> = mutableListOf()


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.post {
            recyclerView.postDelayed({
            }, 100)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private val onClickListener = View.OnClickListener { view ->
        if (RClickUtils.allowClick(500)) {
            MediaDataStore.getInstance().playClickMusic()
            // The listener sits on joinRoom_layout, so its parent must be the item root view;
            // otherwise the adapter position cannot be resolved. Until the list is laid out again
            // after setRooms, the position is NO_POSITION and the tap selects nothing.
            val pos = recyclerView!!.getChildAdapterPosition(view.parent as View)
            // getOrNull turns NO_POSITION or an index past the end of the list into no callback
            // instead of an exception.
            list.getOrNull(pos)?.let { roomSelectedListener.onRoomSelected(it) }
        }
    }

    fun setRooms(list: List<MultiplayerRoomEntity>) {
        // The rooms are copied into the adapter's own list, so later changes to the caller's list
        // show only after another setRooms call.
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomsViewHolder {
        val roomItemView = layoutInflater.inflate(R.layout.multiplayer_room_item, parent, false)
        return RoomsViewHolder(roomItemView, onClickListener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RoomsViewHolder, position: Int) {
        holder.bindRoom(list[position])
    }
}
