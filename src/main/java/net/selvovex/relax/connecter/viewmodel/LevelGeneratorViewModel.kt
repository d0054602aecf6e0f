/*
 * Holds the state of a level editor screen: a column count kept between 2 and 9, and whether the
 * grid layout is connected. refreshGridlayoutConnection carries a column count to the grid layout
 * so it rebuilds its connection.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.MutableLiveData
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.viewmodel.base.BaseViewModel

class LevelGeneratorViewModel : BaseViewModel() {

    val refreshGridlayoutConnection = MutableLiveData<Int>()
    val isGridlayoutConnectedLiveData = MutableLiveData(false)
    val columnsLiveData = MutableLiveData(3)
    val navigatorLiveData = MutableLiveData<Int>()


    fun onGridLayoutConnected()
    {
        isGridlayoutConnectedLiveData.postValue(true)
    }

    fun onGridLayoutDisconnected()
    {
        isGridlayoutConnectedLiveData.postValue(false)

    }

    fun onConnectViewClicked()
    {
        //send direct request to gridlayout to connect the view
        refreshGridlayoutConnection.postValue(columnsLiveData.value)
    }

    fun onMinusClicked()
    {
        // A missing value counts as 2, so minus then gives 2. From 3 it gives 2, and from 2 it
        // stays at 2.
        var columns = (columnsLiveData.value ?: 2) - 1
        if(columns < 2)
            columns = 2

        columnsLiveData.postValue(columns)
        refreshGridlayoutConnection.postValue(columns)
    }

    fun onPlusClicked()
    {
        // A missing value counts as 2, so plus gives 3. From 9 the result 10 is held at 9.
        var columns = (columnsLiveData.value ?: 2) +1
        if(columns >= 9)
            columns = 9
        columnsLiveData.postValue(columns)
        refreshGridlayoutConnection.postValue(columns)
    }

    fun onDoneClicked(list: List<ConnectEntity>)
    {
        // Reposts the current count to both LiveData, so observers refresh with the size already
        // shown.
        columnsLiveData.postValue(columnsLiveData.value)

        refreshGridlayoutConnection.postValue(columnsLiveData.value)

    }


}
