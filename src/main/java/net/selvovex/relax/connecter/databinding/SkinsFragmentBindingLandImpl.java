/*
 * Binds the landscape variant of the skins layout, and the binding logic is the same as the
 * default variant's: the list's adapter comes from the model. This variant also maps the header
 * layout to a view, so the bindings array has one more slot. setModel sets the model dirty bit and
 * invalidateAll sets the invalidation bit. executeBindings takes and clears both bits under the
 * lock, then applies the adapter when either was set.
 */
package net.selvovex.relax.connecter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.selvovex.relax.connecter.BR;

public class SkinsFragmentBindingLandImpl extends SkinsFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The header takes slot 2, so the back button and title move to slots 3 and 4; slots 0 and
        // 1 stay the tagged root and list.
        sViewsWithIds.put(net.selvovex.relax.connecter.R.id.header_layout, 2);
        sViewsWithIds.put(net.selvovex.relax.connecter.R.id.back_imageView, 3);
        sViewsWithIds.put(net.selvovex.relax.connecter.R.id.title_textView, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SkinsFragmentBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots here: root, list, header, back button and title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SkinsFragmentBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Unlike the default variant, the header field is given a real view here.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the tags that let mapBindings locate the root and list, so these views are not
        // matched again later.
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Schedules the first pass so the list adapter is set even before any model arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning overwrites a pending model bit, but either bit alone passes the 0x3
                // test, so the rebind still happens.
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
            // The cast fails with ClassCastException if a non-null value of another type is passed
            // under the model id.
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
            // OR keeps any invalidate bit that is already pending.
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
            // Snapshot and reset together under the lock, so any bit set after this point triggers
            // its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        net.selvovex.relax.connecter.viewmodel.SkinsViewModel model = mModel;
        net.selvovex.relax.connecter.adapter.SkinsAdapter modelAdapter = null;

        // Either bit (model 0x1 or invalidate 0x2) means the adapter must be read again.
        if ((dirtyFlags & 0x3L) != 0) {



                if (model != null) {
                    // read model.adapter
                    modelAdapter = model.getAdapter();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // A null model leaves modelAdapter null, so the list is cleared.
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
