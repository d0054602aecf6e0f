/*
 * RecyclerView adapter that shows an array of Skins through one data-binding layout. setSkins
 * stores the array and redraws every row. onBindViewHolder passes each skin, its position and the
 * holder to SkinsViewModel.bind, which hands a SkinsObservable to the holder's bind. That bind
 * sets the binding variables, then draws the skin image and lock icon by hand, using the skin's
 * own theme.
 */
package net.selvovex.relax.connecter.adapter

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import net.selvovex.relax.connecter.BR
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.model.SkinsObservable
import net.selvovex.relax.connecter.viewmodel.SkinsViewModel

class SkinsAdapter(private val viewModel: SkinsViewModel) : RecyclerView.Adapter<SkinsAdapter.SkinsViewHolder>() {
    private var skins: Array<Skins>? = null

    private fun getObjForPosition(position: Int): Skins {
        return skins!![position]
    }

    private fun getLayoutIdForPosition(position: Int): Int {
        return R.layout.skin_item
    }

    override fun getItemCount(): Int {
        // A null array means zero items, so getObjForPosition is reached only after setSkins has
        // supplied a non-null array.
        return if (skins == null) 0 else skins!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinsViewHolder {
        // viewType carries the layout id from getItemViewType.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)
        return SkinsViewHolder(binding!!)
    }

    override fun onBindViewHolder(holder: SkinsViewHolder, position: Int) {
        val obj = getObjForPosition(position)
        viewModel.bind(obj, position, holder)
    }

    override fun getItemViewType(position: Int): Int {
        return getLayoutIdForPosition(position)
    }

    fun setSkins(skins: Array<Skins>?) {
        this.skins = skins
        notifyDataSetChanged()
    }

    inner class SkinsViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(obj: SkinsObservable?, viewModel: SkinsViewModel?) {
            // Generated data binding variable ids for the item and the view model
            binding.setVariable(BR.obj, obj)
            binding.setVariable(BR.viewModel, viewModel)
            binding.executePendingBindings()

            // Wrapping the item context in the skin's themeStyle lets both drawables resolve theme
            // attributes in that skin's theme. obj must be non-null at this point.
            val contextWrapper = ContextThemeWrapper(itemView.context, obj!!.skin.themeStyle)
            val drawable = ResourcesCompat.getDrawable(itemView.context.resources, obj.skin.image, contextWrapper.theme)
            // The skin image is set directly on the view with that id, after the bindings have
            // run.
            binding.root.findViewById<View>(R.id.background_image).setBackground(drawable)

            // Locked skins show ic_skin_locked. Unlocked skins clear the lock background, which
            // also removes a lock left over from a recycled row.
            if (obj.isUnlocked) {
                binding.root.findViewById<View>(R.id.lock_image).setBackground(null)
            } else {
                val drawableLock = ResourcesCompat.getDrawable(itemView.context.resources, R.drawable.ic_skin_locked, contextWrapper.theme)
                binding.root.findViewById<View>(R.id.lock_image).setBackground(drawableLock)
            }
        }

    }
}
