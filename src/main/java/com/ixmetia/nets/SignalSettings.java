/*
 * Keeps the app's settings, purchase flags and received signals in the default SharedPreferences,
 * and adds sound, bitmap, theme-colour and summary-text helpers for the UI. Signals are stored as
 * one Gson JSON array: storeSignal parses a data map into a BOSignal and hands it to addSignal,
 * which loads the list, merges the signal, normalizes and saves it back. Every signal change
 * reloads the whole list through loadSignals and rewrites it through saveSignals, so
 * normalizeSignals always shapes what callers see. Shared static state is the cached preferences
 * object and five lazily built date formats.
 */
package com.ixmetia.nets;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SignalSettings {

    /**
     * Set by the first getPrefs call from whatever context comes first, then reused; the methods
     * that call PreferenceManager directly read and write the same default preferences file.
     */
    static SharedPreferences prefs;
    /**
     * Each format stays null until its getter first runs, and every caller then shares that one
     * instance.
     */
    static DateFormat dateTimeFormat;
    static DateFormat shortDateFormat;
    static DateFormat timeFormat;
    static DateFormat shortTimeFormat;
    static DateFormat dayNameFormat;

    /**
     * These formats are created lazily, cached and shared, and DateFormat is not thread-safe.
     */
    public static DateFormat getShortDateFormat() {
        if (shortDateFormat == null) {
            shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        return shortDateFormat;
    }

    public static DateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            dateTimeFormat = DateFormat.getDateTimeInstance();
        }
        return dateTimeFormat;
    }

    public static DateFormat getDayNameFormat() {
        if (dayNameFormat == null) {
            // The one-argument SimpleDateFormat uses the default locale, so "EEE" gives that
            // locale's short day name.
            dayNameFormat = new SimpleDateFormat("EEE");
        }
        return dayNameFormat;
    }

    public static DateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat = DateFormat.getTimeInstance();
        }
        return timeFormat;
    }

    public static DateFormat getShortTimeFormat() {
        if (shortTimeFormat == null) {
            shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return shortTimeFormat;
    }

    /**
     * Always returns a list, never null: a missing key, a null parse result or unreadable JSON all
     * give an empty list, and the result is then deduplicated, sorted newest first and capped at
     * 20.
     */
    public static ArrayList<BOSignal> loadSignals(Context context) {
        Gson gson = new Gson();

        String json = getPrefs(context).getString("KEY_BOSIGNALS_ARRAY", null);
        Type type = new TypeToken<ArrayList<BOSignal>>() {
        }.getType();
        ArrayList<BOSignal> items = null;
        try {
            // Gson returns null for a null string, which covers the missing key; any parse error
            // is swallowed, so corrupt stored data reads as no signals.
            items = gson.fromJson(json, type);
        } catch (Throwable t) {
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        normalizeSignals(context, items);
        return items;
    }

    /**
     * Groups signals by id into three maps: manual "pre", other manual, and non-manual. Walking
     * from the end means the earliest list entry for an id is put last and wins. A manual "pre"
     * signal is dropped when a manual non-pre signal shares its id, while a non-manual signal with
     * that id survives. Example: [A id 5 manual pre, B id 5 manual, C id 5 non-manual] ends as B
     * and C.
     */
    private static void normalizeSignals(Context context, ArrayList<BOSignal> items) {
        Map<String, BOSignal> boSignals = new HashMap<>();
        Map<String, BOSignal> exPreSignals = new HashMap<>();
        Map<String, BOSignal> exOtherSignals = new HashMap<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            BOSignal signal = items.get(i);
            // Assumes every stored signal has a non-null id, since HashMap accepts a null key but
            // the later equals calls on preId would fail.
            if (signal.isManualBoolean()) {
                if (signal.signalType != null && signal.signalType.equals("pre")) {
                    exPreSignals.put(signal.id, signal);
                } else {
                    exOtherSignals.put(signal.id, signal);
                }
            } else {
                boSignals.put(signal.id, signal);
            }
        }

        items.clear();
        for (Map.Entry<String, BOSignal> entry : exOtherSignals.entrySet()) {
            // Removes through the iterator because removing from exPreSignals directly while
            // walking its entry set would throw ConcurrentModificationException.
            for (Iterator<Map.Entry<String, BOSignal>> iterator = exPreSignals.entrySet().iterator(); iterator.hasNext(); ) {
                String preId = iterator.next().getKey();
                if (preId.equals(entry.getKey())) {
                    iterator.remove();
                }
            }
        }
        items.addAll(exOtherSignals.values());
        items.addAll(exPreSignals.values());
        items.addAll(boSignals.values());

        // sort by reverse openTime
        Collections.sort(items, new Comparator<BOSignal>() {
            @Override
            public int compare(final BOSignal object1, final BOSignal object2) {

                long object1Long = object1.getOpenTimeLong();
                long object2Long = object2.getOpenTimeLong();

                // Descending order: for open times 100 and 200, object1=100 and object2=200 give
                // 1, so the 200 signal comes first; Collections.sort is stable, so ties keep the
                // group order added above.
                return (object2Long < object1Long) ? -1 : ((object2Long == object1Long) ? 0 : 1);
            }
        });

        // keep at most 20 signals
        while (items.size() > 20) {
            // The list is sorted newest first, so trimming from the end drops the signals with the
            // oldest open times.
            items.remove(items.size() - 1);
        }
    }

    /**
     * The whole list is written under one key with apply, which writes to disk asynchronously,
     * unlike the commit calls used by the other setters.
     */
    public static void saveSignals(Context context, ArrayList<BOSignal> signals) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(signals, new TypeToken<ArrayList<BOSignal>>() {
        }.getType());
        editor.putString("KEY_BOSIGNALS_ARRAY", json);
        editor.apply();
    }

    /**
     * True when the one-time flag is set or a nonzero purchase time is stored; markOneTimePurchase
     * sets both.
     */
    public static boolean hasAccess(Context context) {
        if (isOneTimePurchase(context)) {
            return true;
        }
        if (hasPurchase(context)) {
            return true;
        }
        return false;
    }

    /**
     * Grants access for a one-time purchase, for a purchase label containing "member" in any case,
     * for the AFFILIATE product type, and otherwise only when a purchase time is stored.
     */
    public static boolean isSignalAllowed(Context context, BOSignal signal) {
        if (isOneTimePurchase(context)) {
            return true;
        }
        if (getPurchaseWhich(context).toLowerCase().contains("member")) {
            return true;
        } else {
            return ProductConfig.DEFAULT_PRODUCT_TYPE == ProductType.AFFILIATE ? true
                    : hasPurchase(context);
        }
    }

    public static boolean needsTutorial(Context context) {
        return getPrefs(context).getBoolean("KEY_NEEDS_TUTORIAL", true);
    }

    /**
     * A stored signal with the same id keeps its data and only takes the new type when the
     * incoming signal is a stop and the stored one is not; in every other case the new signal is
     * appended. Since it lands at the end, normalizeSignals then keeps the older stored entry when
     * both fall in the same group.
     */
    public static void addSignal(Context context, BOSignal signal) {
        ArrayList<BOSignal> items = loadSignals(context);
        boolean added = true;
        for (BOSignal item : items) {
            if (item.id.equals(signal.id)) {

                // a stop update only changes the type of the stored signal
                if (signal.type.contains("stop") && !item.type.contains("stop")) {
                    item.type = signal.type;
                    added = false;
                    break;
                }
            }
        }
        if (added) {
            items.add(signal);
        }
        normalizeSignals(context, items);
        saveSignals(context, items);
    }

    /**
     * Updates every stored entry with a matching id and saves the list in loadSignals order.
     */
    public static void updateSignalOpen(Context context, BOSignal signal) {
        ArrayList<BOSignal> items = loadSignals(context);
        for (BOSignal item : items) {
            if (item.getId().equals(signal.getId())) {
                item.setOpen(signal.getOpen());
            }
        }
        saveSignals(context, items);
    }

    public static void updateSignalLevels(Context context, BOSignal signal) {
        ArrayList<BOSignal> items = loadSignals(context);
        for (BOSignal item : items) {
            if (item.getId().equals(signal.getId())) {
                item.setStopLoss(signal.getStopLoss());
                item.setTakeProfit(signal.getTakeProfit());
            }
        }
        saveSignals(context, items);
    }

    /**
     * Removes every entry with the id. Because the loop runs backwards, the returned index is the
     * lowest position removed in the normalized list, or -1 when nothing matched.
     */
    public static int removeSignal(Context context, BOSignal signal) {
        ArrayList<BOSignal> items = loadSignals(context);
        AppLog.logMessage("signals size before: " + items.size());
        int removedIndex = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).id.equals(signal.id)) {
                items.remove(i);
                removedIndex = i;
            }
        }
        saveSignals(context, items);
        return removedIndex;
    }

    /**
     * Draws a random int and redraws, reloading the list each time, while it equals a stored
     * non-negative integerId.
     */
    public static int generateUniqueId(Context context) {
        ArrayList<BOSignal> items = loadSignals(context);
        int id = new Random().nextInt();
        for (int i = 0; i < items.size(); i++) {
            int integerId = items.get(i).integerId;
            // A negative draw can never match this test, so it is always returned at once.
            if (integerId >= 0 && id == integerId) {
                // collides with a stored signal, draw again
                return generateUniqueId(context);
            }
        }
        return id;
    }

    public static boolean isReceiveFx(Context context) {
        return getPrefs(context).getBoolean("KEY_RECEIVE_FX", true);
    }

    public static void setReceiveFx(Context context, Boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPrefs(context).edit().putBoolean("KEY_RECEIVE_FX", value).commit();
    }

    public static boolean isReceiveBo(Context context) {
        return getPrefs(context).getBoolean("KEY_RECEIVE_BO", true);
    }

    public static void setReceiveBo(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean("KEY_RECEIVE_BO", value).commit();
    }

    public static boolean isReceiveAlgorithm(Context context) {
        return getPrefs(context).getBoolean("KEY_RECEIVE_ALGORITHM", true);
    }


    /**
     * Only the first context is used; every later call gets that same cached object whatever
     * context it passes.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public static void setLastId(Context context, String lastId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastId", lastId).commit();
    }

    public static String getLastId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastId", null);
    }

    public static boolean isOpenFinmax(Context context) {
        return getPrefs(context).getBoolean("KEY_OPEN_FINMAX", true);
    }

    public static boolean setOpenFinmax(Context context, boolean value) {
        return getPrefs(context).edit().putBoolean("KEY_OPEN_FINMAX", value).commit();
    }

    public static boolean isMute(Context context) {
        return getPrefs(context).getBoolean("KEY_IS_MUTE", false);
    }

    public static void setMute(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("KEY_IS_MUTE", value).commit();
    }

    public static String getSoundName(Context context) {
        // The default is entry 1 of sounds_array, which getSoundUri maps to the a1 raw sound.
        return getPrefs(context).getString("KEY_SOUND_NAME", context.getResources().getStringArray(R.array.sounds_array)[1]);
    }

    public static void setSoundName(Context context, String value) {
        getPrefs(context).edit().putString("KEY_SOUND_NAME", value).commit();
    }

    public static String getBrokerName(Context context) {
        // Falls back to entry 2 of the brokers array when no broker has been chosen.
        return getPrefs(context).getString("KEY_BROKERNAME_NAME", context.getResources().getStringArray(R.array.brokers)[2]);
    }

    public static void setBrokerName(Context context, String value) {
        getPrefs(context).edit().putString("KEY_BROKERNAME_NAME", value).commit();
    }

    public static boolean isDarkMode(Context context) {
        return getPrefs(context).getBoolean("KEY_DARK_MODE", true);
    }

    public static void setDarkMode(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("KEY_DARK_MODE", value).commit();
    }

    /**
     * Leaves KEY_PURCHASE_ONE_TIME and KEY_PURCHASE_WHICH in place, so isOneTimePurchase and the
     * member check in isSignalAllowed still see their stored values.
     */
    public static void clearPurchases(Context context) {
        getPrefs(context).edit().remove("KEY_PURCHASE").commit();
        getPrefs(context).edit().remove("KEY_PURCHASE_MATEZA").commit();
        getPrefs(context).edit().remove("KEY_PURCHASE_MEMBER").commit();
        getPrefs(context).edit().remove("KEY_PURCHASE_MONTHLY").commit();
    }

    /**
     * The comparison assumes every stored signal has a non-null f.
     */
    public static void removeTutorialSignals(Context context) {
        ArrayList<BOSignal> items = loadSignals(context);
        for (int i = items.size() - 1; i >= 0; i--) {
            BOSignal item = items.get(i);
            // Lower-casing first makes the match ignore case, so "Tutorial" and "TUTORIAL" are
            // removed too.
            if (item.f.toLowerCase().equals("tutorial")) {
                items.remove(i);
            }
        }
        saveSignals(context, items);
    }

    public static void markDisclaimerShown(Context context) {
        // Both this setter and isDisclaimerShown use the same suffixed key; renaming it in one
        // place alone would make the disclaimer show again or never be recorded.
        getPrefs(context).edit().putBoolean("KEY_DISCLAIMER_SHOWN_4", true).commit();
    }

    public static boolean isDisclaimerShown(Context context) {
        return getPrefs(context).getBoolean("KEY_DISCLAIMER_SHOWN_4", false);
    }

    public static void markTutorialDone(Context context) {
        getPrefs(context).edit().putBoolean("KEY_NEEDS_TUTORIAL", false).commit();
    }

    public static void markOneTimePurchase(Context context) {
        // Also stores the purchase time, so hasPurchase and getPurchaseTime report this purchase
        // as well.
        getPrefs(context).edit().putBoolean("KEY_PURCHASE_ONE_TIME", true).commit();
        getPrefs(context).edit().putLong("KEY_PURCHASE", System.currentTimeMillis()).commit();
    }

    public static void markMemberPurchase(Context context) {
        // Stores the time under KEY_PURCHASE_MEMBER, a key that clearPurchases removes.
        getPrefs(context).edit().putLong("KEY_PURCHASE_MEMBER", System.currentTimeMillis()).commit();
    }

    /**
     * Returns a boxed Boolean that callers unbox in their if tests; getBoolean supplies false when
     * unset, so it is never null.
     */
    private static Boolean isOneTimePurchase(Context context) {
        return getPrefs(context).getBoolean("KEY_PURCHASE_ONE_TIME", false);
    }

    public static long getPurchaseTime(Context context) {
        return getPrefs(context).getLong("KEY_PURCHASE", 0);
    }

    public static boolean hasPurchase(Context context) {
        // A stored time of zero, which is also the default, means no purchase.
        return getPurchaseTime(context) != 0;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's, and truncates: 10 dp at density 2.75
        // gives 27.5, cast to 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Plays the chosen sound once through the music stream and frees the player either in the
     * completion listener or in the prepareAsync catch.
     */
    public static void playNotificationSound(Activity activity) {
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // mPlayer is effectively final and is the same object as mp, so either could be
                // started here.
                mPlayer.start();
            }
        });
        // Called after playback, and after an error in preparation or playback.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        try {
            // If this fails, the player stays in its idle state, so prepareAsync below throws and
            // the catch releases it.
            mPlayer.setDataSource(activity, SignalSettings.getSoundUri(activity));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mPlayer.prepareAsync();
        } catch (Throwable t) {
            t.printStackTrace();
            mPlayer.release();
        }
    }

    /**
     * Names at entries 1 to 4 of sounds_array map to raw resources; entry 0 or any unknown name
     * gives the system default notification sound.
     */
    public static Uri getSoundUri(Context context) {
        String soundName = SignalSettings.getSoundName(context);
        String[] sounds = context.getResources().getStringArray(R.array.sounds_array);
        int soundRes;
        if (soundName.equals(sounds[1])) {
            soundRes = R.raw.a1;
        } else if (soundName.equals(sounds[2])) {
            soundRes = R.raw.d1;
        } else if (soundName.equals(sounds[3])) {
            soundRes = R.raw.b1;
        } else if (soundName.equals(sounds[4])) {
            soundRes = R.raw.c1;
        } else {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // Builds an android.resource URI from the package name and numeric resource id, which
        // MediaPlayer.setDataSource can open.
        return Uri.parse("android.resource://"
                + context.getPackageName() + "/"
                + soundRes);
    }

    /**
     * Returns the stored name's position in brokers, or 0 when it is not found.
     */
    public static int getBrokerIndex(Context context) {
        String name = SignalSettings.getBrokerName(context);
        String[] brokers = context.getResources().getStringArray(R.array.brokers);
        for (int i = 0; i < brokers.length; i++) {
            if (brokers[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public static int getSoundIndex(Context context) {
        String name = SignalSettings.getSoundName(context);
        String[] items = context.getResources().getStringArray(R.array.sounds_array);
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap at its intrinsic size; a drawable
     * reporting no intrinsic size gives non-positive dimensions, for which createBitmap throws.
     */
    public static Bitmap drawableToBitmap(Context context, int drawable) {

        Drawable icon = AppCompatResources.getDrawable(context, drawable);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped and mutated so that drawing it uses its own
            // copy of the state.
            icon = DrawableCompat.wrap(icon).mutate();
        }

        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        Bitmap iconBitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconBitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return iconBitmap;
    }

    public static int getNotificationImportance(Context context) {
        // Returns IMPORTANCE_HIGH until a value is stored under this key.
        return getPrefs(context).getInt("KEY_NOTIFICATION_IMPORTANCE", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Resolves a theme attribute to a colour resource id and loads it. If the attribute holds a
     * literal colour rather than a reference, resourceId is 0 and getColor throws
     * NotFoundException, so -1 is returned; -1 is also the int value of opaque white.
     */
    public static int getThemeColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(id, typedValue, true);
        int colorRes = typedValue.resourceId;
        int color = -1;
        try {
            color = context.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
        }

        return color;
    }

    public static int getDividerColor(Context context) {
        return getThemeColor(context, R.attr.dividerColor);
    }

    public static void setRemoveSignals(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("KEY_REMOVE_SIGNALS", value).commit();
    }

    public static boolean isRemoveSignals(Context context) {
        return getPrefs(context).getBoolean("KEY_REMOVE_SIGNALS", false);
    }

    /**
     * The changelog is not shown on a first install, because lastVersion is empty; that start
     * records the version, so the dialog appears after a later version change.
     */
    public static void showChangelog(MainActivity context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("VERSION_CHANGELOG", "");
            // A stored version that differs and is not empty means the app was updated since the
            // last start.
            if (!version.equals(lastVersion) && !lastVersion.isEmpty()) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
                dialog.title("Changelog " + version);

                StringBuilder buff = new StringBuilder();
                buff.append("- Added Mzo mateza subscription\n");
                buff.append("- Fixed History not updating\n");
                buff.append("- More detailed Statistics\n");
                buff.append("- History moved\n");
                dialog.content(buff.toString());
                dialog.positiveText(R.string.ok);
                dialog.show();
            }
            // The version is stored on every start, so each later version shows the dialog once.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("VERSION_CHANGELOG", version).commit();
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException, a checked exception, so it must be
            // caught even for the app's own package name.
            e.printStackTrace();
        }
    }

    public static String getBrokerAffiliateLink(Context context) {
        // Uses the position in brokers as an index into broker_affiliate_links, so the two arrays
        // must stay in the same order and the links array must be at least as long.
        return context.getResources().getStringArray(R.array.broker_affiliate_links)[SignalSettings.getBrokerIndex(context)];
    }

    /**
     * Both sources give "Get signals from:  Algorithm, Experts (Manual)" and manual only gives
     * "Get signals from:  Experts (Manual)", each with two spaces after the colon because the
     * prefix and the appended part both have one; neither gives the warning text.
     */
    public static String getSourceSummary(Context context) {
        String summary;
        if (SignalSettings.isReceiveAlgorithm(context) || SignalSettings.isReceiveManual(context)) {
            summary = "Get signals from: ";
            if (SignalSettings.isReceiveAlgorithm(context)) {
                summary += " Algorithm";
            }
            if (SignalSettings.isReceiveAlgorithm(context) && SignalSettings.isReceiveManual(context)) {
                summary += ", Experts (Manual)";
            } else {
                if (SignalSettings.isReceiveManual(context)) {
                    summary += " Experts (Manual)";
                }
            }
        } else {
            summary = "NO SOURCE SELECTED !";
        }

        return summary;
    }

    /**
     * Both types give "Get signal types: Bo, Fx", Bo only gives "Get signal types: Bo", and Fx
     * only gives "Get signal types:  Fx" with two spaces.
     */
    public static String getSignalTypesSummary(Context context) {
        String summary;
        if (SignalSettings.isReceiveFx(context) || SignalSettings.isReceiveBo(context)) {
            summary = "Get signal types: ";
            if (SignalSettings.isReceiveBo(context)) {
                summary += "Bo";
            }
            if (SignalSettings.isReceiveFx(context) && SignalSettings.isReceiveBo(context)) {
                summary += ", Fx";
            } else {
                if (SignalSettings.isReceiveFx(context)) {
                    summary += " Fx";
                }
            }
        } else {
            summary = "NO SIGNALS SELECTED !";
        }

        return summary;
    }

    /**
     * Keeps the raw data map as a JSON string under the signal's own id key, then parses the map
     * into a BOSignal and merges it into the stored list through addSignal.
     */
    public static void storeSignal(Context context, String signalId, Map<String, String> dataMap) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            JSONObject json = new JSONObject(dataMap);
            String jsonStr = json.toString();
            SharedPreferences.Editor editor = prefs.edit();
            // The removal is committed first, then the same editor commits the new string, so the
            // key ends holding the latest data.
            editor.remove(signalId).commit();
            editor.putString(signalId, jsonStr);
            editor.commit();
        }
        BOSignal signal = new BOSignal(dataMap);
        SignalSettings.addSignal(context, signal);
    }

    public static boolean isReceiveManual(Context context) {
        return getPrefs(context).getBoolean("KEY_RECEIVE_MANUAL", true);
    }

    public static void setReceiveManual(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean("KEY_RECEIVE_MANUAL", value).commit();
    }

    public static void setReceiveAlgorithm(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean("KEY_RECEIVE_ALGORITHM", value).commit();
    }

    public static String getPurchaseWhich(Context context) {
        // Defaults to an empty string, so the "member" check in isSignalAllowed is false until a
        // value is stored.
        return getPrefs(context).getString("KEY_PURCHASE_WHICH", "");
    }


}
