/*
 * Shows the multiplayer rooms supplied by a view model and lets the user join one, create a room
 * with a chosen player count and privacy flag, or go back. On view creation it first checks for a
 * room id left on MainActivity by a deep link; if there is one, it clears it and jumps straight to
 * the level screen without setting up the list. Otherwise it restores the progress, empty-text and
 * list visibility from the saved bundle, then observes waitingLiveData and roomsLiveData to switch
 * between those three states. onSaveInstanceState writes the same keys that onViewCreated reads
 * back, and pause, resume and destroy are passed on to the view model.
 */
package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerPlayersCountSpinnerAdapter
import net.selvovex.relax.connecter.data.repository.multiplayer.MultiplayerRoomEntity
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.viewmodel.MultiplayerListRoomsViewModel

class MultiplayerListRoomsFragment : BaseFragment() {
    private lateinit var viewModel: MultiplayerListRoomsViewModel
    private var adapter: MultiplayerListRoomsAdapter? = null
    private var roomsList_recyclerview: RecyclerView? = null
    private var noRooms_textView: TextView? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model outlives view recreation and configuration
        // changes and is only told to clean up in onDestroy.
        viewModel = ViewModelProvider(this).get(MultiplayerListRoomsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in the base-class field because the progress helpers and onSaveInstanceState look
        // views up through it rather than through a parameter.
        inflatedView = inflater.inflate(R.layout.multiplayer_list_rooms_fragment, container, false)
        return inflatedView
    }

    override fun getLayoutRes(): Int {
        return R.layout.multiplayer_list_rooms_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Handle deep link navigation
        MainActivity.pendingDeepLinkRoomId?.let { roomIdToNavigate ->
            MainActivity.pendingDeepLinkRoomId = null
            // Use bundleOf to pass roomId as argument to the destination fragment
            val args = bundleOf("roomId" to roomIdToNavigate)
            // The pending id is cleared before navigating so that coming back to this screen does
            // not redirect again.
            findNavController().navigate(
                R.id.action_multiplayerListRoomsFragment_to_multiplayerLevelFragment,
                args
            )
            // Returning here skips all view setup, so this view gets no observers, adapter or
            // click listeners.
            return
        }
        
        // Setup views
        noRooms_textView = view.findViewById(R.id.noRooms_textView)
        roomsList_recyclerview = view.findViewById(R.id.roomsList_recyclerview)
        
        // Restore saved state if available
        savedInstanceState?.let { savedState ->
            val wasWaiting = savedState.getBoolean("is_waiting", false)
            val roomsCount = savedState.getInt("rooms_count", 0)
            val selectedPlayerCount = savedState.getInt("selected_player_count", 2)
            val isPrivateRoom = savedState.getBoolean("is_private_room", false)
            val showNoRooms = savedState.getBoolean("show_no_rooms", false)
            val showRoomsList = savedState.getBoolean("show_rooms_list", false)
            val showProgress = savedState.getBoolean("show_progress", false)
            // Falls back to the finding-rooms text when no title was saved, for example when the
            // title view was missing at save time.
            val progressTitle = savedState.getString("progress_title", getString(R.string.finding_available_rooms))
            
            // Restore spinner selection
            val playersSpinner = view.findViewById<AppCompatSpinner>(R.id.players_spinner)
            // Maps a saved player count to its spinner position in the order of spinnerItems ("2",
            // "3", "4"); for example 3 gives position 1, and any other value falls back to the
            // first item.
            playersSpinner?.setSelection(when(selectedPlayerCount) {
                2 -> 0
                3 -> 1
                4 -> 2
                else -> 0
            })
            
            // Restore private room switch
            view.findViewById<SwitchCompat>(R.id.privateRoom_switch)?.isChecked = isPrivateRoom
            
            // Restore loading state
            if (wasWaiting) {
                noRooms_textView?.visibility = View.INVISIBLE
                // The adapter is only assigned further down, so here it is either null, and the
                // call is skipped, or still the one from an earlier view of this fragment.
                adapter?.setRooms(emptyList())
                showProgressBar(progressTitle)
            } else if (showProgress) {
                // Restore progress bar visibility
                showProgressBar(progressTitle)
            } else if (showNoRooms) {
                // Restore "no rooms" state
                hideProgressbar()
                noRooms_textView?.visibility = View.VISIBLE
                roomsList_recyclerview?.visibility = View.INVISIBLE
            } else if (showRoomsList) {
                // Restore rooms list visibility
                hideProgressbar()
                noRooms_textView?.visibility = View.GONE
                roomsList_recyclerview?.visibility = View.VISIBLE
            }
        } ?: run {
            // No saved state, show progress bar initially
            showProgressBar(getString(R.string.finding_available_rooms))
        }
        
        // Observe ViewModel
        viewModel.waitingLiveData.observe(viewLifecycleOwner, Observer { isWaiting ->
            if (isWaiting) {
                // Waiting clears the shown rooms and hides the empty text, so only the progress
                // bar is visible until the next rooms list arrives.
                noRooms_textView?.visibility = View.INVISIBLE
                adapter?.setRooms(emptyList())
                showProgressBar(getString(R.string.finding_available_rooms))
            } else {
                // Only hides the progress bar; the empty text and list visibility are left for the
                // rooms observer to set.
                hideProgressbar()
            }
        })
        
        // LiveData only delivers to observers whose owner is at least started, so the first list
        // arrives after the adapter below has been created.
        viewModel.roomsLiveData.observe(viewLifecycleOwner, Observer { rooms ->
            hideProgressbar()
            
            // An empty list shows the empty text and keeps the list's space with INVISIBLE, while
            // a non-empty list removes the empty text with GONE.
            if (rooms.isEmpty()) {
                noRooms_textView?.visibility = View.VISIBLE
                roomsList_recyclerview?.visibility = View.INVISIBLE
            } else {
                noRooms_textView?.visibility = View.GONE
                roomsList_recyclerview?.visibility = View.VISIBLE
            }

            adapter?.setRooms(rooms)
        })
        
        // Initialize adapter
        adapter = MultiplayerListRoomsAdapter(layoutInflater, object : MultiplayerListRoomsAdapter.OnRoomSelectedListener {
            // Joining passes only the room id under "roomId", through the same action that deep
            // links and room creation use.
            override fun onRoomSelected(room: MultiplayerRoomEntity) {
                val bundle = Bundle()
                bundle.putString("roomId", room.id)
                findNavController().navigate(R.id.action_multiplayerListRoomsFragment_to_multiplayerLevelFragment, bundle)
            }
        })
        roomsList_recyclerview?.layoutManager = LinearLayoutManager(activity)
        roomsList_recyclerview?.adapter = adapter
        
        view.findViewById<View>(R.id.createRoom_layout).setOnClickListener {
            val bundle = Bundle()
            val playersSpinner = view.findViewById<AppCompatSpinner>(R.id.players_spinner)
            // The selected spinner text is parsed as the player limit, so "3" gives 3; with
            // nothing selected it defaults to 2.
            val maxPlayers = playersSpinner?.selectedItem?.toString()?.toInt() ?: 2
            bundle.putInt("maxPlayers", maxPlayers)
            val isPrivate = view.findViewById<SwitchCompat>(R.id.privateRoom_switch)?.isChecked ?: false
            bundle.putBoolean("isPrivate", isPrivate)
            findNavController().navigate(R.id.action_multiplayerListRoomsFragment_to_multiplayerLevelFragment, bundle)
        }
        
        // Setup spinner adapter
        val spinnerItems = listOf("2", "3", "4")
        val spinnerAdapter = MultiplayerPlayersCountSpinnerAdapter(requireActivity(), R.layout.multiplayer_player_count_spinner_item, spinnerItems)
        view.findViewById<AppCompatSpinner>(R.id.players_spinner)?.adapter = spinnerAdapter
        
        // Back button
        view.findViewById<View>(R.id.back_imageView)?.setOnClickListener {
            if (!RClickUtils.allowClick(50, true)) {
                return@setOnClickListener
            }
            findNavController().navigateUp()
        }
        
        // Info button
        view.findViewById<View>(R.id.info_imageView)?.setOnClickListener {
            if (!RClickUtils.allowClick(50, true)) {
                return@setOnClickListener
            }
            showMultiplayerInfoDialog()
        }
        
        // Show info dialog on first time
        if (ProfileManager.isFirstTimeMultiplayer) {
            // Posting defers the dialog until the view is attached; the flag is cleared only after
            // the dialog is actually shown, so if the fragment is gone by then the dialog is
            // offered again next time.
            inflatedView?.post {
                if (isAdded && activity != null) {
                    showMultiplayerInfoDialog()
                    ProfileManager.isFirstTimeMultiplayer = false
                }
            }
        }

        AIManager.getInstance().onOtherAction()
    }
    
