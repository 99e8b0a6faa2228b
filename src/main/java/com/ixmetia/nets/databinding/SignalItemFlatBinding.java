/*
 * Binds the flat signal item layout. It maps eight ids to array slots, casts the views found there
 * and hands them to SignalItemFlatBindingBase in that class's parameter order. The binding carries
 * no variables. The constructor marks it dirty through invalidateAll, and the next executeBindings
 * only resets the pending flag.
 */
package com.ixmetia.nets.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetia.nets.R;

public class SignalItemFlatBinding extends SignalItemFlatBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.number, 1);
        viewsWithIds.put(R.id.from, 2);
        viewsWithIds.put(R.id.ff, 3);
        viewsWithIds.put(R.id.asset, 4);
        viewsWithIds.put(R.id.price, 5);
        viewsWithIds.put(R.id.timefFrame, 6);
        viewsWithIds.put(R.id.arrow, 7);
        viewsWithIds.put(R.id.direction, 8);
    }

    private final FrameLayout rootLayout;
    private long pendingFlags;

    public SignalItemFlatBinding(androidx.databinding.DataBindingComponent component, View root) {
        // 9 slots: the root at slot 0 and the eight ids at slots 1 to 8.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, includes, viewsWithIds));
    }

    private SignalItemFlatBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Order matches the base parameters: the first argument, arrow, comes from bindings[7],
        // and the fourth, ff, from bindings[3] as mapped from R.id.ff.
        super(component, root, 0
            , (ImageView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
        );
        pendingFlags = -1;
        // Slot 0 holds the root; the cast throws ClassCastException unless the layout's root is a
        // FrameLayout.
        rootLayout = (FrameLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // After this, hasPendingBindings returns false until invalidateAll sets the flag
            // again.
            pendingFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets pendingFlags to 1 inside the lock and calls requestRebind() after it.
     */
    public void invalidateAll() {
        synchronized (this) {
            pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as handled, and the value is dropped.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
