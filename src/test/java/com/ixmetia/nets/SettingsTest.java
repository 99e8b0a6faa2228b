/*
 * Drives MainActivity's settings page under Robolectric with a paused looper. Each test opens the
 * page through the bottom navigation and clicks views and dialog controls. It then checks what
 * SignalSettings saved, which views show, which dialogs open, and which intents, notifications,
 * sounds and toasts follow. Coverage includes the switches; the sound, signal-type, source and
 * info dialogs; the paid test and clear buttons; support mail, onboarding and purchases; the
 * server-status dialog; and fallbacks for unknown names.
 */
package com.ixmetia.nets;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {
    /**
     * The activity of the current test, set by settings() and read by every view helper.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Starts MainActivity, paid or not, and switches to the settings tab. The page check fails
     * early if the navigation mapping changes.
     */
    private void settings(boolean paid) {
        main = TestSupport.startMain(paid).get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        TestSupport.idle(0);
        assertEquals(2, page());
    }

    private int page() {
        return ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Under the paused looper, performClick alone would leave posted work queued, so each click is
     * followed by idle(0).
     */
    private void click(int id) {
        view(id).performClick();
        TestSupport.idle(0);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Asserts the box's state before toggling it, so each call checks what the dialog loaded, and
     * the summary then shows what the toggle saved.
     */
    private static void check(MaterialDialog dialog, int id, boolean checked) {
        CompoundButton box = dialog.getCustomView().findViewById(id);
        assertEquals(checked, box.isChecked());
        box.performClick();
    }

    private int notifications() {
        // Counts the notifications the app has posted.
        return shadowOf((NotificationManager) main.getSystemService(NotificationManager.class)).size();
    }

    // Mute, remove-signals, notification-opens with the broker spinner, dark mode restart.
    @Test
    public void switchesSaveAndApply() {
        settings(false);
        // With mute on, the test signal posts no notification.
        click(R.id.muteSignals);
        assertTrue(SignalSettings.isMute(main));
        click(R.id.testSignal);
        assertEquals(0, notifications());
        click(R.id.removeSignals);
        assertTrue(SignalSettings.isRemoveSignals(main));

        Spinner brokers = view(R.id.brokerSpinner);
        // The saved broker at start sits at spinner position 2.
        assertEquals(2, brokers.getSelectedItemPosition());
        assertEquals("Notification opens:", text(R.id.openBroker));
        // Turning broker opening off hides the spinner and changes the label; turning it on again
        // restores both.
        click(R.id.openBroker);
        assertFalse(SignalSettings.isOpenFinmax(main));
        assertEquals(View.GONE, brokers.getVisibility());
        assertEquals("Notification opens App", text(R.id.openBroker));
        click(R.id.openBroker);
        assertEquals(View.VISIBLE, brokers.getVisibility());
        assertEquals("Notification opens:", text(R.id.openBroker));
        // Selecting position 0 saves that entry's name at once.
        brokers.setSelection(0);
        TestSupport.idle(0);
        assertEquals("Alpha Broker", SignalSettings.getBrokerName(main));

        assertEquals(R.style.AppTheme, main.getThemeResId());
        // The app starts dark. Switching dark mode off finishes this activity, and the restart
        // intent it sends builds an activity with the light theme.
        click(R.id.darkMode);
        assertFalse(SignalSettings.isDarkMode(main));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(R.style.AppThemeLight, Robolectric.buildActivity(MainActivity.class, restart).setup().get().getThemeResId());
    }

    // Sound dialog with Play, signal types and sources with their summaries, info.
    @Test
    public void dialogsShowAndSaveChoices() {
        settings(false);
        // The sound spinner opens at position 1; choosing position 3 saves Beep at once, before
        // the dialog is confirmed.
        click(R.id.notificationSound);
        MaterialDialog sound = dialog();
        Spinner sounds = sound.getCustomView().findViewById(R.id.spinner);
        assertEquals(1, sounds.getSelectedItemPosition());
        sounds.setSelection(3);
        TestSupport.idle(0);
        assertEquals("Beep", SignalSettings.getSoundName(main));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from here on has its shadow collected, so its state can be
        // read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Uri beep = Uri.parse("android.resource://" + main.getPackageName() + "/" + R.raw.b1);
        // Registers a 1000 ms duration for the Beep resource; the shadow player needs media info
        // for a source before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, beep), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The neutral button plays the chosen sound and leaves the dialog open; only the positive
        // button closes it.
        sound.getActionButton(DialogAction.NEUTRAL).performClick();
        TestSupport.idle(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(sound.isShowing());
        sound.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(sound.isShowing());

        // Summaries list the enabled kinds. With one unchecked, the leftover separator leaves two
        // spaces; with none, a warning replaces the list.
        assertEquals("Get signal types: Bo, Fx", text(R.id.selectedSignals));
        click(R.id.selectedSignals);
        check(dialog(), R.id.bo, true);
        assertFalse(SignalSettings.isReceiveBo(main));
        assertEquals("Get signal types:  Fx", text(R.id.selectedSignals));
        check(dialog(), R.id.fx, true);
        assertEquals("NO SIGNALS SELECTED !", text(R.id.selectedSignals));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Closed and reopened, the dialog shows Fx unchecked as saved, and checking it brings Fx
        // back.
        click(R.id.selectedSignals);
        check(dialog(), R.id.fx, false);
        assertEquals("Get signal types:  Fx", text(R.id.selectedSignals));

        assertEquals("Get signals from:  Algorithm, Experts (Manual)", text(R.id.selectedSignalsFrom));
        // Sources follow the same pattern, with their own warning when both are off.
        click(R.id.selectedSignalsFrom);
        check(dialog(), R.id.algorithm, true);
        assertFalse(SignalSettings.isReceiveAlgorithm(main));
        assertEquals("Get signals from:  Experts (Manual)", text(R.id.selectedSignalsFrom));
        check(dialog(), R.id.manual, true);
        assertEquals("NO SOURCE SELECTED !", text(R.id.selectedSignalsFrom));
        check(dialog(), R.id.algorithm, false);
        assertEquals("Get signals from:  Algorithm", text(R.id.selectedSignalsFrom));

        click(R.id.info);
        assertEquals("Info", dialog().getTitleView().getText().toString());
        assertTrue(dialog().getContentView().getText().toString().startsWith("Sample Company\n"));
    }

    // Paid: test notification and signal, clear, support e-mail, onboarding, purchases.
    @Test
    public void buttonsCallTheHost() {
        settings(true);
        assertEquals("Version: 1.4.2.4", text(R.id.version));
        // Hidden here because no activity answers the battery-optimization settings intent; the
        // last test registers one.
        assertEquals(View.GONE, view(R.id.batteryOptimization).getVisibility());
        click(R.id.testNotification);
        assertEquals(1, notifications());
        RecyclerView rows = view(R.id.recyclerView);
        assertEquals(View.VISIBLE, view(R.id.waitingText).getVisibility());
        // The test signal posts a second notification and stores a TEST SOMETHING signal at the
        // head as the last id. The list on page 0 updates at once, hiding the waiting text.
        click(R.id.testSignal);
        assertEquals(2, notifications());
        assertEquals("TEST SOMETHING", SignalSettings.loadSignals(main).get(0).asset);
        assertEquals(SignalSettings.loadSignals(main).get(0).id, SignalSettings.getLastId(main));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.waitingText).getVisibility());
        // Clearing empties storage and the list and brings the waiting text back.
        click(R.id.clearSignals);
        assertTrue(SignalSettings.loadSignals(main).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.waitingText).getVisibility());

        // Support opens a chooser wrapping an e-mail intent with the support address and subject.
        click(R.id.support);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(Arrays.asList("support@sample-app.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Support request", email.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals(View.GONE, view(R.id.subscriptionLayout).getVisibility());
        // Onboarding returns to page 0, showing the subscription layout and the purchases button.
        // Tapping purchases hides the layout, while the skip view still exists.
        click(R.id.onBoarding);
        assertEquals(0, page());
        assertEquals(View.VISIBLE, view(R.id.subscriptionLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.purchases).getVisibility());
        click(R.id.purchases);
        assertEquals(View.GONE, view(R.id.subscriptionLayout).getVisibility());
        assertNotNull(view(R.id.skip));
    }

    // Each asset HEALTHY, ATTENTION or DOWN by its age.
    @Test
    public void serverStatusShowsEachAssetByAge() throws Exception {
        // Ages of 60 s, 20 min and 2 h give HEALTHY, ATTENTION and DOWN.
        long now = System.currentTimeMillis() / 1000;
        TestSupport.writeData("{\"database\":{\"servers\":{"
                + "\"s1\":{\"server\":\"A\",\"asset\":\"EURUSD\",\"time\":" + (now - 60) + "},"
                + "\"s2\":{\"server\":\"B\",\"asset\":\"GBPUSD\",\"time\":" + (now - 20 * 60) + "},"
                + "\"s3\":{\"server\":\"C\",\"asset\":\"EURJPYbo\",\"time\":" + (now - 2 * 3600) + "}}}}");
        settings(false);
        click(R.id.serverStatus);
        ViewGroup lines = (ViewGroup) dialog().getCustomView();
        // The list alternates a server label and its status line; the asset EURJPYbo is shown
        // without its bo suffix.
        assertEquals(Arrays.asList("A:", line("EURUSD", "HEALTHY", now - 60), "B:", line("GBPUSD", "ATTENTION", now - 20 * 60),
                "C:", line("EURJPY", "DOWN", now - 2 * 3600)), texts(lines));
        int[] colors = {R.color.bo_green, R.color.bo_yellow, R.color.bo_red};
        for (int i = 0; i < 3; i++) {
            // Status lines sit at odd indexes 1, 3 and 5, coloured green, yellow and red in that
            // order.
            assertEquals(ContextCompat.getColor(main, colors[i]), ((TextView) lines.getChildAt(2 * i + 1)).getCurrentTextColor());
        }

        // a server removed from the database is no longer listed
        TestSupport.writeData("{\"database\":{\"servers\":{"
                + "\"s1\":{\"server\":\"A\",\"asset\":\"EURUSD\",\"time\":" + (now - 60) + "}}}}");
        // After the clock advances 1000 ms, the open dialog lists only the server left in the
        // database.
        TestSupport.idle(1000);
        assertEquals(Arrays.asList("A:", line("EURUSD", "HEALTHY", now - 60)), texts((ViewGroup) dialog().getCustomView()));
    }

    private static List<String> texts(ViewGroup lines) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            texts.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Builds the expected status line; seconds become milliseconds for Date and are rendered with
     * the app's short time format.
     */
    private static String line(String asset, String status, long seconds) {
        return asset + ":    " + status + "   (last seen: " + SignalSettings.getShortTimeFormat().format(new Date(seconds * 1000)) + ")";
    }

    // Unknown broker and sound names select the first item; battery button where the screen exists.
    @Test
    public void unknownNamesFallBackAndBatteryScreenWhereItExists() {
        // Names missing from the broker and sound lists make both spinners fall back to position
        // 0.
        SignalSettings.setBrokerName(TestSupport.app(), "Gone Broker");
        SignalSettings.setSoundName(TestSupport.app(), "Gone");
        // Registering an activity for the battery-optimization intent makes the battery button
        // appear.
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "BatterySettings";
        Intent battery = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(battery, screen);
        settings(false);
        // Unpaid, the purchases button stays hidden.
        assertEquals(View.GONE, view(R.id.purchases).getVisibility());
        assertEquals(0, ((Spinner) view(R.id.brokerSpinner)).getSelectedItemPosition());
        click(R.id.notificationSound);
        assertEquals(0, ((Spinner) dialog().getCustomView().findViewById(R.id.spinner)).getSelectedItemPosition());

        click(R.id.batteryOptimization);
        MaterialDialog dialog = dialog();
        // Go to settings closes the dialog and starts the battery settings screen; 2000 ms later a
        // short toast follows.
        dialog.getCustomView().findViewById(R.id.goToSettings).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(battery.getAction(), shadowOf(main).getNextStartedActivity().getAction());
        TestSupport.idle(2000);
        assertEquals(main.getString(R.string.shortToast), ShadowToast.getTextOfLatestToast());
    }
}
