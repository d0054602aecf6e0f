/*
 * Keeps one level tile in sync with a LevelItemObservable and sends taps on it to a
 * FreePlayLevelSelectorViewModel. setObj listens to the observable under local field 0. Each
 * property change it reports reaches onFieldChange, which maps the property to a dirty bit and
 * asks for a rebind. executeBindings snapshots and clears the bits, rereads only the properties
 * whose bits are set, and applies alpha, background resource, top drawable and text. The click
 * listener is made once and attached on a full invalidate, and it reads the current obj and view
 * model at tap time.
 */
package net.selvovex.relax.connecter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.selvovex.relax.connecter.BR;

public class LevelItemBindingImpl extends LevelItemBinding implements net.selvovex.relax.connecter.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no ids table, only tagged views are collected: the root at index 0 and the title at
        // index 1, hence the array size 2.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final net.selvovex.relax.connecter.view.views.SquareFrameLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback4;

    public LevelItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LevelItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the observable obj.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (net.selvovex.relax.connecter.view.views.SquareFrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new net.selvovex.relax.connecter.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 is in every mask executeBindings tests, so a full invalidate rereads
                // and reapplies every property.
                mDirtyFlags = 0x40L;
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
        if (BR.obj == variableId) {
            setObj((net.selvovex.relax.connecter.model.LevelItemObservable) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setObj(@Nullable net.selvovex.relax.connecter.model.LevelItemObservable Obj) {
        // Drops the listener on any previous observable and listens to the new one in slot 0.
        // Passing null leaves nothing observed.
        updateRegistration(0, Obj);
        this.mObj = Obj;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.obj);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel ViewModel) {
        // Bit 0x2 is outside every mask in executeBindings, so a new view model changes no view
        // and matters only when a tap happens.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeObj((net.selvovex.relax.connecter.model.LevelItemObservable) object, fieldId);
        }
        return false;
    }
    /**
     * Bit layout: 0x1 obj replaced or all its properties changed, 0x4 alpha, 0x8 backgroundColor,
     * 0x10 lockedDrawable, 0x20 text. Returning true asks for a rebind, and an unhandled property
     * returns false.
     */
    private boolean onChangeObj(net.selvovex.relax.connecter.model.LevelItemObservable Obj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.lockedDrawable) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.text) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // obj
        net.selvovex.relax.connecter.model.LevelItemObservable obj = mObj;
        // obj.alpha
        float objAlpha = 0f;
        // viewModel
        net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel viewModel = mViewModel;
        // obj.backgroundColor
        int objBackgroundRes = 0;
        // obj.lockedDrawable
        int objLockedDrawable = 0;
        // androidx.core.content.ContextCompat.getDrawable(obj.getLockedDrawable)
        android.graphics.drawable.Drawable objLockedDrawableAndroidxCoreContentContextCompatGetDrawableObjGetLockedDrawable = null;
        // objLockedDrawable == 0
        boolean objLockedDrawableJavaLangInt0 = false;
        // obj.text
        java.lang.String objText = null;

        // 0x7d is the union of every bit that leads to a read. A value left at its default is
        // never applied, because each apply step below tests the same mask as its read.
        if ((dirtyFlags & 0x7dL) != 0) {


            // 0x51 joins obj (0x1), lockedDrawable (0x10) and full invalidate (0x40).
            if ((dirtyFlags & 0x51L) != 0) {
                    if (obj != null) {
                        // read obj.lockedDrawable
                        objLockedDrawable = obj.getLockedDrawable();
                    }


                    // read objLockedDrawable == 0
                    objLockedDrawableJavaLangInt0 = (objLockedDrawable) == (0);
                // A lockedDrawable of 0 means no icon. Only a nonzero id sets 0x80, so a resource
                // is looked up only for a real id.
                if((dirtyFlags & 0x51L) != 0) {
                    if(objLockedDrawableJavaLangInt0) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }
                // 0x49 joins obj, backgroundColor (0x8) and full invalidate.
                if ((dirtyFlags & 0x49L) != 0) {
                        if (obj != null) {
                            // read obj.backgroundColor
                            objBackgroundRes = obj.getBackgroundColor();
                        }
                }
                // 0x45 joins obj, alpha (0x4) and full invalidate.
                if ((dirtyFlags & 0x45L) != 0) {
                        if (obj != null) {
                            // read obj.alpha
                            objAlpha = obj.getAlpha();
                        }
                }
                // 0x61 joins obj, text (0x20) and full invalidate.
                if ((dirtyFlags & 0x61L) != 0) {
                        if (obj != null) {
                            // read obj.text
                            objText = obj.getText();
                        }
                }
        }
        if ((dirtyFlags & 0x80L) != 0) {

            // ContextCompat.getDrawable resolves the id with the root view's context and its
            // theme.
            objLockedDrawableAndroidxCoreContentContextCompatGetDrawableObjGetLockedDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), objLockedDrawable);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // View.setAlpha exists from API level 11, so older platforms skip it.
            if (getBuildSdkInt() >= 11) {
                // With obj null, objAlpha keeps its default 0f and the tile becomes fully
                // transparent.
                mboundView0.setAlpha(objAlpha);
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {

            this.mboundView0.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            // With obj null the resource id stays 0, which clears the background.
            this.mboundView0.setBackgroundResource(objBackgroundRes);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            // Example: lockedDrawable 0 passes null and removes the icon, while a nonzero id
            // passes the drawable loaded under 0x80.
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.titleTextView, ((objLockedDrawableJavaLangInt0) ? (null) : (objLockedDrawableAndroidxCoreContentContextCompatGetDrawableObjGetLockedDrawable)));
        }
        // Example: a text change on obj sets 0x20. That hits 0x7d and 0x61 but misses 0x45, 0x49
        // and 0x51, so only the text is reread and set, and alpha, background and icon stay as
        // they are.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, objText);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // obj
        net.selvovex.relax.connecter.model.LevelItemObservable obj = mObj;
        // viewModel
        net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A null view model makes the tap a no-op. obj is passed as is and may be null.
        if (viewModelJavaLangObjectNull) {




            // obj is read when the tap happens, so a tap right after setObj reports the new item
            // even before the next bind.
            viewModel.onLevelClicked(obj);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
