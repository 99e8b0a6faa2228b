/*
 * Maps layout resources to their data binding classes for the data binding library. A layout
 * resource id is first turned into a local constant through layoutIdLookup. getDataBinder then
 * checks that the root view's tag is the expected "layout/<name>_0" string and builds the matching
 * binding, throwing when the tag is missing or different. getLayoutId does the reverse lookup from
 * tag to resource id through TagLayoutLookup, and collectDependencies adds the base adapters
 * mapper.
 */
package com.ixmetia.nets;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixmetia.nets.databinding.SettingsBinding;
import com.ixmetia.nets.databinding.SignalItemCompactBinding;
import com.ixmetia.nets.databinding.SignalItemFlatBinding;
import com.ixmetia.nets.databinding.SignalItemTypeBinding;
import com.ixmetia.nets.databinding.StatisticsBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignalBindingMapper extends DataBinderMapper {

    /**
     * The local constants start at 1 because SparseIntArray.get returns 0 for a key not in the
     * table, and 0 is read as "not handled here".
     */
    private static final int LAYOUT_BOSIGNAL = 1;

    private static final int LAYOUT_BOSIGNALHISTORY = 2;

    private static final int LAYOUT_FRAGMENTSETTINGS = 3;

    private static final int LAYOUT_FRAGMENTSTATISTIC = 4;

    private static final int LAYOUT_SKELETON = 5;

    private static final SparseIntArray layoutIdLookup = new SparseIntArray(5);

    static {
        layoutIdLookup.put(R.layout.bosignal, LAYOUT_BOSIGNAL);
        layoutIdLookup.put(R.layout.bosignal_history, LAYOUT_BOSIGNALHISTORY);
        layoutIdLookup.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
        layoutIdLookup.put(R.layout.fragment_statistic, LAYOUT_FRAGMENTSTATISTIC);
        layoutIdLookup.put(R.layout.skeleton, LAYOUT_SKELETON);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id not registered here gives 0 and falls through to return null.
        int localizedLayoutId = layoutIdLookup.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A registered layout whose root has no tag cannot be matched, so it throws instead of
            // returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_BOSIGNAL: {
                    // Each case accepts only the tag for variant 0 of its layout. For example,
                    // layout bosignal with tag "layout/bosignal_0" gives a SignalItemTypeBinding,
                    // and any other tag throws IllegalArgumentException.
                    if ("layout/bosignal_0".equals(tag)) {
                        return new SignalItemTypeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bosignal is invalid. Received: " + tag);
                }
                case  LAYOUT_BOSIGNALHISTORY: {
                    if ("layout/bosignal_history_0".equals(tag)) {
                        return new SignalItemCompactBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bosignal_history is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSETTINGS: {
                    if ("layout/fragment_settings_0".equals(tag)) {
                        return new SettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSTATISTIC: {
                    if ("layout/fragment_statistic_0".equals(tag)) {
                        return new StatisticsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_statistic is invalid. Received: " + tag);
                }
                case  LAYOUT_SKELETON: {
                    if ("layout/skeleton_0".equals(tag)) {
                        return new SignalItemFlatBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for skeleton is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // For multi-root layouts, null or empty input returns null; a registered layout still
        // needs a tag on its first view, but no binding is built for any layout.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdLookup.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag, or a tag not in the table, gives 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = TagLayoutLookup.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No binding variable names are resolved here; every id maps to null.
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single dependency added.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class TagLayoutLookup {
        /**
         * Must stay in step with layoutIdLookup and the tag checks in getDataBinder: the same five
         * layouts, keyed by tag here and by resource id there.
         */
        final static HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(5);

        static {
            tagToLayoutId.put("layout/bosignal_0", R.layout.bosignal);
            tagToLayoutId.put("layout/bosignal_history_0", R.layout.bosignal_history);
            tagToLayoutId.put("layout/fragment_settings_0", R.layout.fragment_settings);
            tagToLayoutId.put("layout/fragment_statistic_0", R.layout.fragment_statistic);
            tagToLayoutId.put("layout/skeleton_0", R.layout.skeleton);
        }
    }
}
