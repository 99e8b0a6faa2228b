/*
 * Abstract ViewDataBinding base for the flat signal item. SignalItemFlatBinding passes its eight
 * views here in a fixed order, and the component, root and field count go on to ViewDataBinding.
 */
package com.ixmetia.nets.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SignalItemFlatBindingBase extends ViewDataBinding {

    protected SignalItemFlatBindingBase(Object bindingComponent, View root, int localFieldCount
        , ImageView arrow
        , TextView asset
        , TextView direction
        , TextView ff
        , TextView from
        , TextView number
        , TextView price
        , TextView timefFrame
    ) {
        super(bindingComponent, root, localFieldCount);
    }
}
