/*
 * Exercises the push path of MyFirebaseMessagingService under Robolectric with a paused looper.
 * Pushes built as Bundles are fed straight to onMessageReceived. The tests then read back stored
 * signals, notificationreceived broadcasts, posted notifications and logged analytics events.
 * Coverage includes refusal without a purchase, the emergency stop and sender topics, receive
 * filters, openprice and modify updates, how storage orders and caps signals, notification text,
 * channels and taps, and token-refresh logging. Because the looper is paused, each push ends with
 * idle(0) so posted work runs before the checks.
 */
package com.ixmetia.nets;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ixmetia.nets.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushSignalTest {
    /**
     * The two sender topics whose pushes are handled; the emergency-stop test shows any other from
     * value, null included, is dropped.
     */
    private static final String ROBOT = "/topics/roboter_10";
    private static final String MANUAL = "/topics/manual_10";
    /**
     * Counter for show(): each call takes the next value as the signal's integerId and then
     * fetches the notification by that number, so ids never collide within a test.
     */
    private int shown;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Epoch seconds plus the offset, as a decimal string. now(-5) is five seconds ago, which gives
     * the analytics delay its lower bound of 5000 ms.
     */
    private static String now(long plusSeconds) {
        return "" + (System.currentTimeMillis() / 1000 + plusSeconds);
    }

    /**
     * Reads the arguments as key, value pairs. A later duplicate key overwrites an earlier one,
     * and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * A binary algorithm signal: no manual key, sender Bot, opened five seconds ago.
     */
    private static String[] algo(String id) {
        return new String[]{"id", id, "asset", "EURUSD", "open", "1.12345", "openTime", now(-5), "tf1", "1", "type", "buy", "f", "Bot", "forexOrBinary", "Binary"};
    }

    private static void push(String from, String... kv) {
        Bundle b = new Bundle();
        b.putString("from", from);
        for (Map.Entry<String, String> e : map(kv).entrySet()) {
            b.putString(e.getKey(), e.getValue());
        }
        // A fresh service is created for each push and onMessageReceived is called directly, so
        // the bundle's from value is the only sender the service sees.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        TestSupport.idle(0);
    }

    private static List<BOSignal> stored() {
        return SignalSettings.loadSignals(app());
    }

    private static List<Intent> broadcasts() {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            // Only the app's signal broadcast counts; other intents Robolectric records are
            // ignored.
            if ("com.ixmetia.nets.test_notification.notificationreceived".equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    private static NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> titles() {
        List<String> list = new ArrayList<>();
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            list.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        return list;
    }

    private Notification show(String... kv) {
        Map<String, String> m = map("id", "9", "asset", "EURUSD", "open", "1.2", "openTime", now(0), "tf1", "1", "type", "buy", "forexOrBinary", "Binary",
                "f", "Anna", "stopLoss", "1.1", "takeProfit", "1.3", "integerId", "" + (++shown));
        // Arguments override the defaults, so each caller names only the fields that differ.
        m.putAll(map(kv));
        // Calls the notifier directly instead of pushing, so these tests need no started activity
        // or sender topic.
        MyFirebaseMessagingService.showSignalNotification(app(), new BOSignal(m));
        // Returns null when nothing was posted under that id; the muted case relies on this.
        return shadowOf(nm()).getNotification(shown);
    }

    private void assertShown(String title, String textStart, String... kv) {
        Notification n = show(kv);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only the start of the text is compared, so whatever follows the prefix may vary.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(textStart));
    }

    /**
     * Writes straight to storage with an explicit openTime, skipping the push path, so the
     * ordering test controls every time.
     */
    private static void store(String id, long openTime, String... kv) {
        Map<String, String> m = map("id", id, "openTime", "" + openTime, "asset", "EURUSD", "type", "buy", "f", "Bot", "forexOrBinary", "Binary");
        m.putAll(map(kv));
        SignalSettings.storeSignal(app(), id, m);
    }

    @Test // An algorithm binary push is refused unpaid; paid it is stored, broadcast, notified and its delay logged
    public void pushedSignalIsRefusedUnpaidAndHandledPaid() {
        // With no paid MainActivity started, the push leaves no stored signal, broadcast or
        // notification.
        push(ROBOT, algo("11"));
        assertTrue(stored().isEmpty());
        assertTrue(broadcasts().isEmpty());
        assertTrue(titles().isEmpty());

        // With a paid MainActivity running, the same push is handled in full.
        ActivityController<MainActivity> main = TestSupport.startMain(true);
        push(ROBOT, algo("11"));
        List<BOSignal> signals = stored();
        assertEquals(1, signals.size());
        assertEquals("11", SignalSettings.getLastId(app()));
        // The signal is also saved as JSON in default preferences, keyed by its own id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString("11", "").contains("\"asset\":\"EURUSD\""));
        assertEquals("11", broadcasts().get(0).getStringExtra("id"));
        // The notification is posted under the signal's integerId.
        Notification n = shadowOf(nm()).getNotification(signals.get(0).integerId);
        assertEquals("Up EURUSD @1.12345 (Bot)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Pair<String, Bundle> event = FirebaseAnalytics.getInstance(app()).getLoggedEvents().get(0);
        assertEquals("signal_delta_time_algorithm", event.first);
        // openTime was five seconds back, so the logged delay is at least 5000 ms; the 60000 ms
        // ceiling leaves room for a slow run.
        assertTrue(event.second.getLong("delta_time") >= 5000 && event.second.getLong("delta_time") < 60000);
        assertEquals(View.GONE, main.get().findViewById(R.id.waitingText).getVisibility());

        // without forexOrBinary and f: the market that signaltype names, and the default sender
        push(ROBOT, "id", "12", "asset", "EURUSD", "open", "1.1", "openTime", now(-5), "tf1", "1", "type", "buy", "signaltype", "forex");
        BOSignal fx = stored().stream().filter(s -> s.id.equals("12")).findFirst().get();
        assertFalse(fx.isBo());
        assertEquals("Bot", fx.f);
    }

    @Test // remote config's emergency stop and senders other than the two topics drop pushes
    public void emergencyStopAndForeignSendersAreIgnored() throws Exception {
        TestSupport.writeData("{\"remoteConfig\": {\"EMERGENCY_STOP\": true}}");
        ActivityController<MainActivity> main = TestSupport.startMain(true);
        push(ROBOT, algo("1"));
        assertTrue(stored().isEmpty());

        TestSupport.writeData("{\"remoteConfig\": {\"EMERGENCY_STOP\": false}}");
        // Pausing and resuming makes the activity pick up the rewritten config, so the stop is
        // lifted before the next pushes.
        main.pause().resume();
        TestSupport.idle(0);
        // An unknown topic and a missing sender are both dropped, even with the stop lifted.
        push("/topics/other", algo("1"));
        push(null, algo("1"));
        assertTrue(stored().isEmpty());
        // The manual topic accepts the algorithm payload. The event is still named for the
        // algorithm, so the name follows the payload, which has no manual key, not the topic.
        push(MANUAL, algo("1"));
        assertEquals(1, stored().size());
        assertEquals("signal_delta_time_algorithm", FirebaseAnalytics.getInstance(app()).getLoggedEvents().get(0).first);
        // a push fetches and activates the flag itself
        TestSupport.writeData("{\"remoteConfig\": {\"EMERGENCY_STOP\": true}}");
        push(MANUAL, algo("2"));
        assertEquals(1, stored().size());
    }

    @Test // filters without access: Bo/Fx and Algorithm/Manual; access bypasses them
    public void filtersApplyWithoutAccess() {
        // These signals are checked with mayReceive directly, with no activity started.
        BOSignal bo = new BOSignal(map(algo("1")));
        BOSignal fx = new BOSignal(map("id", "2", "forexOrBinary", "Forex", "type", "buy", "f", "Bot"));
        BOSignal manual = new BOSignal(map("id", "3", "manual", "true", "type", "buy", "f", "Anna", "forexOrBinary", "Binary"));
        // Turning Bo off blocks only the binary signal; turning Fx off blocks only the forex one.
        SignalSettings.setReceiveBo(app(), false);
        assertFalse(bo.mayReceive(app()));
        assertTrue(fx.mayReceive(app()));
        SignalSettings.setReceiveBo(app(), true);
        SignalSettings.setReceiveFx(app(), false);
        assertTrue(bo.mayReceive(app()));
        assertFalse(fx.mayReceive(app()));
        // The forex signal has no manual key and counts as algorithm. Algorithm off blocks bo but
        // passes the manual signal, and Manual off does the reverse.
        SignalSettings.setReceiveAlgorithm(app(), false);
        assertFalse(bo.mayReceive(app()));
        assertTrue(manual.mayReceive(app()));
        SignalSettings.setReceiveAlgorithm(app(), true);
        SignalSettings.setReceiveManual(app(), false);
        assertTrue(bo.mayReceive(app()));
        assertFalse(manual.mayReceive(app()));

        // Both filters that blocked bo above are switched off again, yet a paid push still stores
        // it.
        SignalSettings.setReceiveBo(app(), false);
        SignalSettings.setReceiveAlgorithm(app(), false);
        TestSupport.startMain(true);
        push(ROBOT, algo("1"));
        assertEquals(1, stored().size());
    }

    @Test // openprice updates the stored open; modify updates SL/TP and notifies; both broadcast, neither adds a signal
    public void openpriceAndModifyUpdateTheStoredSignal() {
        TestSupport.startMain(true);
        // The first push creates signal 5 with SL 1.0 and TP 1.2 and posts one notification.
        push(MANUAL, "id", "5", "asset", "EURUSD", "open", "1.1", "openTime", now(0), "type", "buy", "f", "Anna", "manual", "true",
                "forexOrBinary", "Forex", "stopLoss", "1.0", "takeProfit", "1.2");
        // openprice reuses id 5 and rewrites only its open, shown with five decimals. It
        // broadcasts but posts no notification, hence two broadcasts and one title.
        push(MANUAL, "id", "5", "signaltype", "openprice", "open", "1.15", "type", "buy", "f", "Anna", "manual", "true", "forexOrBinary", "Forex");
        assertEquals("1.15000", stored().get(0).getOpen());
        assertEquals(2, broadcasts().size());
        assertEquals(1, titles().size());

        // buy_modify carries no open or openTime. It rewrites SL and TP of signal 5, adds the
        // third broadcast and posts a MODIFY title.
        push(MANUAL, "id", "5", "asset", "EURUSD", "type", "buy_modify", "f", "Anna", "manual", "true", "forexOrBinary", "Forex",
                "stopLoss", "1.05", "takeProfit", "1.25");
        List<BOSignal> signals = stored();
        assertEquals(1, signals.size());
        assertEquals("1.05000", signals.get(0).getStopLoss());
        assertEquals("1.25000", signals.get(0).getTakeProfit());
        assertEquals("5", broadcasts().get(2).getStringExtra("id"));
        assertTrue(titles().contains("MODIFY: TP: 1.25000 SL: 1.05000"));
        // Only one analytics event over three pushes: neither update logs a delay.
        assertEquals(1, FirebaseAnalytics.getInstance(app()).getLoggedEvents().size());
    }

    @Test // storage: one per id and kind, a manual pre replaced by its go, newest first, at most 20
    public void storedSignalsAreNormalized() {
        long t = System.currentTimeMillis() / 1000;
        // Trace: P pre at t, plain P at t, Q pre at t-1, P go at t+1 replacing the pre, then plain
        // P again at t-2. The list becomes go P, plain P, pre Q; the repeat at t-2 does not move
        // plain P below Q.
        store("P", t, "manual", "true", "signaltype", "pre");
        store("P", t);
        store("Q", t - 1, "manual", "true", "signaltype", "pre");
        store("P", t + 1, "manual", "true", "signaltype", "go");
        store("P", t - 2);
        List<BOSignal> signals = stored();
        assertEquals(3, signals.size());
        assertEquals("go", signals.get(0).signalType);
        assertEquals("P", signals.get(1).id);
        assertEquals("pre", signals.get(2).signalType);

        // a1 to a20 get times t-99 to t-80, all older than the three above. The 23 entries are
        // capped at 20, dropping a1 to a3 and leaving P go, P, Q, then a20 down to a4 at index 19.
        for (int i = 1; i <= 20; i++) {
            store("a" + i, t - 100 + i);
        }
        signals = stored();
        assertEquals(20, signals.size());
        assertEquals("Q", signals.get(2).id);
        assertEquals("a20", signals.get(3).id);
        assertEquals("a4", signals.get(19).id);
    }

    @Test // Title and text by kind
    public void notificationTextByKind() {
        TestSupport.startMain(true);
        // Each line overrides show()'s defaults. Prices are shown with five decimals, so open 1.2
        // reads 1.20000.
        assertShown("PRE-DOWN: EURUSD", "Anna / Wait for Go or Cancel", "manual", "true", "signaltype", "pre", "type", "sell");
        assertShown("GO-UP: EURUSD", "Anna / Expiry: ", "manual", "true", "signaltype", "go");
        assertShown("CANCEL: EURUSD", "Anna", "manual", "true", "signaltype", "cancel");
        // A manual forex buy puts take profit in the title and stop loss at the start of the text.
        assertShown("UP: EURUSD(FX) @1.20000; Take profit @1.30000", "Stop loss @1.10000 (", "manual", "true", "forexOrBinary", "Forex");
        assertShown("MODIFY: TP: 1.30000 SL: 1.10000", "UP: EURUSD(FX)", "manual", "true", "forexOrBinary", "Forex", "type", "buy_modify");
        assertShown("DOWN: EURUSD(FX)", "Closed", "manual", "true", "forexOrBinary", "Forex", "type", "sell_stop");
        // A forex signal without the manual key puts both stop loss and take profit in the text
        // and repeats UP in the title.
        assertShown("UP: EURUSD(FX) @1.20000 UP", "Stop loss @1.10000; Take profit @1.30000 (", "forexOrBinary", "Forex");
        // The defaults alone, a binary signal without the manual key, give the plain title with
        // the sender in brackets.
        assertShown("Up EURUSD @1.20000 (Anna)", "Expiry: ");
    }

    @Test // Channel per sound, icons, time-outs, tap to the broker's link or MainActivity, nothing when muted
    public void notificationChannelTapAndMute() {
        // The default binary buy with the default sound uses the Chime channel, whose sound URI
        // points at raw a1. It gets the small up arrow and a 120000 ms (two-minute) time-out.
        Notification n = show();
        assertEquals("Signals Chime", n.getChannelId());
        assertEquals("android.resource://com.ixmetia.nets/" + R.raw.a1, nm().getNotificationChannel("Signals Chime").getSound().toString());
        assertEquals(R.drawable.arrow_up_small, n.getSmallIcon().getResId());
        assertEquals(120000, n.getTimeoutAfter());
        // The tap opens a broker link: the default broker gives the gamma link, and naming another
        // broker switches to its link.
        assertEquals("https://example.com/gamma", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        SignalSettings.setBrokerName(app(), "Alpha Broker");
        assertEquals("https://example.com/alpha", shadowOf(show().contentIntent).getSavedIntent().getDataString());

        // With broker opening off, the tap opens MainActivity carrying the signal id. The Ping
        // sound selects its own channel, a sell the down arrow, and forex a time-out of 30 × 60 ×
        // 1000 = 1800000 ms.
        SignalSettings.setOpenFinmax(app(), false);
        SignalSettings.setSoundName(app(), "Ping");
        n = show("forexOrBinary", "Forex", "type", "sell");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("9", tap.getStringExtra("id"));
        assertEquals("Signals Ping", n.getChannelId());
        assertEquals(R.drawable.arrow_down_small, n.getSmallIcon().getResId());
        assertEquals(30 * 60 * 1000, n.getTimeoutAfter());
        // each notification's tap keeps its own signal
        Intent other = shadowOf(show("id", "10").contentIntent).getSavedIntent();
        // A later show with id 10 must leave the earlier notification's tap intent holding 9.
        assertEquals("10", other.getStringExtra("id"));
        assertEquals("9", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));

        SignalSettings.setMute(app(), true);
        // Muted, nothing is posted and show() returns null; the four titles come from the four
        // earlier calls.
        assertNull(show());
        assertEquals(4, titles().size());
    }

    @Test // The instance-id service started with INSTANCE_ID_EVENT logs the new token
    public void tokenRefreshLogsToken() {
        // startCommand(0, 1) delivers the INSTANCE_ID_EVENT intent once; the first log line under
        // the service's tag must hold the current token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
