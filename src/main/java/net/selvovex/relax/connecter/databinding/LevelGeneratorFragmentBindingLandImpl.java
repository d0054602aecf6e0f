/*
 * Binds a layout whose root is a ConstraintLayout to a LevelGeneratorViewModel, so a tap on one
 * image view calls onMinusClicked and a tap on the other calls onPlusClicked. The constructor
 * collects seven views with mapBindings and hands six of them to the parent. It then creates two
 * click callbacks numbered 1 and 2 and calls invalidateAll, so the first executeBindings attaches
 * both listeners. Setting the view model only stores it and marks bit 0x1. The click handler reads
 * the field at tap time, so a new view model takes effect without changing any view.
 */
package net.selvovex.relax.connecter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.selvovex.relax.connecter.BR;
import net.selvovex.relax.connecter.R;

public class LevelGeneratorFragmentBindingLandImpl extends LevelGeneratorFragmentBinding implements net.selvovex.relax.connecter.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id rather than by binding tag go to these indices of the bindings array.
        // Indices 0 to 2 hold the tagged root, minus and plus views, which is why mapBindings is
        // given a size of 7.
        sViewsWithIds.put(R.id.gridLayout, 3);
        sViewsWithIds.put(R.id.flexbox_layout, 4);
        sViewsWithIds.put(R.id.controls_layout, 5);
        sViewsWithIds.put(R.id.done_imageView, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    public LevelGeneratorFragmentBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LevelGeneratorFragmentBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (com.google.android.flexbox.FlexboxLayout) bindings[4]
            , (androidx.gridlayout.widget.GridLayout) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // bindings[0] is the root view, kept here because the parent constructor only receives the
        // child views.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags that mapBindings read frees the views' tag slot. setRootTag then
        // records this binding on the root view.
        this.mboundView0.setTag(null);
        this.minusImageView.setTag(null);
        this.plusImageView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new net.selvovex.relax.connecter.generated.callback.OnClickListener(this, 1);
        mCallback2 = new net.selvovex.relax.connecter.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit executeBindings tests, and it makes it set both click
                // listeners.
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
        // Any other id returns false, telling the caller the variable does not belong to this
        // layout.
        if (BR.levelGeneratorViewModel == variableId) {
            setLevelGeneratorViewModel((net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLevelGeneratorViewModel(@Nullable net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel LevelGeneratorViewModel) {
        this.mLevelGeneratorViewModel = LevelGeneratorViewModel;
        synchronized(this) {
            // executeBindings never tests bit 0x1, so this changes no view, but it keeps
            // hasPendingBindings true until the next bind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.levelGeneratorViewModel);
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
            // Taking and zeroing the flags under the lock means a setter that runs during the bind
            // leaves its bit set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // levelGeneratorViewModel
        net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel levelGeneratorViewModel = mLevelGeneratorViewModel;

        if ((dirtyFlags & 0x2L) != 0) {

            this.minusImageView.setOnClickListener(mCallback1);
            this.plusImageView.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // levelGeneratorViewModel
        net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel levelGeneratorViewModel = mLevelGeneratorViewModel;
        // levelGeneratorViewModel != null
        boolean levelGeneratorViewModelJavaLangObjectNull = false;



        // Example: a tap on the plus view arrives with sourceId 2 and calls onPlusClicked on the
        // view model read at that moment.
        switch(sourceId) {
            case 1: {
                // levelGeneratorViewModel != null
                levelGeneratorViewModelJavaLangObjectNull = (levelGeneratorViewModel) != (null);
                if (levelGeneratorViewModelJavaLangObjectNull) {



                    levelGeneratorViewModel.onMinusClicked();
                }
                break;
            }
            case 2: {
                // levelGeneratorViewModel != null
                levelGeneratorViewModelJavaLangObjectNull = (levelGeneratorViewModel) != (null);
                if (levelGeneratorViewModelJavaLangObjectNull) {



                    levelGeneratorViewModel.onPlusClicked();
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
