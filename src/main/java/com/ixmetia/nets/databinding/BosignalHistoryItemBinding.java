/*
 * Holds the nine views of one signal history row for data binding; the class is abstract, so a
 * subclass supplies the views through the protected constructor.
 */
package com.ixmetia.nets.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Exposes the history row's views as public final fields, assigned once in the constructor.
 */
public abstract class BosignalHistoryItemBinding extends ViewDataBinding {

    public final ImageView statusImage;
    public final TextView assetText;
    public final TextView statusText;
    public final TextView senderText;
    public final FrameLayout itemLayout;
    public final TextView pipsText;
    public final TextView priceText;
    public final TextView timeText;
    public final TextView detailsText;

    /**
     * Arguments map by position, not by name: arrow becomes statusImage, direction statusText,
     * from senderText, pip pipsText and timefFrame detailsText. Seven of them are TextViews, so
     * swapping two still compiles and only shows text in the wrong place.
     */
    protected BosignalHistoryItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView arrow, TextView asset, TextView direction, TextView from, FrameLayout itemLayout, TextView pip, TextView price, TextView time, TextView timefFrame) {
        super(bindingComponent, root, localFieldCount);
        this.statusImage = arrow;
        this.assetText = asset;
        this.statusText = direction;
        this.senderText = from;
        this.itemLayout = itemLayout;
        this.pipsText = pip;
        this.priceText = price;
        this.timeText = time;
        this.detailsText = timefFrame;
    }
}
