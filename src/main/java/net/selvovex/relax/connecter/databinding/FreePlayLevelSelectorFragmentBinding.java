/*
 * Data binding base for the free-play level selector. It exposes the layout's views and the model
 * variable, and its static inflate and bind methods produce the concrete binding for
 * free_play_level_selector_fragment. Overloads without a component pass DataBindingUtil's default
 * one. Subclasses implement setModel, which stores mModel and schedules a rebind that sets the
 * list's adapter.
 */
package net.selvovex.relax.connecter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel;

/**
 * Shared base for the free_play_level_selector_fragment layout variants. Each subclass maps its
 * own layout's views into these fields.
 */
public abstract class FreePlayLevelSelectorFragmentBinding extends ViewDataBinding {

    /**
     * Back image, located in the layout by its id.
     */
    @NonNull
    public final ImageView backImageView;

    /**
     * Null in FreePlayLevelSelectorFragmentBindingImpl: only the land layout has header_layout.
     */
    @NonNull
    public final LinearLayout headerLayout;

    /**
     * Located through its binding tag rather than by id. Its adapter comes from model.getAdapter()
     * on each rebind.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Title text, located by id and not bound to any expression.
     */
    @NonNull
    public final TextView titleTextView;

    @Bindable
    protected FreePlayLevelSelectorViewModel mModel;

    /**
     * _localFieldCount is the number of observed fields; the land subclass passes 0 because
     * nothing is observed.
     */
    protected FreePlayLevelSelectorFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView backImageView, LinearLayout headerLayout, RecyclerView recyclerView,
        TextView titleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backImageView = backImageView;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        this.titleTextView = titleTextView;
    }

    /**
     * Binds the list to model.adapter; a null model leaves the list with no adapter.
     */
    public abstract void setModel(@Nullable FreePlayLevelSelectorViewModel model);

    @Nullable
    public FreePlayLevelSelectorViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static FreePlayLevelSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FreePlayLevelSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and asks the DataBinderMapperImpl chain for the
        // binding class that matches the inflated variant, default or land.
        return ViewDataBinding.<FreePlayLevelSelectorFragmentBinding>inflateInternal(inflater, net.selvovex.relax.connecter.R.layout.free_play_level_selector_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static FreePlayLevelSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FreePlayLevelSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent, the root's XML layout params are not applied until the caller adds it to
        // a container.
        return ViewDataBinding.<FreePlayLevelSelectorFragmentBinding>inflateInternal(inflater, net.selvovex.relax.connecter.R.layout.free_play_level_selector_fragment, null, false, component);
    }

    public static FreePlayLevelSelectorFragmentBinding bind(@NonNull View view) {
        // For a view already inflated from this layout, such as one from setContentView.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FreePlayLevelSelectorFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast only holds for a view inflated from free_play_level_selector_fragment.
        return (FreePlayLevelSelectorFragmentBinding)bind(component, view, net.selvovex.relax.connecter.R.layout.free_play_level_selector_fragment);
    }
}
