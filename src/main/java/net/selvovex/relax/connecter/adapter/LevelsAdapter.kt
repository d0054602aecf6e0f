/*
 * RecyclerView adapter that shows a list of level strings, all inflated from one data-binding
 * layout. setLevels stores the list and redraws every row. onBindViewHolder passes each string,
 * its position and the holder to FreePlayLevelSelectorViewModel.bind. The holder's bind then sets
 * the item and view model binding variables and applies them at once.
 */
package net.selvovex.relax.connecter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import net.selvovex.relax.connecter.BR
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.model.LevelItemObservable
import net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel

class LevelsAdapter(private val viewModel: FreePlayLevelSelectorViewModel) : RecyclerView.Adapter<LevelsAdapter.GenericViewHolder>() {
    private var levels: List<String>? = null

    private fun getObjForPosition(position: Int): String {
        return levels!![position]
    }

    private fun getLayoutIdForPosition(position: Int): Int {
        return R.layout.level_item
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound until setLevels supplies a list.
        return if (levels == null) 0 else levels!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        // viewType is the layout id that getItemViewType returns, so it is passed straight to
        // inflate as the layout to use.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)
        return GenericViewHolder(binding!!)
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val obj = getObjForPosition(position)
        viewModel.bind(obj, position, holder)
    }

    override fun getItemViewType(position: Int): Int {
        return getLayoutIdForPosition(position)
    }

    fun setLevels(levels: List<String>?) {
        this.levels = levels
        notifyDataSetChanged()
    }

    inner class GenericViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(obj: LevelItemObservable?, viewModel: FreePlayLevelSelectorViewModel?) {
            // Generated data binding variable ids for the item and the view model
            binding.setVariable(BR.obj, obj)
            binding.setVariable(BR.viewModel, viewModel)
            // Applies the bindings now rather than on the next frame, so a recycled row shows the
            // new item's values as soon as bind returns.
            binding.executePendingBindings()
        }
    }
}
