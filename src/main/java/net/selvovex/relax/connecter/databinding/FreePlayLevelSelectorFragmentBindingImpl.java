package net.selvovex.relax.connecter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds the default free-play level selector layout. It holds the landscape one's views but the
 * header, which is then left null, so it binds them the same way.
 */
public class FreePlayLevelSelectorFragmentBindingImpl extends FreePlayLevelSelectorFragmentBindingLandImpl {

    public FreePlayLevelSelectorFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
