/*
 * Declares the typed view holder for the skin_item layout: a square root frame holding background,
 * lock and checkbox images, plus two bindable variables, a SkinsObservable and a SkinsViewModel,
 * whose setters a subclass must supply. The static inflate and bind overloads create or attach
 * this holder for R.layout.skin_item. Those without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package net.selvovex.relax.connecter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.selvovex.relax.connecter.R;
import net.selvovex.relax.connecter.model.SkinsObservable;
import net.selvovex.relax.connecter.view.views.SquareFrameLayout;
import net.selvovex.relax.connecter.viewmodel.SkinsViewModel;

public abstract class SkinItemBinding extends ViewDataBinding {
    /**
     * The four view fields are final and set once in the constructor from views found in the
     * inflated layout.
     */
    @NonNull
    public final ImageView backgroundImage;
    @NonNull
    public final ImageView checkboxImageView;
    @NonNull
    public final ImageView lockImage;
    @NonNull
    public final SquareFrameLayout squareLayout;

    /**
     * These stay null until a subclass setter stores a value, and getObj and getViewModel return
     * the stored reference.
     */
    @Bindable
    protected SkinsObservable mObj;
    @Bindable
    protected SkinsViewModel mViewModel;

    protected SkinItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView backgroundImage, ImageView checkboxImageView, ImageView lockImage
        , SquareFrameLayout squareLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundImage = backgroundImage;
        this.checkboxImageView = checkboxImageView;
        this.lockImage = lockImage;
        this.squareLayout = squareLayout;
    }

    public abstract void setObj(@Nullable SkinsObservable obj);

    @Nullable
    public SkinsObservable getObj() {
        return mObj;
    }

    public abstract void setViewModel(@Nullable SkinsViewModel viewModel);

    @Nullable
    public SkinsViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the caller adds the view
     * itself.
     */
    @NonNull
    public static SkinItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SkinItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SkinItemBinding>inflateInternal(inflater, R.layout.skin_item, root, attachToRoot, component);
    }
    /**
     * No parent is used, so the caller must add getRoot() to a view hierarchy.
     */
    @NonNull
    public static SkinItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SkinItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<SkinItemBinding>inflateInternal(inflater, R.layout.skin_item, null, false, component);
    }
    /**
     * Uses the default component, like the parameterless inflate overloads.
     */
    public static SkinItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SkinItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from R.layout.skin_item, the layout id passed
        // here.
        return (SkinItemBinding)bind(component, view, R.layout.skin_item);
    }
}
