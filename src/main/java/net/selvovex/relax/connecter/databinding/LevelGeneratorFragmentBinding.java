/*
 * Data binding base for the level editor screen. It holds the layout's controls, palette and grid
 * views as final fields, plus the levelGeneratorViewModel variable. The static inflate and bind
 * methods turn a level_generator_fragment layout into whichever concrete subclass matches the
 * resource variant. setLevelGeneratorViewModel is left to that subclass.
 */
package net.selvovex.relax.connecter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.flexbox.FlexboxLayout;

import net.selvovex.relax.connecter.R;
import net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel;

/**
 * Shared base for the level_generator_fragment layout variants: the editor grid, the palette, the
 * controls and the levelGeneratorViewModel variable.
 */
public abstract class LevelGeneratorFragmentBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout controlsLayout;
    @NonNull
    public final ImageView doneImageView;
    @NonNull
    public final FlexboxLayout flexboxLayout;
    @NonNull
    public final GridLayout gridLayout;
    @NonNull
    public final ImageView minusImageView;
    @NonNull
    public final ImageView plusImageView;

    /**
     * Null until a model is set through the subclass's setter, so getLevelGeneratorViewModel can
     * return null.
     */
    @Bindable
    protected LevelGeneratorViewModel mLevelGeneratorViewModel;

    /**
     * Subclasses must pass the views in this parameter order. doneImageView, minusImageView and
     * plusImageView share a type, so swapping two of them would compile but wire the wrong images.
     */
    protected LevelGeneratorFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout controlsLayout, ImageView doneImageView, FlexboxLayout flexboxLayout
        , GridLayout gridLayout, ImageView minusImageView, ImageView plusImageView) {
        // _localFieldCount sizes the base class's table of observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.controlsLayout = controlsLayout;
        this.doneImageView = doneImageView;
        this.flexboxLayout = flexboxLayout;
        this.gridLayout = gridLayout;
        this.minusImageView = minusImageView;
        this.plusImageView = plusImageView;
    }

    /**
     * Abstract so that each layout variant decides which of its views react to the model.
     */
    public abstract void setLevelGeneratorViewModel(@Nullable LevelGeneratorViewModel levelGeneratorViewModel);

    @Nullable
    public LevelGeneratorViewModel getLevelGeneratorViewModel() {
        return mLevelGeneratorViewModel;
    }

    @NonNull
    public static LevelGeneratorFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component; the deprecated overload below does
        // the work.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LevelGeneratorFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and returns the binding the mapper registers for the
        // inflated variant; attachToRoot keeps its LayoutInflater meaning.
        return ViewDataBinding.<LevelGeneratorFragmentBinding>inflateInternal(inflater, R.layout.level_generator_fragment, root, attachToRoot, component);
    }
    @NonNull
    public static LevelGeneratorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LevelGeneratorFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent and unattached, so the caller adds the root to a container
        // itself.
        return ViewDataBinding.<LevelGeneratorFragmentBinding>inflateInternal(inflater, R.layout.level_generator_fragment, null, false, component);
    }
    public static LevelGeneratorFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LevelGeneratorFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated level_generator_fragment layout.
        return (LevelGeneratorFragmentBinding)bind(component, view, R.layout.level_generator_fragment);
    }
}
