/*
 * Binds the typed signal item layout. It maps ten ids, including an ImageView for signalType, to
 * slots 1 to 10 and passes the cast views to SignalItemBindingBase. The pending flag is the
 * binding's only state. The constructor sets it through invalidateAll, and executeBindings clears
 * it, with every access made under the binding's monitor.
 */
package com.ixmetia.nets.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetia.nets.R;

public class SignalItemTypeBinding extends SignalItemBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.number, 1);
        viewsWithIds.put(R.id.from, 2);
        viewsWithIds.put(R.id.signalType, 3);
        viewsWithIds.put(R.id.asset, 4);
        viewsWithIds.put(R.id.price, 5);
        viewsWithIds.put(R.id.timefFrame, 6);
        viewsWithIds.put(R.id.pip, 7);
        viewsWithIds.put(R.id.time, 8);
        viewsWithIds.put(R.id.arrow, 9);
        viewsWithIds.put(R.id.direction, 10);
    }

    private final FrameLayout rootLayout;
    private long pendingFlags;

    public SignalItemTypeBinding(androidx.databinding.DataBindingComponent component, View root) {
        // The size 11 fits the root at slot 0 plus ten ids whose highest slot is 10.
        this(component, root, ViewDataBinding.mapBindings(component, root, 11, includes, viewsWithIds));
    }

    private SignalItemTypeBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Arguments follow the base parameter order: signalType, the eighth, is the ImageView at
        // bindings[3], and direction, the third, comes from bindings[10].
        super(component, root, 0
            , (ImageView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[10]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[7]
            , (TextView) bindings[5]
            , (ImageView) bindings[3]
            , (TextView) bindings[8]
            , (TextView) bindings[6]
        );
        pendingFlags = -1;
        // The cast fails with ClassCastException if the layout's root is not a FrameLayout.
        rootLayout = (FrameLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then stores this binding on the root
        // view.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No views are written; clearing the flag ends the pending state.
            pendingFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reading under the monitor guarantees that a write made by invalidateAll on another
            // thread is visible.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets pendingFlags to 1 under the lock, then calls requestRebind() outside it.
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
        // No fields are observed, so nothing here triggers a rebind.
        return false;
    }
}
