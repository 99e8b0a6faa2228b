/*
 * Binds the settings layout to Java fields. It finds twenty views by id in the inflated root,
 * casts each one to its widget type and passes them to SettingsBindingBase, which keeps them as
 * public fields. No variables or expressions are bound, so the rebind cycle only tracks a pending
 * flag. invalidateAll sets that flag in the constructor, and executeBindings clears it.
 */
package com.ixmetia.nets.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.ixmetia.nets.R;

public class SettingsBinding extends SettingsBindingBase {

    /**
     * Null tells mapBindings that this layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slots start at 1
     * because slot 0 holds the root.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.batteryOptimization, 1);
        viewsWithIds.put(R.id.darkMode, 2);
        viewsWithIds.put(R.id.removeSignals, 3);
        viewsWithIds.put(R.id.openBroker, 4);
        viewsWithIds.put(R.id.brokerSpinner, 5);
        viewsWithIds.put(R.id.muteSignals, 6);
        viewsWithIds.put(R.id.selectedSignals, 7);
        viewsWithIds.put(R.id.selectedSignalsFrom, 8);
        viewsWithIds.put(R.id.notificationSound, 9);
        viewsWithIds.put(R.id.support, 10);
        viewsWithIds.put(R.id.clearSignals, 11);
        viewsWithIds.put(R.id.onBoarding, 12);
        viewsWithIds.put(R.id.info, 13);
        viewsWithIds.put(R.id.serverStatus, 14);
        viewsWithIds.put(R.id.purchases, 15);
        viewsWithIds.put(R.id.version, 16);
        viewsWithIds.put(R.id.testNotification, 17);
        viewsWithIds.put(R.id.testSignal, 18);
        viewsWithIds.put(R.id.testVideo, 19);
        viewsWithIds.put(R.id.signalsQuota, 20);
    }

    private final FrameLayout rootLayout;
    private long pendingFlags;

    public SettingsBinding(androidx.databinding.DataBindingComponent component, View root) {
        // The size 21 covers the root at slot 0 plus the twenty ids in viewsWithIds, whose highest
        // slot is 20.
        this(component, root, ViewDataBinding.mapBindings(component, root, 21, includes, viewsWithIds));
    }

    private SettingsBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Views reach the base constructor by position, so each cast index must match
        // viewsWithIds: R.id.brokerSpinner sits at slot 5, so bindings[5] becomes the
        // brokerSpinner argument. The 0 means no observed fields.
        super(component, root, 0
            , (MaterialButton) bindings[1]
            , (AppCompatSpinner) bindings[5]
            , (MaterialButton) bindings[11]
            , (SwitchCompat) bindings[2]
            , (MaterialButton) bindings[13]
            , (SwitchCompat) bindings[6]
            , (MaterialButton) bindings[9]
            , (MaterialButton) bindings[12]
            , (SwitchCompat) bindings[4]
            , (MaterialButton) bindings[15]
            , (SwitchCompat) bindings[3]
            , (MaterialButton) bindings[7]
            , (MaterialButton) bindings[8]
            , (MaterialButton) bindings[14]
            , (TextView) bindings[20]
            , (MaterialButton) bindings[10]
            , (Button) bindings[17]
            , (Button) bindings[18]
            , (Button) bindings[19]
            , (TextView) bindings[16]
        );
        pendingFlags = -1;
        // The cast throws ClassCastException if the layout's root view is not a FrameLayout.
        rootLayout = (FrameLayout) bindings[0];
        // Clears the root's tag once mapping is done; setRootTag then records this binding on the
        // root so DataBindingUtil.getBinding(root) can return it.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions are bound, so clearing the flag is the whole job; hasPendingBindings
            // reports false until the next invalidateAll.
            pendingFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same monitor that invalidateAll and executeBindings write under, so
            // a change made on another thread is seen here.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag under the lock; requestRebind() runs after the lock is released.
     */
    public void invalidateAll() {
        synchronized (this) {
            pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any variableId without storing the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields, no field change ever asks for a rebind.
        return false;
    }
}
