/*
 * Keeps one skin tile in sync with a SkinsObservable and sends taps on it to a SkinsViewModel.
 * setObj listens to the observable under local field 0, and onFieldChange turns lockedDrawable and
 * checkBox changes into dirty bits followed by a rebind. executeBindings snapshots and clears the
 * bits, then rereads only the affected resource ids. It turns a nonzero id into a drawable and a
 * zero id into no image, and sets the lock and checkbox images. The click listener on the square
 * root is made once, attached on a full invalidate, and reads the current obj and view model when
 * tapped.
 */
package net.selvovex.relax.connecter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.selvovex.relax.connecter.BR;
import net.selvovex.relax.connecter.R;

public class SkinItemBindingImpl extends SkinItemBinding implements net.selvovex.relax.connecter.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The background image has no binding tag, so it is found by id and placed at index 3. The
        // tagged root, lock and checkbox views take indices 0 to 2, giving mapBindings a size of
        // 4.
        sViewsWithIds.put(R.id.background_image, 3);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback3;

    public SkinItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SkinItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot count 1 is for obj. The background image is handed to the parent but not bound to
        // any value.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (net.selvovex.relax.connecter.view.views.SquareFrameLayout) bindings[0]
            );
        this.checkboxImageView.setTag(null);
        this.lockImage.setTag(null);
        // The root squareLayout is bindings[0], so no separate root field is kept.
        this.squareLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new net.selvovex.relax.connecter.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit layout: 0x1 obj, 0x2 view model, 0x4 lockedDrawable, 0x8 checkBox, 0x10 full
                // invalidate. 0x10 lies in every mask executeBindings tests, so the first bind
                // applies everything.
                mDirtyFlags = 0x10L;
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
            setObj((net.selvovex.relax.connecter.model.SkinsObservable) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((net.selvovex.relax.connecter.viewmodel.SkinsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setObj(@Nullable net.selvovex.relax.connecter.model.SkinsObservable Obj) {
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
    public void setViewModel(@Nullable net.selvovex.relax.connecter.viewmodel.SkinsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 is in no mask of executeBindings, so a new view model changes no view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeObj((net.selvovex.relax.connecter.model.SkinsObservable) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for the three handled ids, which asks for a rebind. BR._all maps to 0x1,
     * so both images are rebuilt.
     */
    private boolean onChangeObj(net.selvovex.relax.connecter.model.SkinsObservable Obj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.lockedDrawable) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.checkBox) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
        net.selvovex.relax.connecter.model.SkinsObservable obj = mObj;
        // viewModel
        net.selvovex.relax.connecter.viewmodel.SkinsViewModel viewModel = mViewModel;
        // obj.checkBox
        int objCheckBox = 0;
        // obj.lockedDrawable
        int objLockedDrawable = 0;
        // androidx.core.content.ContextCompat.getDrawable(obj.getLockedDrawable)
        android.graphics.drawable.Drawable objLockedDrawableAndroidxCoreContentContextCompatGetDrawableObjGetLockedDrawable = null;
        // objLockedDrawable == 0
        boolean objLockedDrawableJavaLangInt0 = false;
        // androidx.core.content.ContextCompat.getDrawable(obj.getCheckBox)
        android.graphics.drawable.Drawable objCheckBoxAndroidxCoreContentContextCompatGetDrawableObjGetCheckBox = null;
        // objCheckBox == 0
        boolean objCheckBoxJavaLangInt0 = false;

        // 0x1d joins obj, lockedDrawable, checkBox and full invalidate. 0x15 below drops checkBox,
        // and 0x19 drops lockedDrawable.
        if ((dirtyFlags & 0x1dL) != 0) {


            if ((dirtyFlags & 0x15L) != 0) {
                    if (obj != null) {
                        // read obj.lockedDrawable
                        objLockedDrawable = obj.getLockedDrawable();
                    }


                    // read objLockedDrawable == 0
                    objLockedDrawableJavaLangInt0 = (objLockedDrawable) == (0);
                // Example: lockedDrawable 0 sets 0x100 and the lock image gets null. A nonzero id
                // sets 0x80, the only bit that triggers a lookup, so no resource is fetched for 0.
                if((dirtyFlags & 0x15L) != 0) {
                    if(objLockedDrawableJavaLangInt0) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }
                if ((dirtyFlags & 0x19L) != 0) {
                        if (obj != null) {
                            // read obj.checkBox
                            objCheckBox = obj.getCheckBox();
                        }


                        // read objCheckBox == 0
                        objCheckBoxJavaLangInt0 = (objCheckBox) == (0);
                    // Same rule for the checkbox: 0 sets 0x40 and clears the image, while a
                    // nonzero id sets 0x20 and loads its drawable.
                    if((dirtyFlags & 0x19L) != 0) {
                        if(objCheckBoxJavaLangInt0) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }
                }
        }
        // Drawables are resolved with the root view's context and its theme.
        if ((dirtyFlags & 0x20L) != 0) {

            objCheckBoxAndroidxCoreContentContextCompatGetDrawableObjGetCheckBox = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), objCheckBox);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            objLockedDrawableAndroidxCoreContentContextCompatGetDrawableObjGetLockedDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), objLockedDrawable);
        }

        // With obj null both ids stay 0, so a full bind leaves both images empty.
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkboxImageView, ((objCheckBoxJavaLangInt0) ? (null) : (objCheckBoxAndroidxCoreContentContextCompatGetDrawableObjGetCheckBox)));
        }
        // Example: a checkBox change sets 0x8, which hits 0x1d and 0x19 but not 0x15. Only the
        // checkbox image is reloaded, and the lock image is left untouched.
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.lockImage, ((objLockedDrawableJavaLangInt0) ? (null) : (objLockedDrawableAndroidxCoreContentContextCompatGetDrawableObjGetLockedDrawable)));
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Set only on a full invalidate because mCallback3 never changes. It reads obj and
            // viewModel when clicked.
            this.squareLayout.setOnClickListener(mCallback3);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // obj
        net.selvovex.relax.connecter.model.SkinsObservable obj = mObj;
        // viewModel
        net.selvovex.relax.connecter.viewmodel.SkinsViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A null view model makes the tap a no-op. obj is passed as is and may be null.
        if (viewModelJavaLangObjectNull) {




            // obj is read at tap time, so a tap right after setObj passes the new item even before
            // the next bind.
            viewModel.onSkinClicked(obj);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
