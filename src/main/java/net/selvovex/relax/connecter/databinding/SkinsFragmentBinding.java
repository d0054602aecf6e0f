/*
 * Declares the typed view binding for the skins screen layout. It exposes the layout's back
 * button, header, title and list views as fields, plus a bindable model. The static inflate and
 * bind methods all resolve to the same layout resource, and each one hands back a concrete
 * subclass. The subclass writes the model's adapter into the list whenever the model changes or
 * the bindings are invalidated.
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

import net.selvovex.relax.connecter.viewmodel.SkinsViewModel;

public abstract class SkinsFragmentBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backImageView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleTextView;

    /**
     * Holds the model last passed to a subclass's setModel; getModel only reads it back and does
     * not trigger a rebind.
     */
    @Bindable
    protected SkinsViewModel mModel;

    /**
     * Subclasses pull these views out of the mapped bindings array for their own layout variant
     * and pass them up, so the public fields are fixed once construction ends.
     */
    protected SkinsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView backImageView, LinearLayout headerLayout, RecyclerView recyclerView,
        TextView titleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backImageView = backImageView;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        this.titleTextView = titleTextView;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a rebind, so the list adapter is
     * refreshed on the next binding pass.
     */
    public abstract void setModel(@Nullable SkinsViewModel model);

    @Nullable
    public SkinsViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static SkinsFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the process-wide default binding component, which may be null when none
        // has been installed.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)
     *     DataBindingUtil.inflate(inflater, R.layout.skins_fragment, root, attachToRoot, component)}
     */
    @NonNull
    @Deprecated
    public static SkinsFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The data binding runtime inflates the layout resource and creates the matching generated
        // subclass, and the result is returned typed as this base class.
        return ViewDataBinding.<SkinsFragmentBinding>inflateInternal(inflater, net.selvovex.relax.connecter.R.layout.skins_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static SkinsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated Use {@link #inflate(LayoutInflater)
     *     DataBindingUtil.inflate(inflater, R.layout.skins_fragment, null, false, component)}
     */
    @NonNull
    @Deprecated
    public static SkinsFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Passing a null parent and false means the inflated root is not attached anywhere and the
        // caller must add it to a hierarchy.
        return ViewDataBinding.<SkinsFragmentBinding>inflateInternal(inflater, net.selvovex.relax.connecter.R.layout.skins_fragment, null, false, component);
    }

    public static SkinsFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated Use {@link #bind(View)
     *     DataBindingUtil.bind(view, component)}
     */
    @Deprecated
    public static SkinsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // Looks up or creates the binding for a view that was already inflated from this layout;
        // the cast assumes the view really came from that layout.
        return (SkinsFragmentBinding)bind(component, view, net.selvovex.relax.connecter.R.layout.skins_fragment);
    }
}
