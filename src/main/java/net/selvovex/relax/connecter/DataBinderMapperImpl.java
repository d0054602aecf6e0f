/*
 * Resolves data-binding classes for this package's layouts. getDataBinder turns a layout resource
 * id into a local code, then picks the portrait or landscape binding by the view's tag string.
 * getLayoutId maps a tag back to a layout id, and convertBrIdToString maps a bindable property id
 * to its name. Both lookups are static tables filled once at class load, so they must agree with
 * the tags tested in getDataBinder and the constants in BR.
 */
package net.selvovex.relax.connecter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.selvovex.relax.connecter.databinding.FreePlayLevelSelectorFragmentBindingImpl;
import net.selvovex.relax.connecter.databinding.FreePlayLevelSelectorFragmentBindingLandImpl;
import net.selvovex.relax.connecter.databinding.LevelGeneratorFragmentBindingImpl;
import net.selvovex.relax.connecter.databinding.LevelGeneratorFragmentBindingLandImpl;
import net.selvovex.relax.connecter.databinding.LevelItemBindingImpl;
import net.selvovex.relax.connecter.databinding.SkinItemBindingImpl;
import net.selvovex.relax.connecter.databinding.SkinsFragmentBindingImpl;
import net.selvovex.relax.connecter.databinding.SkinsFragmentBindingLandImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for an unregistered key, and
     * getDataBinder treats any code of 0 or less as an unknown layout.
     */
    private static final int LAYOUT_FREEPLAYLEVELSELECTORFRAGMENT = 1;
    private static final int LAYOUT_LEVELGENERATORFRAGMENT = 2;
    private static final int LAYOUT_LEVELITEM = 3;
    private static final int LAYOUT_SKINITEM = 4;
    private static final int LAYOUT_SKINSFRAGMENT = 5;
    /**
     * Keyed by layout resource id and valued by the local codes above; sized for its five entries.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.free_play_level_selector_fragment, LAYOUT_FREEPLAYLEVELSELECTORFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.level_generator_fragment, LAYOUT_LEVELGENERATORFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.level_item, LAYOUT_LEVELITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.skin_item, LAYOUT_SKINITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.skins_fragment, LAYOUT_SKINSFRAGMENT);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // An id that was never registered yields 0, which skips the switch and falls through to
        // return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag names both the layout and its variant folder, so a view without one cannot
            // be matched and fails at once instead of returning null.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_FREEPLAYLEVELSELECTORFRAGMENT:
                    // Layouts with a landscape folder test the layout-land tag before the plain
                    // one; a tag matching neither, such as layout/skin_item_0 arriving with this
                    // layout id, throws instead of falling back.
                    if ("layout-land/free_play_level_selector_fragment_0".equals(tag)) {
                        return new FreePlayLevelSelectorFragmentBindingLandImpl(dataBindingComponent, view);
                    }
                    if ("layout/free_play_level_selector_fragment_0".equals(tag)) {
                        return new FreePlayLevelSelectorFragmentBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for free_play_level_selector_fragment is invalid. Received: " + tag);
                case LAYOUT_LEVELGENERATORFRAGMENT:
                    if ("layout-land/level_generator_fragment_0".equals(tag)) {
                        return new LevelGeneratorFragmentBindingLandImpl(dataBindingComponent, view);
                    }
                    if ("layout/level_generator_fragment_0".equals(tag)) {
                        return new LevelGeneratorFragmentBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for level_generator_fragment is invalid. Received: " + tag);
                case LAYOUT_LEVELITEM:
                    // Layouts with no landscape variant accept only their single plain tag.
                    if ("layout/level_item_0".equals(tag)) {
                        return new LevelItemBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for level_item is invalid. Received: " + tag);
                case LAYOUT_SKINITEM:
                    if ("layout/skin_item_0".equals(tag)) {
                        return new SkinItemBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for skin_item is invalid. Received: " + tag);
                case LAYOUT_SKINSFRAGMENT:
                    if ("layout-land/skins_fragment_0".equals(tag)) {
                        return new SkinsFragmentBindingLandImpl(dataBindingComponent, view);
                    }
                    if ("layout/skins_fragment_0".equals(tag)) {
                        return new SkinsFragmentBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for skins_fragment is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // Returns null when the array is null or empty, the layout is unknown, or the first view
        // carries a tag; only a known layout whose first view has no tag throws. No binding object
        // is built on this path.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer num;
        // The assignment inside the condition runs the lookup only once the tag is known to be
        // non-null; a null or unregistered tag gives 0. For example, both the layout-land and
        // layout skins_fragment tags return the one skins_fragment id.
        if (tag == null || (num = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // Yields null for ids outside 0 to 11, the range InnerBrLookup registers.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // A new list is built on each call, holding one instance of the library's base-adapters
        // mapper as the only dependency.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    private static class InnerLayoutIdLookup {
        /**
         * Eight entries: a portrait and a landscape tag for each of the three fragment layouts,
         * plus the single tag of each of the two item layouts, so two tags can share one layout
         * id.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<>(8);

        private InnerLayoutIdLookup() {
        }

        static {
            sKeys.put("layout-land/free_play_level_selector_fragment_0", R.layout.free_play_level_selector_fragment);
            sKeys.put("layout/free_play_level_selector_fragment_0", R.layout.free_play_level_selector_fragment);
            sKeys.put("layout-land/level_generator_fragment_0", R.layout.level_generator_fragment);
            sKeys.put("layout/level_generator_fragment_0", R.layout.level_generator_fragment);
            sKeys.put("layout/level_item_0", R.layout.level_item);
            sKeys.put("layout/skin_item_0", R.layout.skin_item);
            sKeys.put("layout-land/skins_fragment_0", R.layout.skins_fragment);
            sKeys.put("layout/skins_fragment_0", R.layout.skins_fragment);
        }
    }

    private static class InnerBrLookup {
        /**
         * Indices 0 to 11 mirror the constants in BR one for one, so adding a bindable property
         * means adding it in both places.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(12);

        private InnerBrLookup() {
        }

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "alpha");
            sKeys.put(2, "backgroundColor");
            sKeys.put(3, "backgroundResource");
            sKeys.put(4, "checkBox");
            sKeys.put(5, "levelGeneratorViewModel");
            sKeys.put(6, "lockedDrawable");
            sKeys.put(7, "model");
            sKeys.put(8, "obj");
            sKeys.put(9, "text");
            sKeys.put(10, "viewModel");
            sKeys.put(11, "position");
        }
    }
}
