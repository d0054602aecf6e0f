/*
 * Binds the default-orientation skins layout. Its one binding expression sets the list's adapter
 * from the model's adapter. Two dirty bits track that work: one for a new model and one for a full
 * invalidation. setModel or invalidateAll sets a bit and asks for a rebind. executeBindings then
 * takes and clears the bits under the lock and applies the adapter.
 */
package net.selvovex.relax.connecter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.selvovex.relax.connecter.BR;

public class SkinsFragmentBindingImpl extends SkinsFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids take slots 2 and 3 of the bindings array; slots 0 and 1 hold the root and
        // the list, which are found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(net.selvovex.relax.connecter.R.id.back_imageView, 2);
        sViewsWithIds.put(net.selvovex.relax.connecter.R.id.title_textView, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SkinsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the size of the bindings array that mapBindings fills from the view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SkinsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This layout maps no header view, so the header field is given null.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) null
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tags that mapBindings used to find these views, so they are not
        // matched again later.
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Forces the first binding pass, so the list gets an adapter (null until a model is set).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces any pending bits with just the invalidate
                // bit; the 0x3 mask in executeBindings still catches it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((net.selvovex.relax.connecter.viewmodel.SkinsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable net.selvovex.relax.connecter.viewmodel.SkinsViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Only the model bit is added, so a pending invalidate bit is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and reset under the same lock the setters use, so a change made
            // during the pass is kept for the next pass and not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        net.selvovex.relax.connecter.viewmodel.SkinsViewModel model = mModel;
        net.selvovex.relax.connecter.adapter.SkinsAdapter modelAdapter = null;

        // Mask 0x3 covers both bits: a new model or a full invalidation each cause the adapter to
        // be read again.
        if ((dirtyFlags & 0x3L) != 0) {



                if (model != null) {
                    // read model.adapter
                    modelAdapter = model.getAdapter();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null model this sets a null adapter, which empties the list.
            this.recyclerView.setAdapter(modelAdapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
