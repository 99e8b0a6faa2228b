/*
 * Exercises the first pager page of MainActivity, the list of stored signals, under Robolectric
 * with a paused looper on a 1000dp-tall screen. store() writes a signal map through
 * SignalSettings, and broadcast() sends the id and idles so the page updates. row(), text() and
 * overlay() then read the rendered rows and any FancyShowCaseView lying over the content view. The
 * tests cover row texts and colours, the paused and resumed refresh, the purchase dialog against
 * the billing data, the tutorial from start to its purchases step, prefixes by signal kind and the
 * removal of old signals.
 */
package com.ixmetia.nets;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import me.toptas.fancyshowcase.FancyShowCaseView;

import static com.ixmetia.nets.TestSupport.app;
import static com.ixmetia.nets.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1000dp")
public class SignalsPageTest {
    /**
     * Seconds since the epoch, taken once when the class loads; open times are offsets from it, so
     * NOW - 60 is a signal opened a minute ago.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void pageShowsStoredSignals() {
        // Started without a purchase, which is why the binary row below hides its asset.
        main = TestSupport.startMain(false);
        assertEquals(View.VISIBLE, page().findViewById(R.id.waitingText).getVisibility());
        assertTrue(text(page(), R.id.waitingText).startsWith("Waiting for signals"));
        // A Bot binary signal with no signaltype, shown as row 0.
        store("a1", NOW - 60, "EURUSD", "Buy", "Bot", "Binary", "false", null);
        // A manual Forex signal; the stop loss and take profit extras show at five decimals in the
        // frame text.
        store("f1", NOW - 120, "GBPUSD", "Sell", "Expert", "Forex", "true", null, "stopLoss", "1.26", "takeProfit", "1.24");
        // The 100 ms idle inside broadcast() lets the page react before the assertions.
        broadcast("f1");
        assertEquals(View.GONE, page().findViewById(R.id.waitingText).getVisibility());
        View bo = row(0), fx = row(1);
        assertEquals("1.", text(bo, R.id.number));
        assertEquals("No subscription = No asset", text(bo, R.id.asset));
        assertEquals("Open: 1.12345", text(bo, R.id.price));
        // Buy shows as Up in green and Sell as Down in red; the manual Forex row adds its state in
        // brackets.
        assertEquals("Up", text(bo, R.id.direction));
        assertEquals(app().getColor(R.color.bo_green), ((TextView) bo.findViewById(R.id.direction)).getCurrentTextColor());
        // The minutes left depend on the clock at run time, so only the shape of the text is
        // checked.
        assertTrue(text(bo, R.id.timefFrame).matches("Expiry time: .* \\(\\d+m left\\)"));
        assertEquals("Bot", text(bo, R.id.from));
        // openTime is in seconds and is multiplied by 1000 before the shared date-time format is
        // applied.
        assertEquals("Signal received: " + SignalSettings.getDateTimeFormat().format((NOW - 60) * 1000), text(bo, R.id.time));
        assertEquals("2.", text(fx, R.id.number));
        assertEquals("Down (Running)", text(fx, R.id.direction));
        assertEquals(app().getColor(R.color.bo_red), ((TextView) fx.findViewById(R.id.direction)).getCurrentTextColor());
        assertEquals("Stop loss @1.26000\nTake profit @1.24000", text(fx, R.id.timefFrame));

        // paused, the page stops its 60 s refresh; resumed, it starts it again
        int[] refreshes = {0};
        // onChanged fires on notifyDataSetChanged, so the count tracks each full refresh of the
        // list.
        recycler().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        main.pause();
        // Two minutes of paused time would hold two refreshes if the timer still ran.
        idle(120000);
        assertEquals(0, refreshes[0]);
        main.resume();
        idle(60000);
        // With nothing counted while paused, two or more calls within the next 60 s show the
        // refresh has started again.
        assertTrue(refreshes[0] >= 2);
    }

    @Test
    public void purchaseButtonQueriesProductAndRecordsPurchase() throws Exception {
        main = TestSupport.startMain(false);
        // No billing data has been written yet, so the click ends in an error dialog whose text
        // ends with code 4.
        page().findViewById(R.id.purchaseNets).performClick();
        idle(0);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Purchase error", error.getTitleView().getText().toString());
        assertTrue(error.getContentView().getText().toString().endsWith("Error Code: 4"));
        error.dismiss();

        // One in-app product; the dialog shows its title, and its description followed by its
        // price.
        TestSupport.writeData("{\"billing\": {\"onetime_one\": {\"type\": \"inapp\", \"title\": \"Signals\", \"description\": \"All signals\", \"price\": \"4.99\"}}}");
        // Confirming while the product is not owned grants no access and keeps the banner visible.
        purchase();
        assertFalse(SignalSettings.hasAccess(app()));
        assertEquals(View.VISIBLE, MainActivity.bannerView.getVisibility());
        // Once the test billing client owns the product, the next confirmed purchase records
        // access and hides the banner.
        BillingClient.ownForTest("onetime_one");
        purchase();
        assertTrue(SignalSettings.hasAccess(app()));
        assertEquals(View.GONE, MainActivity.bannerView.getVisibility());
    }

    @Test
    public void tutorialRunsFromStartToPurchasesOverlay() {
        // Built without TestSupport.startMain; no overlay exists at once, and the first one
        // appears after one second of idle time.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(overlay());
        idle(1000);
        assertEquals(View.GONE, MainActivity.bannerView.getVisibility());
        // The tutorial flag is already cleared while the first overlay is showing.
        assertFalse(SignalSettings.needsTutorial(app()));
        overlay().findViewById(R.id.next).performClick();
        idle(1100);
        // The tutorial places a EURUSD demo signal in the list, first in its PREPARE form.
        assertEquals("PREPARE: EURUSD", text(row(0), R.id.asset));
        // After a minute exactly one overlay is stacked and one notification has been posted, with
        // the pre-signal step shown.
        idle(60000);
        assertEquals(1, overlays());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(app().getString(R.string.tutorial_pre), text(overlay(), R.id.text));
        overlay().findViewById(R.id.next).performClick();
        idle(100);
        assertEquals("GO: EURUSD", text(row(0), R.id.asset));
        assertEquals(app().getString(R.string.tutorial_goCancel), text(overlay(), R.id.text));
        // From this step on, a click on the overlay itself, not its next button, advances the
        // steps.
        overlay().performClick();
        idle(100);
        assertEquals("EURUSD", text(row(0), R.id.asset));
        assertEquals(app().getString(R.string.tutorial_roboter), text(overlay(), R.id.text));
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.image).getVisibility());
        overlay().performClick();
        idle(100);
        // The purchases step's text sits in the overlay's first child rather than in R.id.text, so
        // it is read by position; the demo signal is gone by then.
        assertTrue(((TextView) ((ViewGroup) overlay().getChildAt(0)).getChildAt(0)).getText().toString().startsWith("Without a purchase"));
        assertEquals(0, recycler().getAdapter().getItemCount());
        overlay().performClick();
        idle(100);
        assertNull(overlay());
        assertTrue(SignalSettings.loadSignals(app()).isEmpty());
        assertEquals(View.VISIBLE, MainActivity.bannerView.getVisibility());

        // A clear request brings an overlay back with the banner hidden; skip removes it at once,
        // with no idle, and the banner returns.
        main.get().onClearRequested();
        assertEquals(View.GONE, MainActivity.bannerView.getVisibility());
        overlay().findViewById(R.id.skip).performClick();
        assertNull(overlay());
        assertEquals(View.VISIBLE, MainActivity.bannerView.getVisibility());
    }

    @Test
    public void rowPrefixesAndTextsByKind() {
        // Started with a purchase, so asset names are shown.
        main = TestSupport.startMain(true);
        // signaltype pre, go and cancel become the PREPARE, GO and CANCEL prefixes; only the GO
        // row keeps its open price.
        store("p1", NOW - 10, "EURUSD", "Buy", "Expert", "Binary", "true", "pre");
        store("g1", NOW - 20, "EURUSD", "Sell", "Expert", "Binary", "true", "go");
        store("c1", NOW - 30, "EURUSD", "Buy", "Expert", "Binary", "true", "cancel");
        // A type starting with "stop" on a Forex signal gives the STOP prefix, the (FX) suffix and
        // the Stopped state.
        store("s1", NOW - 40, "GBPUSD", "stop sell", "Expert", "Forex", "true", null);
        broadcast("s1");
        assertEquals("PREPARE: EURUSD", text(row(0), R.id.asset));
        assertEquals(View.GONE, row(0).findViewById(R.id.price).getVisibility());
        assertEquals("GO: EURUSD", text(row(1), R.id.asset));
        assertEquals("Open: 1.12345", text(row(1), R.id.price));
        assertEquals("CANCEL: EURUSD", text(row(2), R.id.asset));
        assertEquals(View.GONE, row(2).findViewById(R.id.price).getVisibility());
        assertEquals("STOP: GBPUSD(FX)", text(row(3), R.id.asset));
        assertEquals("Down (Stopped)", text(row(3), R.id.direction));
    }

    @Test
    public void oldSignalsRemovedWhenSettingOn() {
        main = TestSupport.startMain(false);
        // All three were opened over ten minutes ago; run1 alone carries an expiry, in
        // milliseconds and ten minutes ahead, and it is the only one kept once removal is on,
        // renumbered as row 1.
        store("old1", NOW - 700, "EURUSD", "Buy", "Bot", "Binary", "false", null);
        store("run1", NOW - 800, "EURUSD", "Buy", "Bot", "Binary", "false", null, "timeframeExpiryTime", "" + (NOW + 600) * 1000);
        store("fx1", NOW - 900, "GBPUSD", "Sell", "Bot", "Forex", "false", null);
        broadcast("fx1");
        assertEquals(3, recycler().getAdapter().getItemCount());
        SignalSettings.setRemoveSignals(app(), true);
        // The setting applies on the next reload, which also deletes the removed signals from
        // storage.
        broadcast("fx1");
        assertEquals(1, recycler().getAdapter().getItemCount());
        assertEquals(1, SignalSettings.loadSignals(app()).size());
        assertEquals("run1", SignalSettings.loadSignals(app()).get(0).id);
        assertEquals("1.", text(row(0), R.id.number));
    }

    private void purchase() {
        page().findViewById(R.id.purchaseNets).performClick();
        idle(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Signals", dialog.getTitleView().getText().toString());
        assertEquals("All signals 4.99", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
    }

    /**
     * Writes one signal the way the page reads it: every value a string, open fixed at 1.12345 and
     * tf1 at 5, signaltype only when not null, then key and value pairs from more, which must hold
     * an even count or the missing value throws. It also sets the last id; broadcast() must follow
     * for the page to show the signal.
     */
    private static void store(String id, long openTime, String asset, String type, String f, String market, String manual, String signalType, String... more) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("openTime", "" + openTime);
        map.put("open", "1.12345");
        map.put("asset", asset);
        map.put("tf1", "5");
        map.put("type", type);
        map.put("f", f);
        map.put("forexOrBinary", market);
        map.put("manual", manual);
        if (signalType != null)
            map.put("signaltype", signalType);
        for (int i = 0; i < more.length; i += 2)
            map.put(more[i], more[i + 1]);
        map.put("integerId", "" + SignalSettings.generateUniqueId(app()));
        SignalSettings.storeSignal(app(), id, map);
        SignalSettings.setLastId(app(), id);
    }

    private static void broadcast(String id) {
        app().sendBroadcast(new Intent("com.ixmetia.nets.test_notification.notificationreceived").putExtra("id", id));
        // Lets the receiver and the page update run before the caller asserts.
        idle(100);
    }

    private View page() {
        // Looked up afresh on each call, so rows read after a reload come from the current view.
        return ((MyViewPager) main.get().findViewById(R.id.viewPager)).getPageFragment(0).getView();
    }

    private RecyclerView recycler() {
        return page().findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row with no laid-out view holder, and
        // itemView then throws a NullPointerException.
        return recycler().findViewHolderForAdapterPosition(position).itemView;
    }

    private FancyShowCaseView overlay() {
        ViewGroup content = main.get().findViewById(android.R.id.content);
        // Only the topmost child of the content view counts, so an overlay lying under another
        // view reads as none.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof FancyShowCaseView ? (FancyShowCaseView) last : null;
    }

    private int overlays() {
        int count = 0;
        ViewGroup content = main.get().findViewById(android.R.id.content);
        // Counts every overlay, not just the top one, so two stacked overlays can be told apart
        // from one.
        for (int i = 0; i < content.getChildCount(); i++) {
            count += content.getChildAt(i) instanceof FancyShowCaseView ? 1 : 0;
        }
        return count;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
