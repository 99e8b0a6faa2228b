/*
 * Abstract ViewDataBinding base for signal item layouts. Its constructor takes ten item views in a
 * fixed order, filled by SignalItemTypeBinding, and forwards the component, root and field count
 * to ViewDataBinding.
 */
package com.ixmetia.nets.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SignalItemBindingBase extends ViewDataBinding {

    protected SignalItemBindingBase(Object bindingComponent, View root, int localFieldCount
        , ImageView arrow
        , TextView asset
        , TextView direction
        , TextView from
        , TextView number
        , TextView pip
        , TextView price
        , ImageView signalType
        , TextView time
        , TextView timefFrame
    ) {
        super(bindingComponent, root, localFieldCount);
    }
}
