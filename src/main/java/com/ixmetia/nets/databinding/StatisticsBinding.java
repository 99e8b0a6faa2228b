/*
 * Binds the statistics layout. It finds ten views by id, two MaterialButtons and eight TextViews,
 * and passes them to StatisticsBindingBase in its parameter order. Its root is a LinearLayout
 * rather than a FrameLayout. The binding holds no variables, so invalidateAll only raises a
 * pending flag, which executeBindings lowers.
 */
package com.ixmetia.nets.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.ixmetia.nets.R;

public class StatisticsBinding extends StatisticsBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.displayHistory, 1);
        viewsWithIds.put(R.id.filterButton, 2);
        viewsWithIds.put(R.id.statisticsHeadline, 3);
        viewsWithIds.put(R.id.currentWeekTitle, 4);
        viewsWithIds.put(R.id.currentWeekBody, 5);
        viewsWithIds.put(R.id.lastWeeksTitle, 6);
        viewsWithIds.put(R.id.lastWeeksBody, 7);
        viewsWithIds.put(R.id.lastMonthsTitle, 8);
        viewsWithIds.put(R.id.lastMonthsBody, 9);
        viewsWithIds.put(R.id.total, 10);
    }

    private final LinearLayout rootLayout;
    private long pendingFlags;

    public StatisticsBinding(androidx.databinding.DataBindingComponent component, View root) {
        // 11 slots: the root at slot 0 plus the ten ids in viewsWithIds.
        this(component, root, ViewDataBinding.mapBindings(component, root, 11, includes, viewsWithIds));
    }

    private StatisticsBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Order follows the base constructor, not the slots: the first argument is bindings[5],
        // the view under R.id.currentWeekBody, and the third is the displayHistory button at
        // bindings[1].
        super(component, root, 0
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (MaterialButton) bindings[1]
            , (MaterialButton) bindings[2]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[10]
        );
        pendingFlags = -1;
        // The cast throws ClassCastException unless the layout's root view is a LinearLayout.
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        // Records this binding on the root view, so it can later be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so executing bindings only clears the flag.
            pendingFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value means pending, including the -1 set in the constructor before
            // invalidateAll replaces it with 1.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets pendingFlags to 1 under the lock, then calls requestRebind().
     */
    public void invalidateAll() {
        synchronized (this) {
            pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variableId and ignores the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change notification leads to a rebind.
        return false;
    }
}
