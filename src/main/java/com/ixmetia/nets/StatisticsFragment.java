/*
 * Shows win/loss statistics for trading signals read from the Firebase "signals_10" node. Each
 * time the fragment becomes visible it attaches a listener to the newest 5000 signals by openTime.
 * Every snapshot is parsed off the main thread into the signals list, and buildStatistics then
 * turns that list into per-day, per-week, per-month and total ITM/OTM texts. The counts use the
 * channel filter saved under SAVED_FILTER_CHANNEL. The filter and history buttons stay hidden
 * until the first statistics are shown, so they only ever read a loaded list.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixmetia.nets.databinding.StatisticsBindingBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StatisticsFragment.OnFragmentInteractionListener} interface.
 */
public class StatisticsFragment extends Fragment  {
    /**
     * Inflated in onCreateView; every view lookup and visibility change goes through it, so no
     * method that touches views may run before onCreateView.
     */
    private StatisticsBindingBase binding;
    /**
     * Full signal list, sorted by open time, replaced as a whole by onSignalsLoaded on the main
     * thread; null until the first snapshot has been parsed.
     */
    ArrayList<BOSignal> signals;
    /**
     * Hand-off to HistoryActivity: the history button fills it with the filtered signals just
     * before starting that activity.
     */
    public static ArrayList<BOSignal> historySignals;
    /**
     * The hosting activity, set in onCreateView and read from the background tasks for preferences
     * and ITM checks.
     */
    private Context context;
    /**
     * Last statistics built by loadStatistics; while null, updateStatisticsView does nothing and
     * the buttons stay hidden.
     */
    private StatisticsText statistics = null;
    /**
     * Kept together with listener so the same query can later detach it; listener is non-null only
     * while query is set.
     */
    private Query query = null;
    private ValueEventListener listener = null;

    /**
     * Result holder for one statistics build; a null header means that section is hidden, and the
     * text beside it is only shown together with its header.
     */
    class StatisticsText {
        public String summaryHeader = null;

        public String currentWeekHeader = null;
        public String currentWeekText = null;

        public String last4WeeksHeader = null;
        public String last4WeeksText = null;

        public String lastMonthsHeader = null;
        public String lastMonthsText = null;

        public String totalText = null;
    }

