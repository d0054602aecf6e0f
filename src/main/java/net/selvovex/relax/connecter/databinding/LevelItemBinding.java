/*
 * Declares the typed view holder for the level_item layout: a title text view plus two bindable
 * variables, a LevelItemObservable and a FreePlayLevelSelectorViewModel, whose setters a subclass
 * must supply. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.level_item, and the bind overloads attach to an already inflated view of that layout.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package net.selvovex.relax.connecter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.selvovex.relax.connecter.R;
import net.selvovex.relax.connecter.model.LevelItemObservable;
import net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel;

public abstract class LevelItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleTextView;

    /**
     * Only a subclass setter assigns these. The getters return what was last stored, or null
     * before any call.
     */
    @Bindable
    protected LevelItemObservable mObj;
    @Bindable
    protected FreePlayLevelSelectorViewModel mViewModel;

    /**
     * _localFieldCount tells the parent how many observable slots to reserve for
     * updateRegistration.
     */
    protected LevelItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView titleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleTextView = titleTextView;
    }

    public abstract void setObj(@Nullable LevelItemObservable obj);

    @Nullable
    public LevelItemObservable getObj() {
        return mObj;
    }

    public abstract void setViewModel(@Nullable FreePlayLevelSelectorViewModel viewModel);

    @Nullable
    public FreePlayLevelSelectorViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the caller adds the view
     * itself.
     */
    @NonNull
    public static LevelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LevelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<LevelItemBinding>inflateInternal(inflater, R.layout.level_item, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and attachToRoot false, so the caller must add getRoot() to a view
     * hierarchy.
     */
    @NonNull
    public static LevelItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LevelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<LevelItemBinding>inflateInternal(inflater, R.layout.level_item, null, false, component);
    }
    public static LevelItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LevelItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from R.layout.level_item, the layout id passed
        // here.
        return (LevelItemBinding)bind(component, view, R.layout.level_item);
    }
}
