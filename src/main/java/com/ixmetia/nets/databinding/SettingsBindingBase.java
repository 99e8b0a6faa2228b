/*
 * Holds the settings screen's widgets as public final fields, so screen code can reach each
 * button, switch, spinner and text view directly. A subclass finds the views and passes them to
 * the constructor in a fixed order. The constructor assigns each field once, and no field changes
 * after construction.
 */
package com.ixmetia.nets.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class SettingsBindingBase extends ViewDataBinding {

    /**
     * Each field is the widget found under the matching id in the settings layout; for example,
     * brokerSpinner is the view that SettingsBinding maps from R.id.brokerSpinner.
     */
    public final MaterialButton batteryOptimizationButton;
    public final AppCompatSpinner brokerSpinner;
    public final MaterialButton clearSignalsButton;
    public final SwitchCompat darkModeSwitch;
    public final MaterialButton infoButton;
    public final SwitchCompat muteSignalsSwitch;
    public final MaterialButton notificationSoundButton;
    public final MaterialButton onBoardingButton;
    public final SwitchCompat openBrokerSwitch;
    public final MaterialButton purchasesButton;
    public final SwitchCompat removeSignalsSwitch;
    public final MaterialButton selectedSignalsButton;
    public final MaterialButton selectedSignalsFromButton;
    public final MaterialButton serverStatusButton;
    public final MaterialButton supportButton;
    public final Button testNotificationButton;
    public final Button testSignalButton;
    public final TextView versionText;

    /**
     * Arguments are positional, so their order must match the casts in the subclass. The fourth
     * view argument, darkModeSwitch, receives bindings[2], the slot SettingsBinding assigns to
     * R.id.darkMode.
     */
    protected SettingsBindingBase(Object bindingComponent, View root, int localFieldCount, MaterialButton batteryOptimizationButton, AppCompatSpinner brokerSpinner, MaterialButton clearSignalsButton, SwitchCompat darkModeSwitch, MaterialButton infoButton, SwitchCompat muteSignalsSwitch, MaterialButton notificationSoundButton, MaterialButton onBoardingButton, SwitchCompat openBrokerSwitch, MaterialButton purchasesButton, SwitchCompat removeSignalsSwitch, MaterialButton selectedSignalsButton, MaterialButton selectedSignalsFromButton, MaterialButton serverStatusButton, TextView signalsQuota, MaterialButton supportButton, Button testNotificationButton, Button testSignalButton, Button testVideoButton, TextView versionText) {
        // localFieldCount is the number of observable fields ViewDataBinding tracks for this
        // binding; SettingsBinding passes 0.
        super(bindingComponent, root, localFieldCount);
        // These assignments finish before the subclass constructor body runs, so the fields are
        // already set when it calls invalidateAll.
        this.batteryOptimizationButton = batteryOptimizationButton;
        this.brokerSpinner = brokerSpinner;
        this.clearSignalsButton = clearSignalsButton;
        this.darkModeSwitch = darkModeSwitch;
        this.infoButton = infoButton;
        this.muteSignalsSwitch = muteSignalsSwitch;
        this.notificationSoundButton = notificationSoundButton;
        this.onBoardingButton = onBoardingButton;
        this.openBrokerSwitch = openBrokerSwitch;
        this.purchasesButton = purchasesButton;
        this.removeSignalsSwitch = removeSignalsSwitch;
        this.selectedSignalsButton = selectedSignalsButton;
        this.selectedSignalsFromButton = selectedSignalsFromButton;
        this.serverStatusButton = serverStatusButton;
        this.supportButton = supportButton;
        this.testNotificationButton = testNotificationButton;
        this.testSignalButton = testSignalButton;
        this.versionText = versionText;
    }
}
