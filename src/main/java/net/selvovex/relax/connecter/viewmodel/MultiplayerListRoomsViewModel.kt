/*
 * Feeds the room list screen from a multiplayer data source, which receives this ViewModel as its
 * callback at construction. Callbacks post the rooms and clear the waiting flag. onResume sets the
 * flag again before resuming the source, and the screen must forward its pause, resume and destroy
 * events.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerListRoomDataSourceCallback
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerListRoomRepo
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerListRoomsDataSource
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerRoomEntity

class MultiplayerListRoomsViewModel : ViewModel(), MultiplayerListRoomDataSourceCallback {

    private val multiplayerListRoomRepo: MultiplayerListRoomRepo = MultiplayerListRoomsDataSource(this)
    val roomsLiveData = MutableLiveData<MutableList<MultiplayerRoomEntity>>()
    /**
     * Starts true, so a loading state shows until the first callback arrives.
     */
    val waitingLiveData = MutableLiveData<Boolean>(true)

    override fun onRoomsUpdated(list: MutableList<MultiplayerRoomEntity>) {
        waitingLiveData.postValue(false)
        roomsLiveData.postValue(list)
    }

    override fun onNoRoomsAvailable() {
        waitingLiveData.postValue(false)
        // Posts an empty list so observers drop the rooms shown earlier.
        roomsLiveData.postValue(ArrayList())
    }

    fun onDestroy() {
        multiplayerListRoomRepo.onDestroy()
    }

    fun onPause() {
        multiplayerListRoomRepo.onPause()
    }

    fun onResume() {
        waitingLiveData.postValue(true)
        multiplayerListRoomRepo.onResume()
    }

    override fun onError() {
    }
}
