package net.selvovex.relax.connecter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds the default level-generator layout. It holds the same views, ids and click bindings as the
 * landscape one, so it binds them the same way.
 */
public class LevelGeneratorFragmentBindingImpl extends LevelGeneratorFragmentBindingLandImpl {

    public LevelGeneratorFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
