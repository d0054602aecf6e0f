/*
 * Supplies the free-play level ids for a chosen column count and loads each list row's progress
 * from the database as the row is bound. setColumns should be called before bind, because bind
 * builds observables from the current columns. Row clicks are forwarded unchanged through
 * navigatorLiveData.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.adapter.LevelsAdapter
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.model.LevelItemObservable
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.SingleLiveData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FreePlayLevelSelectorViewModel : ViewModel(), KoinComponent {

    private var columns = 0
    private val databaseRepo by inject<DatabaseRepo>()

    val levelsLiveData = MutableLiveData<List<String>>()
    val navigatorLiveData: MutableLiveData<LevelItemObservable> = SingleLiveData<LevelItemObservable>()
    val adapter = LevelsAdapter(this)

    /**
     * Read once when the view model is built. When true, every bound row is shown unlocked
     * whatever its stored progress.
     */
    internal var isUnlockedAllLevels =
        AIManager.getInstance().isUnlockedAllLevels()

    fun setColumns(columns: Int) {
        this.columns = columns
        levelsLiveData.postValue(Levels.getRelaxLevelIds(columns))
    }

    fun onLevelClicked(levelItemModel: LevelItemObservable) {
        navigatorLiveData.postValue(levelItemModel)
    }

    /**
     * position is zero-based, while the observable and any generated record use position + 1. The
     * first row is level 1.
     */
    fun bind(levelId: String, position: Int, holder: LevelsAdapter.GenericViewHolder) {
        val observable = LevelItemObservable(columns)
        observable.position = position + 1
        holder.bind(observable, this)
        // The database lookup runs on the IO dispatcher, and the row's state is then set on the
        // main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            var level = databaseRepo.getLevel(levelId)
            // A missing record is generated and stored, so later binds of the same id read it
            // back.
            if (level == null) {
                level = LevelProgressEntity.generate(levelId, position + 1, columns)
                databaseRepo.addLevel(level!!)
            }
            CoroutineScope(Dispatchers.Main).launch {
                // A null completion flag is shown as not completed.
                observable.setIsCompleted(level!!.isCompleted ?: false)
                observable.setIsUnlocked(
                    if (isUnlockedAllLevels) true else (level?.isUnlocked ?: false)
                )
            }
        }
    }
}
