/*
 * Tests the statistics page, the history screen and BOSignal's ITM/OTM and pips rules against JSON
 * data written through TestSupport. AsyncTask work goes to a single background thread, and
 * settle() alternates idling the paused main looper with waiting on that thread, so chained
 * background and main-thread steps finish before the assertions. Signals are placed at noon UTC of
 * the current day, with one 400 days earlier. Two tests swap the executor for a list to hold tasks
 * back and check what happens before those tasks run.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.ixmetia.nets.databinding.BosignalHistoryItemBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@LooperMode(LooperMode.Mode.PAUSED)
public class StatisticsTest {
    /**
     * One thread runs tasks in submit order, so waiting on an empty task in settle() also waits
     * for all work submitted earlier.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private MainActivity main;
    private long noon;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ShadowPausedAsyncTask.overrideExecutor(background);
        long now = System.currentTimeMillis() / 1000;
        // Midnight UTC of today plus twelve hours: now = 90000 gives 86400 + 43200 = 129600.
        noon = now - now % 86400 + 43200;
        // Four signals opened today at noon and one 400 days earlier; signal 4 has no close.
        TestSupport.writeData(data(sig(1, "Delta", false, "EURUSD", "1.1000", "Buy", noon, "1.1012"),
                sig(2, "Beta", false, "USDJPY", "110.00", "Sell", noon, "110.05"),
                sig(3, "Delta", true, "EURUSD", "1.2000", "Buy", noon, "1.1990"),
                sig(4, "Beta", false, "GBPUSD", "1.3000", "Buy", noon, null),
                sig(5, "Gamma", false, "EURUSD", "1.1000", "Buy", noon - 400 * 86400, "1.1005")));
    }

    @After
    public void tearDown() {
        background.shutdownNow();
    }

    private static String data(String... signals) {
        return "{\"database\":{\"signals_10\":{" + String.join(",", signals) + "}}}";
    }

    private static String sig(int id, String f, boolean manual, String asset, String open, String type, long openTime, String close) {
        // Algorithm closes read price:millis with the stamp at open plus 300 s, while manual
        // closes are the bare price; a null close leaves the closes field out.
        String closes = close == null ? "" : ",\"closes\":[\"" + close + (manual ? "" : ":" + (openTime + 300) * 1000) + "\"]";
        return "\"k" + id + "\":{\"id\":\"" + id + "\",\"f\":\"" + f + "\",\"manual\":\"" + manual + "\",\"asset\":\"" + asset
                + "\",\"open\":\"" + open + "\",\"type\":\"" + type + "\",\"tf\":\"1\",\"openTime\":" + openTime + closes + "}";
    }

    private void settle(long millis) throws Exception {
        TestSupport.idle(millis);
        // Four rounds of waiting on the background thread and then idling 100 ms let work that
        // queues further work in turn finish, up to four hops.
        for (int i = 0; i < 4; i++) {
            background.submit(() -> { }).get();
            TestSupport.idle(100);
        }
    }

    private void openStatistics() throws Exception {
        main = TestSupport.startMain(false).get();
        main.findViewById(R.id.navigation_history).performClick();
        settle(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> filter() throws Exception {
        main.findViewById(R.id.filterButton).performClick();
        settle(0);
        // Opens the filter dialog and reads its choices as display text in list order.
        MaterialSimpleListAdapter adapter = (MaterialSimpleListAdapter) dialog().getRecyclerView().getAdapter();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            choices.add(adapter.getItem(i).getContent().toString());
        }
        return choices;
    }

    private void choose(String channel) throws Exception {
        // The channel must be one of the listed choices; otherwise the index is -1 and no view
        // holder is found.
        int index = filter().indexOf(channel);
        dialog().getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        settle(0);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only rows attached as children are read, so rows outside the visible area are not
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            BosignalHistoryItemBinding row = ((SignalViewHolder) list.getChildViewHolder(list.getChildAt(i))).binding;
            // Each row reads "sender status", plus the pips when the pips text is visible.
            rows.add(row.senderText.getText() + " " + row.statusText.getText() + (row.pipsText.getVisibility() == View.VISIBLE ? " " + row.pipsText.getText() : ""));
        }
        return rows;
    }

    /**
     * Builds a signal with id 1 and tf 1, opened at noon, with the given closes in order.
     */
    private BOSignal signal(boolean manual, String asset, String open, String type, String... closes) {
        BOSignal signal = new BOSignal();
        signal.setId("1");
        signal.setAsset(asset);
        signal.setOpen(open);
        signal.setType(type);
        signal.setTf("1");
        signal.setOpenTime("" + noon);
        signal.setManual("" + manual);
        signal.setCloses(new ArrayList<>(Arrays.asList(closes)));
        return signal;
    }

    private String at(int minutes) {
        // A close stamp the given minutes after noon, in milliseconds: at(5) is ":" + (noon + 300)
        // * 1000.
        return ":" + (noon + minutes * 60) * 1000;
    }

    // The statistics page's day, week, month and total lines, then a sender chosen in Filter.
    @Test
    public void statisticsPageShowsDaysWeeksMonthsAndTotalAndFiltersBySender() throws Exception {
        openStatistics();
        assertEquals("ITM/OTM for all signals:", text(R.id.statisticsHeadline));
        // Percent is ITM over ITM plus OTM: today holds signal 1 ITM, signals 2 and 3 OTM, so 1/3
        // gives 33%; signal 4, with no close, counts in neither.
        assertTrue(text(R.id.currentWeekBody), text(R.id.currentWeekBody).matches("\\w+: 1/2 \\(33%\\)\n"));
        assertTrue(text(R.id.lastWeeksBody), text(R.id.lastWeeksBody).matches("[^\n]+ - [^\n]+: 1/2 \\(33%\\)\n"));
        assertEquals("Last 2 months: ", text(R.id.lastMonthsTitle));
        // Two month lines: this month's 1/2 and the month of the 400-day-old Gamma ITM, where 1/0
        // gives 100%.
        assertTrue(text(R.id.lastMonthsBody), text(R.id.lastMonthsBody).matches("\\w+ \\d{4}: 1/2 \\(33%\\)\n\\w+ \\d{4}: 1/0 \\(100%\\)\n"));
        assertEquals("Total: 2/2 (50%)", text(R.id.total));

        // Delta has signal 1 ITM and signal 3 OTM, both this month, so only one month line
        // remains.
        choose("Delta");
        assertEquals("ITM/OTM for Delta:", text(R.id.statisticsHeadline));
        assertTrue(text(R.id.currentWeekBody).endsWith(": 1/1 (50%)\n"));
        assertEquals("Last 1 months: ", text(R.id.lastMonthsTitle));
        assertEquals("Total: 1/1 (50%)", text(R.id.total));

        // shown again after another page, the page keeps one database listener
        main.findViewById(R.id.navigation_signals).performClick();
        main.findViewById(R.id.navigation_history).performClick();
        settle(0);
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        TestSupport.writeData(data(sig(1, "Delta", false, "EURUSD", "1.1000", "Buy", noon, "1.1012")));
        TestSupport.idle(1000);
        assertEquals(1, queued.size());
    }

    // History lists the signals with their status and follows the file (added, closes changed, removed).
    @Test
    public void historyListsTheSignalsAndFollowsTheFile() throws Exception {
        openStatistics();
        main.findViewById(R.id.displayHistory).performClick();
        // The history screen is built from the intent the button started.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(0);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // 1.1000 to 1.1012 on a Buy is 12 pips ITM and 110.00 to 110.05 on a Sell is 5 pips OTM;
        // signal 4 shows no close and no pips.
        assertEquals(Arrays.asList("Delta ITM 12.0 PIPs", "Beta OTM 5.0 PIPs", "Delta OTM 10.0 PIPs", "Beta No close", "Gamma ITM 5.0 PIPs"), rows(list));
        BosignalHistoryItemBinding first = ((SignalViewHolder) list.getChildViewHolder(list.getChildAt(0))).binding;
        // Prices show at five decimals, and Buy shows as Up.
        assertEquals("Open: 1.10000, Close: 1.10120, Up", first.priceText.getText().toString());
        assertTrue(first.detailsText.getText().toString().startsWith("Expiry time: "));
        assertEquals(history.getColor(R.color.bo_green), first.statusText.getCurrentTextColor());

        // the rows' list changes on the main thread only, after the tasks' background work
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        TestSupport.writeData(data(sig(1, "Delta", false, "EURUSD", "1.1000", "Buy", noon, "1.1012"),
                sig(3, "Delta", true, "EURUSD", "1.2000", "Buy", noon, "1.1990"),
                sig(4, "Beta", false, "GBPUSD", "1.3000", "Buy", noon, "1.3010"),
                sig(5, "Gamma", false, "EURUSD", "1.1000", "Buy", noon - 400 * 86400, "1.1005"),
                sig(6, "Omega", false, "EURUSD", "1.1000", "Sell", noon + 60, "1.1000")));
        TestSupport.idle(1000);
        // The queued runnables do only the background part and post their results to the paused
        // looper, so the list stays as copied until settle() idles it.
        List<BOSignal> shown = new ArrayList<>(((SignalHistoryAdapter) list.getAdapter()).signals);
        queued.forEach(Runnable::run);
        assertEquals(shown, ((SignalHistoryAdapter) list.getAdapter()).signals);
        settle(0);
        // Signal 2 is gone, signal 4 now closes 1.3000 to 1.3010 (10 pips ITM), and Omega, opened
        // a minute after noon with its close equal to its open, is BE with no pips and comes
        // first.
        assertEquals(Arrays.asList("Omega BE", "Delta ITM 12.0 PIPs", "Delta OTM 10.0 PIPs", "Beta ITM 10.0 PIPs", "Gamma ITM 5.0 PIPs"), rows(list));
    }

    // Filter: fixed choices, senders of the last 30 days sorted, each choice saved and applied.
    @Test
    public void filterListsAllAlgorithmManualAndRecentSendersAndSavesTheChoice() throws Exception {
        openStatistics();
        // Three fixed choices, then the senders of the last 30 days sorted by name; Gamma's only
        // signal is 400 days old, so it is left out.
        assertEquals(Arrays.asList("ALL", "Only Algorithm", "Only Manual", "Beta", "Delta"), filter());
        choose("Only Manual");
        assertEquals("Only Manual", PreferenceManager.getDefaultSharedPreferences(main).getString("SAVED_FILTER_CHANNEL", null));
        // Signal 3 is the only manual one, and it is OTM.
        assertEquals("Total: 0/1 (0%)", text(R.id.total));
        choose("Only Algorithm");
        // Algorithm signals 1, 2 and 5 give 2 ITM and 1 OTM; 2/3 is cut down to 66%, not rounded
        // to 67%.
        assertEquals("Total: 2/1 (66%)", text(R.id.total));
        choose("ALL");
        // ALL is saved as an empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("SAVED_FILTER_CHANNEL", null));
        assertEquals("ITM/OTM for all signals:", text(R.id.statisticsHeadline));
        assertEquals("Total: 2/2 (50%)", text(R.id.total));
        assertFalse(dialog().isShowing());
    }

    // Algorithm binary: the close at open minute + duration; manual: the newest close; BE at five decimals.
    @Test
    public void isITMTakesTheCloseAtTheExpiryMinuteForAlgorithmsAndTheNewestCloseForManual() {
        Context c = TestSupport.app();
        // Only the close stamped five minutes after the open decides: 1.0990 is below the Buy
        // open, so OTM, and the closes at four and six minutes are ignored.
        assertEquals(ITMOTMBE.OTM, signal(false, "EURUSD", "1.1000", "Buy", "1.1050" + at(4), "1.0990" + at(5), "1.1050" + at(6)).isITM(c));
        assertEquals(ITMOTMBE.ITM, signal(false, "EURUSD", "1.1000", "Sell", "1.0990" + at(5)).isITM(c));
        // A close at another minute alone, or no close at all, gives NOCLOSE.
        assertEquals(ITMOTMBE.NOCLOSE, signal(false, "EURUSD", "1.1000", "Buy", "1.1050" + at(4)).isITM(c));
        assertEquals(ITMOTMBE.NOCLOSE, signal(false, "EURUSD", "1.1000", "Buy").isITM(c));
        // 1.100004 differs from 1.1000 only past the fifth decimal, so it counts as break-even.
        assertEquals(ITMOTMBE.BE, signal(false, "EURUSD", "1.1000", "Buy", "1.100004" + at(5)).isITM(c));
        // Manual closes carry no time stamp; the newest one decides.
        assertEquals(ITMOTMBE.ITM, signal(true, "EURUSD", "1.1000", "Sell", "1.0990").isITM(c));
        assertEquals(ITMOTMBE.OTM, signal(true, "EURUSD", "1.1000", "Buy", "1.0990").isITM(c));
        assertEquals(ITMOTMBE.BE, signal(true, "EURUSD", "1.1000", "Buy", "1.100004").isITM(c));
        assertEquals(ITMOTMBE.NOCLOSE, signal(true, "EURUSD", "1.1000", "Buy").isITM(c));
        // the real open decides, not the open rounded for display
        assertEquals(ITMOTMBE.OTM, signal(false, "US30", "30000.6", "Buy", "30000.5" + at(5)).isITM(c));
        assertEquals(ITMOTMBE.ITM, signal(true, "USDJPY", "110.126", "Buy", "110.127").isITM(c));
    }

    // A week's date range holds the days of the week whose signals it counts.
    @Test
    public void weekRangeHoldsTheDaysOfItsWeek() throws Exception {
        // Noon in New York on the Wednesday of the Sunday-based week holding 15 July of this year;
        // if 15 July is a Friday, adding 4 - 6 days lands on 13 July. set() leaves the
        // milliseconds as they were.
        Calendar newYork = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        newYork.set(newYork.get(Calendar.YEAR), Calendar.JULY, 15, 12, 0, 0);
        newYork.add(Calendar.DAY_OF_MONTH, Calendar.WEDNESDAY - newYork.get(Calendar.DAY_OF_WEEK));
        BOSignal midJuly = signal(false, "EURUSD", "1.1000", "Buy");
        midJuly.setOpenTime("" + newYork.getTimeInMillis() / 1000);
        // StatisticsText is an inner class, so it needs an enclosing StatisticsFragment instance.
        StatisticsFragment.StatisticsText text = new StatisticsFragment().new StatisticsText();
        // An empty channel, the value saved for the ALL choice.
        StatisticsFragment.buildStatistics(TestSupport.app(), "", new ArrayList<>(Arrays.asList(midJuly)), text);

        // The week text starts "start - end: counts", so splitting on ": " and then on " - "
        // yields the two dates.
        String[] range = text.last4WeeksText.split(": ")[0].split(" - ");
        DateFormat format = SignalSettings.getShortDateFormat();
        // A round trip through the short format drops the time of day, so the day compares to the
        // range ends at day precision, both ends included.
        Date day = format.parse(format.format(newYork.getTime()));
        assertFalse(day.before(format.parse(range[0])));
        assertFalse(day.after(format.parse(range[1])));
    }

    // Pips or points by asset kind and price size.
    @Test
    public void pipsScaleByAssetKind() {
        Context c = TestSupport.app();
        // Pips are absolute price moves over a size per asset kind: 0.0012 / 0.0001 is 12 for
        // EURUSD, 0.05 / 0.01 is 5 for USDJPY.
        assertEquals("12.0 PIPs", signal(false, "EURUSD", "1.1000", "Buy", "1.1012" + at(5)).getPips(c));
        assertEquals("5.0 PIPs", signal(false, "USDJPY", "110.00", "Sell", "110.05" + at(5)).getPips(c));
        // Gold counts points of 0.001, so 1.50 gives 1500; US30 counts 1 per pip even on a loss,
        // UK100 0.1 and BRENT 0.01.
        assertEquals("1500.0 Points", signal(false, "XAUUSD", "1800.00", "Buy", "1801.50" + at(5)).getPips(c));
        assertEquals("10.0 PIPs", signal(false, "US30", "30000", "Buy", "29990" + at(5)).getPips(c));
        assertEquals("12.0 PIPs", signal(false, "UK100", "1500.0", "Buy", "1501.2" + at(5)).getPips(c));
        assertEquals("12.0 PIPs", signal(false, "BRENT", "150.00", "Buy", "150.12" + at(5)).getPips(c));
    }
}
