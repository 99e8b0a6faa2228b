/*
 * Binds the compact signal item layout. It locates eight views by id in the inflated root and
 * passes them, with the root FrameLayout, to BosignalHistoryItemBinding. No values are bound, so
 * the lifecycle comes down to a pending flag. invalidateAll sets the flag and executeBindings
 * clears it, both under the binding's monitor.
 */
package com.ixmetia.nets.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetia.nets.R;

public class SignalItemCompactBinding extends BosignalHistoryItemBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.from, 1);
        viewsWithIds.put(R.id.time, 2);
        viewsWithIds.put(R.id.asset, 3);
        viewsWithIds.put(R.id.price, 4);
        viewsWithIds.put(R.id.timefFrame, 5);
        viewsWithIds.put(R.id.pip, 6);
        viewsWithIds.put(R.id.arrow, 7);
        viewsWithIds.put(R.id.direction, 8);
    }

    private long pendingFlags;

    public SignalItemCompactBinding(androidx.databinding.DataBindingComponent component, View root) {
        // The size 9 is the root at slot 0 plus the eight ids in viewsWithIds.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, includes, viewsWithIds));
    }

    private SignalItemCompactBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Casts follow the superclass's parameter order, not slot order. The first argument is
        // bindings[7], the view under R.id.arrow, and the root FrameLayout from slot 0 goes fifth.
        super(component, root, 0
            , (ImageView) bindings[7]
            , (TextView) bindings[3]
            , (TextView) bindings[8]
            , (TextView) bindings[1]
            , (FrameLayout) bindings[0]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[5]
        );
        pendingFlags = -1;
        // Clears the root's tag after mapping; setRootTag then records this binding on the root
        // view.
        itemLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so executing bindings only marks them done.
            pendingFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the -1 set at construction.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets pendingFlags to 1 inside the lock and calls requestRebind() once the lock is released.
     */
    public void invalidateAll() {
        synchronized (this) {
            pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