    /**
     * Copies each section of statistics into its header and text views, hiding the pair when the
     * header is null; the total and summary lines are hidden when their own string is null.
     */
    private void updateStatisticsView() {
        if(statistics != null) {
            if (statistics.currentWeekHeader != null) {
                binding.currentWeekHeader.setVisibility(View.VISIBLE);
                binding.currentWeekStats.setVisibility(View.VISIBLE);
                binding.currentWeekHeader.setText(statistics.currentWeekHeader);
                binding.currentWeekStats.setText(statistics.currentWeekText);
            } else {
                binding.currentWeekHeader.setVisibility(View.GONE);
                binding.currentWeekStats.setVisibility(View.GONE);
            }

            if (statistics.last4WeeksHeader != null) {
                binding.last4WeeksHeader.setVisibility(View.VISIBLE);
                binding.last4WeeksStats.setVisibility(View.VISIBLE);
                binding.last4WeeksHeader.setText(statistics.last4WeeksHeader);
                binding.last4WeeksStats.setText(statistics.last4WeeksText);
            } else {
                binding.last4WeeksHeader.setVisibility(View.GONE);
                binding.last4WeeksStats.setVisibility(View.GONE);
            }

            if (statistics.lastMonthsHeader != null) {
                binding.lastMonthsHeader.setVisibility(View.VISIBLE);
                binding.lastMonthsStats.setVisibility(View.VISIBLE);
                binding.lastMonthsHeader.setText(statistics.lastMonthsHeader);
                binding.lastMonthsStats.setText(statistics.lastMonthsText);
            } else {
                binding.lastMonthsHeader.setVisibility(View.GONE);
                binding.lastMonthsStats.setVisibility(View.GONE);
            }

            if (statistics.totalText != null) {
                binding.totalStats.setVisibility(View.VISIBLE);
                binding.totalStats.setText(statistics.totalText);
            } else {
                binding.totalStats.setVisibility(View.GONE);
            }

            if (statistics.summaryHeader != null) {
                binding.summaryHeader.setVisibility(View.VISIBLE);
                binding.summaryHeader.setText(statistics.summaryHeader);
            } else {
                binding.summaryHeader.setVisibility(View.GONE);
            }

            // The buttons first become visible here, after signals has been loaded, which is what
            // the button handlers rely on.
            binding.filterButton.setVisibility(View.VISIBLE);
            binding.historyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on each change to visible, so repeated visits replace the listener instead of adding
     * more.
     */
    private void queryFirebase() {
        // Every delivered snapshot, the first and any later change, goes through onSignalsLoaded,
        // which rebuilds the signal list and the statistics from scratch. The listener of an
        // earlier call is removed first, so one listener stays attached.
        if (listener != null) {
            query.removeEventListener(listener);
        }
        // Reads the newest 5000 children by openTime; older signals never reach the statistics.
        query = FirebaseDatabase.getInstance().getReference().child("signals_10").orderByChild("openTime").limitToLast(5000);
        listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AppLog.logMessage("queryFirebase onDataChanged");
                onSignalsLoaded(dataSnapshot);
            }

            // A cancelled or failed read leaves the current signals and statistics unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rebuilds the statistics from the current signals on a background thread and shows them when
     * done; triggered after each load and after each filter change.
     */
    private void loadStatistics() {
        new AsyncTask<Void, Void, Void>() {
            // Each task fills its own object; the field takes it in onPostExecute, on the main
            // thread, after buildStatistics has filled it in.
            final StatisticsText built = new StatisticsText();

            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                // An empty channel selects every signal in filterSignals, and it is also the value
                // stored when the user picks "ALL".
                String channel = settings.getString("SAVED_FILTER_CHANNEL", "");

                if (channel.isEmpty()) {
                    built.summaryHeader = "ITM/OTM for all signals:";
                } else {
                    built.summaryHeader = "ITM/OTM for " + channel + ":";
                }

                // The returned string is not used; all results arrive through the fields of built.
                // If the build throws, built may be partly filled and is still shown.
                buildStatistics(context, channel, signals, built);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Assigned only here, on the main thread, so updateStatisticsView never sees an
                // object a background task is still writing.
                statistics = built;
                updateStatisticsView();
            }
        }.execute();
    }

    /**
     * Detaches the Firebase listener so snapshots stop arriving after the fragment leaves its
     * activity; query is kept, and the next queryFirebase creates a new one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            query.removeEventListener(listener);
            listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Becoming visible is what starts or refreshes loading; hiding the fragment does not detach
     * the listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppLog.logMessage("update");
            queryFirebase();
        }
    }

    /**
     * Returns a new list and leaves the input untouched. An empty selection keeps all signals, the
     * two "Only" entries split on isManualBoolean, and any other value must equal the signal's f
     * field exactly.
     */
    private static ArrayList<BOSignal> filterSignals (ArrayList<BOSignal> inTicks, String selected) {
        ArrayList<BOSignal> outTicks = new ArrayList<BOSignal>();
        for (BOSignal sig : inTicks) {
            if (selected.equals("")) {
                outTicks.add(sig);
            } else if (selected.equals("Only Manual")) {
                if (sig.isManualBoolean()) {
                    outTicks.add(sig);
                }
            } else if (selected.equals("Only Algorithm")) {
                if (!sig.isManualBoolean()) {
                    outTicks.add(sig);
                }
            } else {
                // Any selection other than the three special values is treated as a channel name.
                if (sig.f.equals(selected)) {
                    outTicks.add(sig);
                }
            }
        }

        return outTicks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }


    /**
     * Builds the statistics texts for the signals that match selected and writes them into
     * outputText. Calendar values use New York time. The current week is split per day, weeks of
     * the current year are cut to the latest 4, and months to the latest 12. Returns the months
     * text (or "" when there are no months), and null when any step throws.
     */
    public static String buildStatistics(Context context, String selected, ArrayList<BOSignal> allSignals, StatisticsText outputText) {
        try {
            // Working on the filtered copy means the sort below never reorders the caller's list.
            ArrayList<BOSignal> signals = filterSignals(allSignals, selected);
            // Ascending open time, so the first signal of each bucket is its earliest, which the
            // month legend relies on.
            Collections.sort(signals, new Comparator<BOSignal>() {

                @Override
                public int compare(BOSignal o1, BOSignal o2) {
                    return o1.getOpenTimeLong().compareTo(o2.openTimeLong);
                }
            });

            ArrayList<SignalHistoryAdapter.TimestampedId> currentWeek = new ArrayList<SignalHistoryAdapter.TimestampedId>();
            ArrayList<SignalHistoryAdapter.TimestampedId> last4Weeks = new ArrayList<SignalHistoryAdapter.TimestampedId>();
            ArrayList<SignalHistoryAdapter.TimestampedId> last12Months = new ArrayList<SignalHistoryAdapter.TimestampedId>();

            String stats = "";

            HashMap<Long, ArrayList<BOSignal> > hashMap = new HashMap<Long, ArrayList<BOSignal> >();
            // One calendar is reused for every conversion, so each use first clears it or
            // overwrites the fields it reads.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));

            Date currentDate = new Date(System.currentTimeMillis());
            calendar.setTime(currentDate);
            // WEEK_OF_YEAR follows the default locale's first day of week and minimal days, so
            // week boundaries depend on the device locale.
            int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);

            AppLog.logTagged("STATISTICS", "current week: " + currentWeekOfYear);
            AppLog.logTagged("STATISTICS", "current month: " + currentMonth);
            AppLog.logTagged("STATISTICS", "current year: " + currentYear);

            // First pass: signals in the current week and year, grouped per day. Open times are in
            // seconds, hence the multiplication by 1000 for Date.
            for (int i = 0; i < signals.size(); i++) {
                BOSignal tick = signals.get(i);
                Long timestamp = tick.getOpenTimeLong();
                Date date = new Date(timestamp * 1000L);

                calendar.clear();
                calendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                calendar.setTime(date);

                int signalWeek = calendar.get(Calendar.WEEK_OF_YEAR);
                int signalYear = calendar.get(Calendar.YEAR);

                if (currentWeekOfYear == signalWeek && currentYear == signalYear) {
                    // The day key counts whole UTC days since the epoch, not New York days: an
                    // open time of 1700000000 s gives 1700000000 / 86400 = 19675 after integer
                    // division.
                    Long day = tick.getOpenTimeLong() / 86400;
                    ArrayList<BOSignal> wkTicks = hashMap.get(day);
                    if (wkTicks == null) {
                        wkTicks = new ArrayList<BOSignal>();
                    }

                    wkTicks.add(tick);
                    hashMap.put(day, wkTicks);

                }
            }

            // HashMap iteration has no order, so the rows are collected with their day key and
            // sorted afterwards.
            Iterator<HashMap.Entry<Long, ArrayList<BOSignal>>> it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<Long, ArrayList<BOSignal>> pair = it.next();
                // The key is turned back into milliseconds at UTC midnight of that day before
                // formatting its day name.
                String dayStr = SignalSettings.getDayNameFormat().format(pair.getKey() * 24 * 60 * 60 * 1000);
                int itms = 0;
                int otms = 0;
                int bes = 0;

                Iterator<BOSignal> wkit = pair.getValue().iterator();
                while (wkit.hasNext()) {
                    BOSignal signal = wkit.next();
                    // Signals whose isITM result is null are counted nowhere, neither in the ratio
                    // nor in the total.
                    if (signal != null && signal.isITM(context) != null) {
                        switch (signal.isITM(context)) {
                            case ITM:
                                itms++;
                                break;
                            case OTM:
                                otms++;
                                break;
                            case BE:
                                bes++;
                                break;
                        }
                    }
                }

                String weekText;
                if (bes > 0) {
                    // The percentage is truncated and ignores break-evens: 2 ITM and 1 OTM give
                    // 66%. With 0 ITM and 0 OTM the division gives NaN, which the int cast turns
                    // into 0%.
                    weekText = dayStr + ": " + itms + "/" + otms + " (" + (int)(100.0 * ((double)itms / (double)(itms + otms))) + "%) " + bes + " BE";
                    currentWeek.add(new SignalHistoryAdapter.TimestampedId(pair.getKey(), weekText));
                } else {
                    weekText = dayStr + ": " + itms + "/" + otms + " (" + (int)(100.0 * ((double)itms / (double)(itms + otms))) + "%)";
                    currentWeek.add(new SignalHistoryAdapter.TimestampedId(pair.getKey(), weekText));
                }
            }

            // The map is reused for the week grouping, so the day buckets must go first.
            hashMap.clear();

            // Second pass: every signal of the current New York year, grouped by week number.
            for (int i = 0; i < signals.size(); i++) {
                BOSignal tick = signals.get(i);
                Long timestamp = tick.getOpenTimeLong() * 1000;
                Date date = new Date(timestamp);

                calendar.clear();
                calendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                calendar.setTime(date);

                int signalYear = calendar.get(Calendar.YEAR);

                // Signals from earlier years are skipped, so in the first weeks of a year this
                // section holds only the weeks reached so far.
                if (currentYear == signalYear) {
                    calendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                    timestamp = tick.getOpenTimeLong() * 1000;
                    date = new Date(timestamp);

                    calendar.setTime(date);
                    // The week number itself is the key, and it is also what the rows are later
                    // sorted by.
                    Long weekIndex = (long)calendar.get(Calendar.WEEK_OF_YEAR);

                    ArrayList<BOSignal> wkTicks = hashMap.get(weekIndex);
                    if (wkTicks == null) {
                        wkTicks = new ArrayList<BOSignal>();
                    }

                    wkTicks.add(tick);
                    hashMap.put(weekIndex, wkTicks);

                }
            }

            // For each week bucket, builds a date range label and an ITM/OTM row in the same
            // format as the daily rows.
            it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<Long, ArrayList<BOSignal>> pair = it.next();

                // The week range starts on the first day of the week with this index in the
                // current year, the week that the signals were bucketed by. The end is the start
                // plus 518400001 ms, which is 6 days and 1 ms.
                calendar.clear();
                calendar.set(Calendar.YEAR, currentYear);
                calendar.set(Calendar.WEEK_OF_YEAR, pair.getKey().intValue());
                long startDate = calendar.getTimeInMillis();
                long endDate = startDate + 518400001;

                String weekStartStr = SignalSettings.getShortDateFormat().format(startDate) + " - " + SignalSettings.getShortDateFormat().format(endDate);

                int itms = 0;
                int otms = 0;
                int bes = 0;

                Iterator<BOSignal> wkit = pair.getValue().iterator();
                while (wkit.hasNext()) {
                    BOSignal signal = wkit.next();
                    if (signal != null && signal.isITM(context) != null) {
                        switch (signal.isITM(context)) {
                            case ITM:
                                itms++;
                                break;
                            case OTM:
                                otms++;
                                break;
                            case BE:
                                bes++;
                                break;
                        }
                    }
                }

                String weekText;
                if (bes > 0) {
                    weekText = weekStartStr + ": " + itms + "/" + otms + " (" + (int)(100.0 * ((double)itms / (double)(itms + otms))) + "%) " + bes + "BE";
                    last4Weeks.add(new SignalHistoryAdapter.TimestampedId(pair.getKey(), weekText));
                } else {
                    weekText = weekStartStr + ": " + itms + "/" + otms + " (" + (int)(100.0 * ((double)itms / (double)(itms + otms))) + "%)";
                    last4Weeks.add(new SignalHistoryAdapter.TimestampedId(pair.getKey(), weekText));
                }
            }