    /**
     * Visibility flags are read from the views themselves, so they record what is on screen at
     * save time rather than what the view model holds.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        
        // Save fragment state
        outState.putBoolean("is_waiting", viewModel.waitingLiveData.value ?: false)
        outState.putInt("rooms_count", viewModel.roomsLiveData.value?.size ?: 0)
        outState.putBoolean("show_no_rooms", noRooms_textView?.visibility == View.VISIBLE)
        outState.putBoolean("show_rooms_list", roomsList_recyclerview?.visibility == View.VISIBLE)
        outState.putBoolean("show_progress", inflatedView?.findViewById<View>(R.id.progress_layout)?.visibility == View.VISIBLE)
        outState.putString("progress_title", inflatedView?.findViewById<TextView>(R.id.progresstitle_textView)?.text?.toString())
        
        // Save UI state
        val playersSpinner = inflatedView?.findViewById<AppCompatSpinner>(R.id.players_spinner)
        // Saved as the player count, not the spinner position; onViewCreated converts it back to a
        // position.
        val selectedPlayerCount = playersSpinner?.selectedItem?.toString()?.toInt() ?: 2
        outState.putInt("selected_player_count", selectedPlayerCount)
        val isPrivateRoom = inflatedView?.findViewById<SwitchCompat>(R.id.privateRoom_switch)?.isChecked ?: false
        outState.putBoolean("is_private_room", isPrivateRoom)
    }
    
    private fun showMultiplayerInfoDialog() {
        // If MainActivity.mainActivity is null, nothing is shown.
        MainActivity.mainActivity?.showInfoDialog(
            getString(R.string.info_multiplayer_title),
            getString(R.string.info_multiplayer_description)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        // The empty-rooms text is hidden while the fragment is paused.
        noRooms_textView?.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }
    
    private fun showProgressBar(title: String? = null) {
        inflatedView?.findViewById<View>(R.id.progress_layout)?.visibility = View.VISIBLE
        // Called with no title, this sets the text to null, which leaves the title empty.
        inflatedView?.findViewById<TextView>(R.id.progresstitle_textView)?.text = title
    }
    
    private fun hideProgressbar() {
        inflatedView?.findViewById<View>(R.id.progress_layout)?.visibility = View.GONE
    }
}
