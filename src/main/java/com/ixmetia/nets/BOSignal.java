/*
 * Models one trading signal built from a string map, such as a push payload, and answers display,
 * expiry and outcome questions about it. Some setters also derive fields: setSignalType can switch
 * the market between forex and binary, setOpenTime caches the epoch seconds as a long, and
 * setCloses turns raw close strings into readableCloses. isITM judges the outcome, either by
 * handing off to handleMultipleCloses to find the close at the expected minute or by comparing the
 * first close with the open price. Both paths write closePrice, which getClosePrice fills lazily
 * while it is still negative. Expiry comes from timeframeExpiryTime or from openTime plus the
 * duration MyFirebaseMessagingService maps for the timeframe, and isOld, addTohistory and the
 * timeframe strings are built on it.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

@com.google.firebase.database.IgnoreExtraProperties
@Keep
public class BOSignal {
    /**
     * AD and DUMMY hold the same value, so the placeholders from getAd and getDummySignal share an
     * id and hash alike.
     */
    public static final String AD = "DUMMY";
    public static final String ALGORITHMFILTER = "Only Algorithm";
    public static final String ALLFILTER = "";
    public static final String DUMMY = "DUMMY";
    public static final String MANUALFILTER = "Only Manual";
    String asset;
    String id;
    private String open;
    String openTime;
    Long openTimeLong;
    String openTimeReadable;
    String signalType;
    String stopLoss;
    String takeProfit;
    String tf;
    String timeframeExpiryTime;
    String type;
    /**
     * Stays -1 unless the map's integerId parses as an int.
     */
    public int integerId = -1;
    public com.google.firebase.database.DataSnapshot child = null;
    /**
     * A negative value means no close has been resolved yet, and getClosePrice runs isITM while it
     * stays negative.
     */
    private double closePrice = -1;
    /**
     * isBo compares in lower case, so this default "Binary" counts as binary.
     */
    public String forexOrBinary = "Binary";
    String news = "";
    String f = "Bot";
    String manual = "false";
    /**
     * Rebuilt from closes on every setCloses call and sorted by timestamp, newest first; entries
     * without a timestamp carry 0 and sort last.
     */
    public ArrayList<TimedValue> readableCloses = new ArrayList<>();
    /**
     * Raw close strings, each either "price" or "price:millis".
     */
    ArrayList<String> closes = new ArrayList<>();

    /**
     * The timeframe is read from the key "tf1" and the signal type from "signaltype". The order
     * matters: setSignalType runs first and may set the market, and a non-null "forexOrBinary"
     * entry later overrides it. A missing or non-numeric integerId throws inside its try and
     * leaves -1.
     */
    public BOSignal(Map<String, String> map) {

        AppLog.logMessage("create signal: " + map.toString());
        setSignalType(map.get("signaltype"));
        setAsset(map.get("asset"));
        setId(map.get("id"));
        setOpen(map.get("open"));
        setOpenTime(map.get("openTime"));
        setOpenTimeReadable(map.get("openTimeReadable"));
        setTf(map.get("tf1"));
        setType(map.get("type"));
        // A missing f or forexOrBinary keeps the default, and the market that signaltype set.
        if (map.get("f") != null) {
            setF(map.get("f"));
        }
        try {
            setIntegerId(Integer.parseInt(map.get("integerId")));

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            setManual(map.get("manual"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            setManual("false");
        }
        try {
            setStopLoss( map.get("stopLoss"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            setTakeProfit( map.get("takeProfit"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            setTimeframeExpiryTime( map.get("timeframeExpiryTime"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            if (map.get("forexOrBinary") != null) {
                setForexOrBinary( map.get("forexOrBinary"));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            setNews( map.get("news"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // A map without "manual" stores null without throwing, so the default is restored here
        // before getManual().equals runs below.
        if (getManual() == null) {
            setManual("false");
        }
        // "bo" matches neither "forex" nor "binary" in setSignalType, so forexOrBinary keeps
        // whatever value it already had.
        if (getSignalType() == null) {
            if (getManual().equals("false")) {
                setSignalType("bo");
            }
        }


    }

    /**
     * Builds a buy test signal whose open time and id are both the current epoch seconds, with a
     * 1-minute timeframe.
     */
    public static BOSignal createDummy() {
        BOSignal signal = new BOSignal();
        signal.setAsset("TEST");
        signal.setOpen("1.1111");
        signal.setOpenTime(""+System.currentTimeMillis()/1000);
        signal.setId(""+System.currentTimeMillis()/1000);
        signal.setTf("1");
        signal.setType("Buy");
        signal.setF("Robin");
        return signal;
    }

    public BOSignal() {
    }

    /**
     * Chooses decimals by asset, then by size: JPY gets 2, XAU or XAG gets 3, and other assets get
     * a whole number above 10000, 1 decimal above 1000, 2 above 100, else 5. For example, 1234.567
     * gives "1234.6" and 12345.9 is cast to "12345". Any throwable, such as a null asset, falls
     * back to the plain double text.
     */
    private String formatPrice(double price) {
        try{
        String format = "%.5f";

        if (getAsset().contains("JPY"))
            format = "%.2f";
        else {
             if (getAsset().contains("XAU") || getAsset().contains("XAG")) {
                format = "%.3f";
            }
            else {

                if (price > 10000) {
                    return ""+(long) price;
                }
                if (price > 1000) {
                    format = "%.1f";
                }
                else {
                    if (price > 100) {
                        format = "%.2f";

                    }
                }

            }
        }
        // String.format uses the default locale, which may write a decimal comma, so commas are
        // turned into dots.
        return String.format(format, (price)).replaceAll(",",".");
        }
        catch (Throwable t){
            return ""+price;
        }

    }

    public static BOSignal getAd() {
        BOSignal signal = new BOSignal();
        signal.setId(AD);
        // Uses Long.MAX_VALUE minus one as the open time in seconds.
        signal.setOpenTime("9223372036854775806");
        return signal;
    }

    public boolean removeNow() {


        return isOld();
    }

    public static BOSignal getDummySignal() {
        BOSignal signal = new BOSignal();
        signal.setId(DUMMY);
        signal.setOpenTime("9223372036854775806");
        return signal;
    }

    /**
     * Looks for the close whose minute (millis / 1000 / 60) equals the open minute plus the
     * timeframe's duration plus the DEBUG_CLOSE_MINUTES preference, which defaults to 0. For
     * example, openTime 1200 s is minute 20, and with a 5-minute duration the target is minute 25,
     * which a close at 1,500,000 ms matches. The first match in the newest-first list wins. A
     * timeframe missing from the duration map throws on unboxing, and isITM turns that into
     * NOCLOSE.
     */
    private ITMOTMBE handleMultipleCloses(Context context) {

        if (getAsset().toLowerCase().contains("btc")) {
            Log.d("NONO","handleMultipleCloses() called with: context = [" + context + "]");}
        for (TimedValue c:readableCloses){
            if ((c.timeMillis / 1000 / 60) == ((Long.parseLong(openTime) / 60) + MyFirebaseMessagingService.getDurationByTimeframe().get(getTimeframeMinutes()) + PreferenceManager.getDefaultSharedPreferences(context).getInt("DEBUG_CLOSE_MINUTES",0))) {
                closePrice = c.getValue();
                // Both prices are cut to five decimals before comparing, so 1.123451 and 1.123459
                // both become 112345 and count as breakeven.
                if ((long) (getOpenDouble() * 100000) == (long) (closePrice * 100000)) {
                    return ITMOTMBE.BE;
                }
                if (isBuy()) {
                    //buy
                    if (getOpenDouble() < closePrice) {
                        return ITMOTMBE.ITM;
                    } else {
                        return ITMOTMBE.OTM;
                    }
                } else {

                    //sell
                    if (getOpenDouble() > closePrice) {
                        return ITMOTMBE.ITM;
                    } else {
                        return ITMOTMBE.OTM;
                    }

                }


            }
        }
        return ITMOTMBE.NOCLOSE;


    }

    /**
     * A binary signal goes to history once it is past expiry. Any other signal goes once a
     * positive close price resolves, and that check may run isITM through getClosePrice.
     */
    public boolean addTohistory(Context context) {
        if (isBo()) {
            return System.currentTimeMillis() > getExpiryTimeLong();
        } else {
            boolean b = getClosePrice(context) > 0;
            if (b) {
                AppLog.logMessage("opentime: " + openTimeLong);
                AppLog.logMessage("System.currentTimeMillis(): " + System.currentTimeMillis());
            }
            return b;
        }

    }

    /**
     * Two signals are equal when their ids match and their formatted opens match; when both closes
     * lists are non-null, their sizes must also match. Otherwise the result falls back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BOSignal) {
            BOSignal signal = (BOSignal) obj;
            if (signal.id.equals(id)) {
                if (closes != null && signal.closes != null) {
                    if (closes.size() == signal.closes.size()) {
                        if (getOpen().equals(signal.getOpen())) {
                            return true;
                        }
                    }
                } else {
                    if (getOpen().equals(signal.getOpen())) {
                        return true;
                    }
                }

            }
        }
        return super.equals(obj);
    }

    public String getAsset() {
        return asset;
    }

    public String getAssetReadable(Context context) {
        // Sources containing "tutorial" skip the subscription check, while all other signals show
        // a placeholder text without allowance or access.
        if (f.toLowerCase().contains("tutorial")) {

        } else {

            if (!SignalSettings.isSignalAllowed(context, this) || !SignalSettings.hasAccess(context)) {

                return "No subscription = No asset";
            }
        }
        String news = "";
        // The checks run high, then medium, then low, so a later match overwrites an earlier one;
        // news that mentions both high and low impact shows as LOW.
        if (this.news != null) {
            if (this.news.toLowerCase().contains("impact_high")) {
                news = " (News HIGH impact)";
            }
            if (this.news.toLowerCase().contains("impact_medium")) {
                news = " (News Medium impact)";
            }
            if (this.news.toLowerCase().contains("impact_low")) {
                news = " (News LOW impact)";
            }
        }
        if (asset != null) {
            // Keeps the first six characters, so "EURUSDbo" is shown as "EURUSD".
            if (asset.toLowerCase().endsWith("bo")) {
                return asset.substring(0, 6) + news;
            }
            if (isBo()) {
                return asset + news;
            } else {
                return asset + "(FX)" + news;

            }
        } else {
            return "No asset";
        }
    }

    /**
     * Returns -1 when no close can be resolved, because isITM only writes closePrice when it finds
     * one.
     */
    public double getClosePrice(Context context) {

        if (closePrice < 0) {
            isITM(context);
        }
        return closePrice;
    }

    public String getClosepriceString(Context context) {
        return formatPrice(getClosePrice(context));
    }

    public ArrayList<String> getCloses() {
        return closes;
    }

    public String getDebugText() {
        StringBuilder sb = new StringBuilder();
        sb.append("DEBUG:");
        sb.append("\n");
        sb.append("asset: " + getAsset());
        sb.append("\n");
        sb.append(getType());
        sb.append("\n");
        sb.append("open: " + getOpen());
        sb.append("\n");
        // openTime is in epoch seconds and is multiplied by 1000 for DateFormat.
        sb.append("openTime: " + DateFormat.getDateTimeInstance().format(Long.parseLong(openTime) * 1000));
        sb.append("\n");
        sb.append("tf: " + getTf() + " (" + getTimeframeMinutes() + " minutes)");
        sb.append("\n");
        sb.append("\nisOld: " + isOld());
        if (!isOld()) {
            sb.append("\n");
            // Appends the seconds that have passed since the open.
            sb.append((System.currentTimeMillis() / 1000) - Long.parseLong(getOpenTime()));
        }
        return sb.toString();
    }

    /**
     * Returns epoch milliseconds, since callers compare the result with currentTimeMillis. An
     * explicit expiry is used unless it is null, "null", empty or "0". Otherwise the value is open
     * seconds × 1000 plus duration minutes × 60000; for example, open 1000 s with 5 minutes gives
     * 1,300,000. Any failure returns 0, which makes isOld true at once for binary signals.
     */
    public long getExpiryTimeLong() {
        try {
            long time = 0;
            if (timeframeExpiryTime != null && !timeframeExpiryTime.equals("null") && !timeframeExpiryTime.isEmpty() && !timeframeExpiryTime.equals("0")) {
                time = Long.parseLong(timeframeExpiryTime);
            }

            if (time == 0) {
                int tf = getTimeframeMinutes();
                Integer durationMinutes = MyFirebaseMessagingService.getDurationByTimeframe().get(tf);
                time = (openTimeLong * 1000) + (durationMinutes * 60L * 1000L);
            }

            return time;
        }catch (Throwable throwable){return 0;}

    }

    public String getF() {
        AppLog.logMessage("From: " + f);
        return f;
    }

    public String getForexOrBinary() {
        return forexOrBinary;
    }

    public String getId() {
        return id;
    }

    public int getIntegerId() {
        return integerId;
    }

    public String getManual() {
        return manual;
    }

    public String getNews() {
        return news;
    }

    public String getOpen() {
        // Returns "" both when open is absent and when it does not parse as a number.
        if (open == null) {
            return "";
        } else {
            try {
                return formatPrice(Double.parseDouble(open));
            } catch (Throwable t) {
                return "";
            }
        }
    }

    public double getOpenDouble() {
        // Throws on a null or non-numeric open; the outcome checks in isITM run inside try blocks.
        return Double.parseDouble(open);
    }

    public String getOpenTime() {
        if (openTime == null || openTime.equals("null")) {
            return "-1";
        }
        return openTime;
    }

    /**
     * Parses openTime lazily when no long has been cached, and stores -1 when none is available.
     */
    public Long getOpenTimeLong() {
        if (openTimeLong == null) {
            if (openTime != null && !openTime.equals("null")) {
                openTimeLong = Long.parseLong(openTime);
            }
        }
        if (openTimeLong == null) {
            openTimeLong = -1l;
        }
        return openTimeLong;
    }

    public String getOpenTimeReadable() {
        // Treats openTime as seconds and throws if it is not numeric.
        return SignalSettings.getShortTimeFormat().format(Long.parseLong(openTime) * 1000);
    }

    /**
     * Scales the price move by asset: JPY × 100, xau × 1000 labelled "Points", an open above 10000
     * unscaled, above 1000 × 10, above 100 × 100, else × 10000. The absolute value is then rounded
     * to one decimal with HALF_UP. For example, open 1.1000 and close 1.1012 give 0.0012 × 10000 =
     * "12.0 PIPs". Silver has no branch of its own here, so it falls to the open-price rules.
     */
    public String getPips(Context context) {

        double run = getClosePrice(context) - getOpenDouble();
        double pips = run * 10000;
        String pipsString = "PIPs";
        if (asset.contains("JPY")) {
            run = run * 100;
        } else {
            if (asset.toLowerCase().contains("xau")) {
                run = run * 1000;
                pipsString = "Points";
            } else {
                if (getOpenDouble() > 10000) {
                } else {

                    if (getOpenDouble() > 1000) {
                        run = run * 10;
                    } else {
                        if (getOpenDouble() > 100) {
                            run = run * 100;
                        } else {
                            run = pips;

                        }

                    }

                }
            }
        }
        run = Math.abs(run);

        double count = new BigDecimal(run).setScale(1, RoundingMode.HALF_UP).doubleValue();
        return count + " " + pipsString;

    }

    public String getSignalType() {
        return signalType;
    }

    /**
     * Returns the formatted price when stopLoss parses, else the raw string, which may be null.
     */
    public String getStopLoss() {

        try{
            return formatPrice(Double.parseDouble(stopLoss));
        }catch (Throwable t){
            t.printStackTrace();
            return stopLoss;
        }

    }

    public String getTakeProfit() {
        try{
            return formatPrice( Double.parseDouble(takeProfit));
        }catch (Throwable t){
            t.printStackTrace();
            return takeProfit;
        }
    }

    /**
     * Normalises a null or "null" timeframe to "0" and stores it, so later calls see "0".
     */
    public String getTf() {

        if (tf == null) {
            tf = "0";
        } else {
            if (tf.equals("null")) {
                tf = "0";
            }
        }
        return tf;
    }

    public String getTimeframeExpiryTime() {
        return timeframeExpiryTime;
    }

    /**
     * The result keys the duration map; 0 also stands for an unparsable timeframe.
     */
    public int getTimeframeMinutes() {
        try {
            return Integer.parseInt(getTf());
        } catch (Throwable t) {
            return 0;
        }
    }

    public String getTimeframeString() {
        // Signals of type "pre" show no expiry.
        if (signalType != null && signalType.toLowerCase().equals("pre")) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = getExpiryTimeLong() - now;
        // Integer division truncates: 90 s left shows "1m left", while 30 s left gives 0 and
        // already shows "(done)".
        long diffMinutes = diff / (60 * 1000);
        if (diffMinutes > 0) {
            return "Expiry time: " + SignalSettings.getShortTimeFormat().format(getExpiryTimeLong()) + " (" + diffMinutes + "m left" + ")";
        } else {
            return "Expiry time: " + SignalSettings.getShortTimeFormat().format(getExpiryTimeLong()) + " (done)";
        }
    }

    public String getTimeframeStringShort() {
        if (signalType != null && signalType.toLowerCase().equals("pre")) {
            return "";
        }
        return "Expiry: " + SignalSettings.getShortTimeFormat().format(getExpiryTimeLong());
    }

    public String getType() {

        // A type containing "stop" is always "(Stopped)". Binary or algorithm signals otherwise
        // get no suffix. A manual forex signal is "(Stopped)" once any close exists and
        // "(Running)" before that.
        String s = type.contains("stop") ? " (Stopped)" : (isBo() || !isManualBoolean()) ? "" : closes.size() > 0 ? " (Stopped)" : " (Running)";

        if (isBuy()) {
            return "Up" + s;
        } else {
            return "Down" + s;
        }
    }

    public String getTypeForNotification() {


        if (isBuy()) {
            return "Up";
        } else {
            return "Down";
        }
    }

    @Override
    public int hashCode() {
        // Uses id alone, which fits equals because equal signals always share an id.
        return id.hashCode();
    }

    public boolean isBo() {
        // Only "binary" in any case counts; values such as "bo" or "forex" make a signal
        // non-binary.
        return forexOrBinary.toLowerCase().equals("binary");
    }

    public boolean isBuy() {
        if (type != null) {
            // Any type that does not contain "buy" counts as a sell, including "Down".
            return type.toLowerCase().contains("buy");
        } else {
            return false;
        }

    }

    /**
     * Binary algorithm signals are resolved by the close at the expected minute. Manual signals
     * with closes take the newest close first. Forex algorithm signals, and manual ones without
     * closes, fall through to NOCLOSE.
     */
    public ITMOTMBE isITM(Context context) {

        try{

        if (isBo() && !isManualBoolean()) {

            return handleMultipleCloses(context);

        }
        else {
            if (isManualBoolean() && readableCloses != null && readableCloses.size() > 0) {


                // A timestamped close is sent on to handleMultipleCloses. If no minute matches
                // there, the result is NOCLOSE while closePrice keeps this newest close.
                closePrice = readableCloses.get(0).getValue();
                if (readableCloses.get(0).timeMillis > 0){
                    return handleMultipleCloses(context);
        }
            try {
                // Reached only for closes stored without a timestamp (time 0), so the newest price
                // is compared directly with the open.
                if ((long) (getOpenDouble() * 100000) == (long) (closePrice * 100000)) {
                    return ITMOTMBE.BE;
                }
                if (isBuy()) {
                    if (getOpenDouble() < closePrice) {
                        return ITMOTMBE.ITM;
                    } else {
                        return ITMOTMBE.OTM;
                    }
                } else {
                    if (getOpenDouble() > closePrice) {
                        return ITMOTMBE.ITM;
                    } else {
                        return ITMOTMBE.OTM;
                    }
                }
            } catch (Throwable t) {
                AppLog.logMessage("HERE");
                t.printStackTrace();
                return ITMOTMBE.NOCLOSE;
            }
        }
            }
        }
        catch (Throwable t){
            t.printStackTrace();
            return ITMOTMBE.NOCLOSE;
        }
        return ITMOTMBE.NOCLOSE;
    }

    public boolean isManualBoolean() {
        // parseBoolean is true only for "true" in any case; null and other text give false.
        return Boolean.parseBoolean(manual);
    }

    public boolean isOld() {
        if (isBo()) {

            return System.currentTimeMillis() > getExpiryTimeLong();
        } else {

            // Non-binary signals always count as old.
            return true;
        }

    }

    /**
     * Access, or a purchase name containing "member", skips all filters. Otherwise the market
     * toggle for binary or forex must be on, and then the manual or algorithm toggle matching the
     * signal decides.
     */
    public boolean mayReceive(Context context) {
        if (SignalSettings.hasAccess(context)) {
            return true;
        }
        else {
            if (SignalSettings.getPurchaseWhich(context).toLowerCase().contains("member")){
                return true;
            }
        }
        boolean boReceive = false;


        if (isBo() && SignalSettings.isReceiveBo(context)) {
            boReceive = true;
        } else {
            if (!isBo() && SignalSettings.isReceiveFx(context)) {
                boReceive = true;
            }
        }
        if (!boReceive) {
            return false;
        }
        else {
            if (isManualBoolean()){
                if (SignalSettings.isReceiveManual(context)){
                    return true;
                }
            }
            if (!isManualBoolean() && SignalSettings.isReceiveAlgorithm(context)){
                return true;
            }
            return false;
        }


    }

    public String pretty() {
        return "ID: " + getId() + "\n"
                + "OPENTIME: " + getOpenTime() + "\n"
                + "SIGNALTYPE: " + getSignalType() + "\n"
                + "ASSET: " + getAsset() + "\n";
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    /**
     * Keeps the raw list and rebuilds readableCloses from it, clearing it first even when the list
     * is null. For example, ["1.1:100", "1.2:300"] becomes 1.2@300 then 1.1@100, and "1.3" is
     * added with time 0. Strings with more than one colon, and empty strings, are skipped, and
     * non-numeric parts throw out of this method.
     */
    public void setCloses(ArrayList<String> closes) {
        this.closes = closes;
        readableCloses.clear();
        if (closes != null) {
            for (String c:closes){
                String[] split = c.split(":");
                if (split.length == 2) {

                    readableCloses.add(new TimedValue(Double.parseDouble(split[0]), Long.parseLong(split[1])));
                }
                else {

                    if (split.length == 1 && !split[0].isEmpty()) {
                        readableCloses.add(new TimedValue(Double.parseDouble(split[0]), 0));
                    }
                }
            }
        }
        // newest close first
        Collections.sort(readableCloses, new Comparator<TimedValue>() {
            @Override
            public int compare(TimedValue first, TimedValue second) {
                // Sorts in descending order by timeMillis.
                return (second.timeMillis < first.timeMillis ? -1 : (second.timeMillis == first.timeMillis ? 0 : 1));
            }
        });

    }

    public void setF(String f) {
        try{
        // Any "??" is replaced with the fixed escaped character pair. A null source makes replace
        // throw, the throwable is swallowed, and null is stored.
        f = f.replace("??", "\ud83d\ud83d");
        }catch (Throwable t){}
        this.f = f;
    }

    public void setForexOrBinary(String forexOrBinary) {
        this.forexOrBinary = forexOrBinary;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegerId(int integerId) {
        this.integerId = integerId;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setOpen(String open) {
        this.open = open;

    }

    public void setOpenTime(String openTime) {
        // A missing open time becomes "0" with a cached 0; any other value must parse as a long,
        // or the exception goes up to the caller.
        if (openTime ==null || openTime.equals("null")){
            this.openTime = "0";
            openTimeLong = 0l;
        }
        else {
            this.openTime = openTime;
            this.openTimeLong = Long.parseLong(openTime);
        }

    }

    public void setOpenTimeReadable(String openTimeReadable) {
        this.openTimeReadable = openTimeReadable;
    }

    public void setSignalType(String signalType) {
        this.signalType = signalType;
        // Only "forex" or "binary", in any case, change the market; other types such as "bo" or
        // "pre" leave forexOrBinary as it is.
        if (signalType != null && signalType.toLowerCase().equals("forex")) {
            setForexOrBinary("forex");
        } else {
            if (signalType != null && signalType.toLowerCase().equals("binary")) {
                setForexOrBinary("binary");
            }
        }
    }

    public void setStopLoss(String stopLoss) {
        this.stopLoss = stopLoss;
    }

    public void setTakeProfit(String takeProfit) {
        this.takeProfit = takeProfit;
    }

    public void setTf(String tf) {
        this.tf = tf;
    }

    public void setTimeframeExpiryTime(String timeframeExpiryTime) {
        this.timeframeExpiryTime = timeframeExpiryTime;
    }

    public void setType(String type) {
        this.type = type;
    }
}