            hashMap.clear();

            // Collects the distinct years seen, to decide whether month labels need the year.
            HashSet<Integer> years = new HashSet<Integer>();
            // These formats use the device's default time zone, not New York.
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
            SimpleDateFormat yearFormat = new SimpleDateFormat("MMM yyyy");

            // Clearing once is enough here, since setTime in the loop overwrites the whole time.
            calendar.clear();
            calendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));


            for (int i = 0; i < signals.size(); i++) {
                BOSignal tick = signals.get(i);
                Long timestamp = tick.getOpenTimeLong() * 1000;
                Date date = new Date(timestamp);

                calendar.setTime(date);
                // Month keys are 100 * year + month, with month counted from 0, so December of
                // year Y (100Y + 11) sorts before January of Y + 1 (100Y + 100).
                Long monthIndex = (long)(100 * calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH));

                years.add(calendar.get(Calendar.YEAR));

                ArrayList<BOSignal> wkTicks = hashMap.get(monthIndex);
                if (wkTicks == null) {
                    wkTicks = new ArrayList<BOSignal>();
                }

                wkTicks.add(tick);
                hashMap.put(monthIndex, wkTicks);
            }

            int totalItms = 0;
            int totalOtms = 0;

            it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                String legend;
                HashMap.Entry<Long, ArrayList<BOSignal>> pair = it.next();

                // With a single year, the legend shows only the month name; otherwise it shows
                // month and year.
                if (years.size() == 1) {
                    // Because the list is sorted ascending, index 0 is the earliest signal of that
                    // month, and every bucket holds at least one signal.
                    long timestamp = pair.getValue().get(0).getOpenTimeLong() * 1000;
                    Date date = new Date(timestamp);
                    legend = "" + monthFormat.format(date);
                } else {
                    long timestamp = pair.getValue().get(0).getOpenTimeLong()*1000;
                    Date date = new Date(timestamp);
                    legend = "" + yearFormat.format(date);
                }

                int itms = 0;
                int otms = 0;
                int bes = 0;

                Iterator<BOSignal> wkit = pair.getValue().iterator();
                while (wkit.hasNext()) {
                    BOSignal signal = wkit.next();
                    if (signal != null && signal.isITM(context) != null) {
                        switch (signal.isITM(context)) {
                            case ITM:
                                itms++;
                                break;
                            case OTM:
                                otms++;
                                break;
                            case BE:
                                bes++;
                                break;
                        }
                    }
                }

                String wrText;
                if (bes > 0) {
                    wrText = legend + ": " + itms + "/" + otms + " (" + (int)(100.0 * ((double)itms / (double)(itms + otms))) + "%) " + bes + "BE";
                    last12Months.add(new SignalHistoryAdapter.TimestampedId(pair.getKey(), wrText));
                } else {
                    wrText = legend + ": " + itms + "/" + otms + " (" + (int)(100.0 * ((double)itms / (double)(itms + otms))) + "%)";
                    last12Months.add(new SignalHistoryAdapter.TimestampedId(pair.getKey(), wrText));
                }

                // The total sums every month bucket, including months later dropped by the
                // 12-month trim, and leaves break-evens out.
                totalItms += itms;
                totalOtms += otms;
            }

            // Days are shown newest first.
            Collections.sort(currentWeek, new Comparator<SignalHistoryAdapter.TimestampedId>() {
                @Override
                public int compare(SignalHistoryAdapter.TimestampedId id1, SignalHistoryAdapter.TimestampedId id2)
                {
                    return id2.timestamp.compareTo(id1.timestamp);
                }
            });

            // Ascending first, so removing from index 0 drops the lowest week numbers: weeks 1 to
            // 10 leave weeks 7, 8, 9 and 10.
            Collections.sort(last4Weeks, new Comparator<SignalHistoryAdapter.TimestampedId>() {
                @Override
                public int compare(SignalHistoryAdapter.TimestampedId id1, SignalHistoryAdapter.TimestampedId id2)
                {
                    return id1.timestamp.compareTo(id2.timestamp);
                }
            });

            while (last4Weeks.size() > 4) {
                last4Weeks.remove(0);
            }

            // The remaining weeks are then reversed to newest first for display.
            Collections.sort(last4Weeks, new Comparator<SignalHistoryAdapter.TimestampedId>() {
                @Override
                public int compare(SignalHistoryAdapter.TimestampedId id1, SignalHistoryAdapter.TimestampedId id2)
                {
                    return id2.timestamp.compareTo(id1.timestamp);
                }
            });

            // Same trim as the weeks: ascending month keys, oldest removed until at most 12
            // remain, then newest first.
            Collections.sort(last12Months, new Comparator<SignalHistoryAdapter.TimestampedId>() {
                @Override
                public int compare(SignalHistoryAdapter.TimestampedId id1, SignalHistoryAdapter.TimestampedId id2)
                {
                    return id1.timestamp.compareTo(id2.timestamp);
                }
            });

            while (last12Months.size() > 12) {
                last12Months.remove(0);
            }

            Collections.sort(last12Months, new Comparator<SignalHistoryAdapter.TimestampedId>() {
                @Override
                public int compare(SignalHistoryAdapter.TimestampedId id1, SignalHistoryAdapter.TimestampedId id2)
                {
                    return id2.timestamp.compareTo(id1.timestamp);
                }
            });

            // Each section becomes one line per row; an empty section clears its header and text
            // so the view hides it.
            stats = "";
            if (currentWeek.size() > 0) {
                outputText.currentWeekHeader = "Current Week: ";
                for (SignalHistoryAdapter.TimestampedId id : currentWeek) {
                    stats = stats + id.text + "\n";
                }
                outputText.currentWeekText = stats;
            } else {
                outputText.currentWeekHeader = null;
                outputText.currentWeekText = null;
            }

            stats = "";
            if (last4Weeks.size() > 0) {
                outputText.last4WeeksHeader = "Last 4 weeks:";
                for (SignalHistoryAdapter.TimestampedId id : last4Weeks) {
                    stats = stats + id.text + "\n";
                }
                outputText.last4WeeksText = stats;
            } else {
                outputText.last4WeeksHeader = null;
                outputText.last4WeeksText = null;
            }

            stats = "";
            if (last12Months.size() > 0) {
                // The header shows the real count, for example "Last 3 months" when only three
                // months have signals.
                outputText.lastMonthsHeader = "Last " + last12Months.size() + " months: ";
                for (SignalHistoryAdapter.TimestampedId id : last12Months) {
                    stats = stats + id.text + "\n";
                }
                outputText.lastMonthsText = stats;
            } else {
                outputText.lastMonthsHeader = null;
                outputText.lastMonthsText = null;
            }

            // The same truncation and NaN rule as the rows applies: no ITM or OTM at all gives 0%.
            outputText.totalText = "Total: " + totalItms + "/" + totalOtms + " (" + (int)(100.0 * ((double)totalItms / (double)(totalItms + totalOtms))) + "%)";

            // stats still holds the text of the month section, the last one built.
            return stats;
        } catch (Throwable e) {
            AppLog.logMessage("ERRORMESSS: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Inflates the layout, wires both buttons and hides them until the first statistics arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stored for the background tasks and the click handlers, which all read preferences
        // through it.
        context = getActivity();
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_statistic, container, false);

        binding.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                String channel = settings.getString("SAVED_FILTER_CHANNEL", "");
                // Uses the same saved channel as the statistics, so the history shows the signals
                // those counts were built from.
                historySignals = filterSignals(signals, channel);
                Intent intent = new Intent(context, HistoryActivity.class);
                StatisticsFragment.this.startActivity(intent);
            }
        });

        // Offers the fixed choices and the channels seen recently; picking one saves it and
        // rebuilds the statistics.
        binding.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> channelList = new ArrayList<>();
                HashSet<String> channels = new HashSet<>();
                // Open times are in seconds, so they are scaled to milliseconds before being
                // compared with the clock.
                for(BOSignal signal : signals) {
                    // channels seen within the last 30 days
                    if (System.currentTimeMillis() - signal.getOpenTimeLong() * 1000L < 2592000000L)
                        channels.add(signal.f);
                }

                channelList.addAll(channels);

                // The callback looks up channelList only when an item is tapped, after the sort
                // and prepends below, so its indexes match the adapter's order.
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback()
                {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item)
                    {
                        String newChannel = channelList.get(index);
                        // "ALL" is stored as the empty string, which filterSignals treats as no
                        // filter.
                        if (newChannel.equals("ALL")) {
                            newChannel = "";
                        }

                        AppLog.logMessage("new channel: " + newChannel);
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        // commit writes synchronously, so the background task started next reads
                        // the new channel.
                        settings.edit().putString("SAVED_FILTER_CHANNEL", newChannel).commit();

                        loadStatistics();

                        dialog.dismiss();
                    }
                });

                // Channel names are sorted alphabetically before the fixed entries are put in
                // front.
                Collections.sort(channelList, new Comparator<String>() {
                    @Override
                    public int compare(String side1, String side2) {
                        return side1.compareTo(side2);
                    }
                });

                // Each insert goes to index 0, so the final order is ALL, Only Algorithm, Only
                // Manual, then the channels.
                channelList.add(0, "Only Manual");
                channelList.add(0, "Only Algorithm");
                channelList.add(0, "ALL");

                for (String item : channelList) {

                    MaterialSimpleListItem.Builder itemBuilder = new MaterialSimpleListItem.Builder(context);
                    itemBuilder.content(item);
                    itemBuilder.backgroundColor(Color.WHITE);

                    MaterialSimpleListItem selectItem = itemBuilder.build();
                    adapter.add(selectItem);
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title("Filter by signal channel");
                // Selection is handled by the adapter's own callback, so no list callback is
                // passed here.
                builder.adapter(adapter, null);
                builder.show();
            }
        });

        // Shown later by updateStatisticsView, which only runs once signals is set.
        binding.filterButton.setVisibility(View.GONE);
        binding.historyButton.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.logMessage("onViewCreated");
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Requires the host activity to implement OnFragmentInteractionListener and throws a
     * RuntimeException otherwise; the interface declares no methods.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Parses one snapshot into a fresh, sorted list in the background, then swaps it in and
     * rebuilds the statistics.
     */
    public void onSignalsLoaded(final DataSnapshot signalDataSnapshot) {

        new AsyncTask<Void, Void, Void>() {
            final ArrayList<BOSignal> loaded = new ArrayList<BOSignal>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A new list is filled here and replaces the field on the main thread, so each
                // snapshot rebuilds the signals completely and the buttons never read a list
                // that is still being filled.
                for (DataSnapshot snapshot : signalDataSnapshot.getChildren()) {
                    BOSignal tick = snapshot.getValue(BOSignal.class);
                    // Each parsed signal keeps its snapshot in child.
                    tick.child = snapshot;
                    loaded.add(tick);
                }

                // Sorted with SignalHistoryFragment's open-time comparator before the list is
                // published.
                Collections.sort(loaded, SignalHistoryFragment.OPEN_TIME_COMPARATOR);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The swap and the next build both happen on the main thread, so loadStatistics
                // always starts from a fully parsed list.
                signals = loaded;
                loadStatistics();
            }
        }.execute();
    }
}
