/*
 * Holds the statistics screen's ten views (eight text views and two buttons) for data binding. The
 * class is abstract, so a subclass supplies the views through the protected constructor. The
 * binding component, root and local field count go unchanged to the base class.
 */
package com.ixmetia.nets.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Exposes the statistics screen's views as public final fields, assigned once in the constructor.
 */
public abstract class StatisticsBindingBase extends ViewDataBinding {

    public final TextView currentWeekStats;
    public final TextView currentWeekHeader;
    public final MaterialButton historyButton;
    public final MaterialButton filterButton;
    public final TextView lastMonthsStats;
    public final TextView lastMonthsHeader;
    public final TextView last4WeeksStats;
    public final TextView last4WeeksHeader;
    public final TextView summaryHeader;
    public final TextView totalStats;

    /**
     * Arguments map by position: displayHistory becomes historyButton, lastWeeksBody
     * last4WeeksStats, lastWeeksTitle last4WeeksHeader, statisticsHeadline summaryHeader and total
     * totalStats. Each other Body or Title view goes to its Stats or Header field. A caller that
     * swaps two TextViews still compiles but fills the wrong field.
     */
    protected StatisticsBindingBase(Object bindingComponent, View root, int localFieldCount, TextView currentWeekBody, TextView currentWeekTitle, MaterialButton displayHistory, MaterialButton filterButton, TextView lastMonthsBody, TextView lastMonthsTitle, TextView lastWeeksBody, TextView lastWeeksTitle, TextView statisticsHeadline, TextView total) {
        super(bindingComponent, root, localFieldCount);
        this.currentWeekStats = currentWeekBody;
        this.currentWeekHeader = currentWeekTitle;
        this.historyButton = displayHistory;
        this.filterButton = filterButton;
        this.lastMonthsStats = lastMonthsBody;
        this.lastMonthsHeader = lastMonthsTitle;
        this.last4WeeksStats = lastWeeksBody;
        this.last4WeeksHeader = lastWeeksTitle;
        this.summaryHeader = statisticsHeadline;
        this.totalStats = total;
    }
}
