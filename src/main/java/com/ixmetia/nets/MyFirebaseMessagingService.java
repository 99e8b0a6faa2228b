/*
 * Receives pushed trading signals, filters them, stores or updates them through SignalSettings and
 * posts a system notification for each. onMessageReceived first refreshes remote config to update
 * the shared emergencyStop flag, then hands the message to handleRemoteMessage. That method posts
 * onto the static handler, drops anything not from the two accepted topics, and passes a copy of
 * the data payload to handleDataPayload. handleDataPayload turns the payload into a BOSignal,
 * applies the settings checks, and then updates an open price, updates levels, or stores a new
 * signal; after each it broadcasts the signal id and refreshes mainController when one is set.
 * showSignalNotification builds the notification's text, icon, channel and timeout from the signal
 * and the settings.
 */
package com.ixmetia.nets;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
   /**
    * Static so the service, which the system creates on its own, can reach the current signals
    * screen; notifyMainController checks it for null before each use.
    */
   public static SignalsFragment mainController;
    public static boolean emergencyStop;// set from remote config; when true, incoming signals are ignored
    public static SignalHistoryFragment historyFragment;
    /**
     * Every message is posted to this one Handler, so handling runs on its looper one message at a
     * time, in posting order.
     */
    static Handler handler = new Handler();
    /**
     * Built on the first call of getDurationByTimeframe and reused by every later call.
     */
    private static HashMap<Integer,Integer> durationByTimeframe = null;

    /**
     * Builds the table once. Keys not listed, such as 31 or 45, are absent, and get() on them
     * returns null. Example: key 15 falls in the 13 to 29 loop and maps to 30, and key 90 maps to
     * 180.
     */
    public static HashMap<Integer, Integer> getDurationByTimeframe() {
        if (durationByTimeframe == null) {
            durationByTimeframe = new HashMap<>();
            durationByTimeframe.put(0, 0);
            durationByTimeframe.put(1, 5);
            durationByTimeframe.put(2, 5);
            durationByTimeframe.put(3, 10);
            durationByTimeframe.put(4, 10);
            durationByTimeframe.put(5, 10);

            durationByTimeframe.put(6, 15);
            durationByTimeframe.put(7, 15);
            durationByTimeframe.put(8, 15);

            durationByTimeframe.put(9, 20);
            durationByTimeframe.put(10, 20);
            durationByTimeframe.put(11, 20);
            durationByTimeframe.put(12, 20);

            // Fills every key from 13 through 29 inclusive, 17 entries, with the same value.
            for (int i = 13; i <= 29; i++) {
                durationByTimeframe.put(i, 30);
            }
            durationByTimeframe.put(30, 60);
            durationByTimeframe.put(60, 120);
            durationByTimeframe.put(90, 180);
            durationByTimeframe.put(120, 240);


        }
        return durationByTimeframe;
    }




    /**
     * Refreshes the waiting text on the signals screen when one is registered; with none set, the
     * update is skipped.
     */
    private void notifyMainController() {
        if (mainController != null) {
            mainController.updateWaitingText();
        }

    }

    /**
     * Builds and posts the notification for one signal, and returns with nothing shown when
     * SignalSettings reports mute. The text is chosen by three tests in order: the manual flag,
     * then signalType, then whether the signal is BO and what its type contains.
     */
    public static void showSignalNotification(Context c, BOSignal signal) {

        if (SignalSettings.isMute(c)) {
            return;
        }

        // the channel id depends on the selected sound
        String soundName = SignalSettings.getSoundName(c);
        // On Android O and later a channel's sound is fixed once the channel exists, so putting
        // the sound name into the id gives each chosen sound its own channel; picking another
        // sound creates a new channel rather than editing the old one.
        String channelId = c.getString(R.string.default_notification_channel_id) + " " + soundName;
        CharSequence title;
        CharSequence desc;


        PendingIntent pendingIntent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, channelId);
        // When this setting is on, tapping opens the URL from
        // SignalSettings.getBrokerAffiliateLink as an ACTION_VIEW intent, and auto-cancel is off,
        // so the notification stays after the tap. Otherwise tapping opens MainActivity with the
        // signal id and dismisses the notification.
        if (SignalSettings.isOpenFinmax(c)) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SignalSettings.getBrokerAffiliateLink(c)));
            Intent intent = new Intent(c, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id", signal.id);
            // The request code is the notification id, so each notification keeps its own
            // one-shot intent.
            pendingIntent = PendingIntent.getActivity(c, signal.integerId, browseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setAutoCancel(false);
        } else {
            Intent intent = new Intent(c, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id", signal.id);
            // CLEAR_TOP brings a running MainActivity to the front by closing activities above it
            // instead of stacking a new one, and the id extra carries the signal's string id.
            pendingIntent = PendingIntent.getActivity(c, signal.integerId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setAutoCancel(true);
        }
        // Set on the builder below but replaced by the settings sound before O; on O and later the
        // channel's sound is used instead.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Boolean.parseBoolean is true only for the text "true" in any case, so a null or other
        // manual value takes the normal-signal branch.
        if (Boolean.parseBoolean(signal.manual)) {
            // With a signalType, BO signals are described by stage: pre, go and cancel each have
            // their own wording, and any other stage leaves title and text empty.
            if (signal.signalType != null) {

                if (signal.isBo()) {
                    if (signal.signalType.equals("pre")) {
                        title = signal.signalType.toUpperCase() + "-" + signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);
                        // A pre stage tells the user to wait for the go or cancel that follows.
                        desc = signal.f + " / Wait for Go or Cancel";
                    } else if (signal.signalType.equals("go")) {
                        title = signal.signalType.toUpperCase() + "-" + signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);
                        desc = signal.f + " / " + signal.getTimeframeStringShort();

                    } else if (signal.signalType.equals("cancel")) {
                        title = signal.signalType.toUpperCase() + ": " + signal.getAssetReadable(c);
                        desc = signal.f;
                    } else {
                        title = "";
                        desc = "";
                    }


                } else {
                    // A type containing "stop" is shown as closed, one containing "modify" shows
                    // the new take-profit and stop-loss levels, and any other type shows the full
                    // entry with its open price and levels.
                    if (!signal.type.contains("stop")) {

                        if (signal.type.contains("modify")) {
                            title = "MODIFY: TP: " + signal.getTakeProfit() + " SL: " + signal.getStopLoss();
                            desc = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);

                        } else {
                            title = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c)
                                    + " @" + signal.getOpen() + "; Take profit @" + signal.getTakeProfit();
                            // openTime holds seconds, so it is multiplied by 1000 for the
                            // formatter; for example "60" becomes 60000 ms. A non-numeric openTime
                            // makes Long.parseLong throw NumberFormatException.
                            desc = "Stop loss @" + signal.getStopLoss() +


                                    " (" + SignalSettings.getTimeFormat().format(Long.parseLong(signal.openTime) * 1000) + " " + signal.f + ")";

                        }

                    } else {
                        title = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);
                        desc = "Closed";


                    }

                }

            } else//signal type null
            {
                // Without a signalType, a manual BO signal is worded as a go stage with a fixed GO
                // prefix.
                if (signal.isBo()) {
                    title = "GO-" + signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);
                    desc = signal.f + " / " + signal.getTimeframeStringShort();

                } else {
                    if (!signal.type.contains("stop")) {

                        if (signal.type.contains("modify")) {
                            title = "MODIFY: TP: " + signal.getTakeProfit() + " SL: " + signal.getStopLoss();
                            desc = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);

                        } else {
                            title = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c)
                                    + " @" + signal.getOpen() + "; Take profit @" + signal.getTakeProfit();
                            desc = "Stop loss @" + signal.getStopLoss() +


                                    " (" + SignalSettings.getTimeFormat().format(Long.parseLong(signal.openTime) * 1000) + " " + signal.f + ")";

                        }

                    } else {
                        title = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);
                        desc = "Closed";


                    }
                }
            }

        } else//normal signal
        {
            // Normal BO signals put type, asset, open price and sender in the title, and the
            // timeframe with the open time in the text.
            if (signal.isBo()) {
                title = signal.getTypeForNotification() + " " + signal.getAssetReadable(c) + " @" + signal.getOpen() + " (" + signal.f + ")";
                desc = signal.getTimeframeStringShort()
                        + " (" + SignalSettings.getTimeFormat().format(Long.parseLong(signal.openTime) * 1000) + ")";

            } else {
                // A non-BO signal with no type gets an empty title and text.
                if (signal.type == null) {
                    desc = "";
                    title = "";
                } else {
                    if (!signal.type.contains("stop")) {

                        if (signal.type.contains("modify")) {
                            title = "MODIFY: TP: " + signal.getTakeProfit() + " SL: " + signal.getStopLoss();
                            desc = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);

                        } else {
                            // buy is tested before sell, so a type containing both shows UP, and
                            // one containing neither leaves the direction blank.
                            String dir = "";
                            if (signal.type.toLowerCase().contains("buy")) {
                                dir = "UP";
                            } else if (signal.type.toLowerCase().contains("sell")) {
                                dir = "DOWN";
                            }
                            title = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c)
                                    + " @" + signal.getOpen() + " "+dir;
                            // Unlike the other branches, this time uses the platform's default
                            // time format rather than SignalSettings.getTimeFormat.
                            desc = "Stop loss @" + signal.getStopLoss()
                                    + "; Take profit @" + signal.getTakeProfit() +


                                    " (" + DateFormat.getTimeInstance().format(Long.parseLong(signal.openTime) * 1000) + " " + signal.f + ")";

                        }

                    } else {
                        title = signal.getTypeForNotification().toUpperCase() + ": " + signal.getAssetReadable(c);
                        desc = "Closed";
                    }
                }

            }
        }

        builder.setContentTitle(title)
                .setContentText(desc)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // Anything not reported as a buy, including an unknown direction, gets the down arrows.
        if (signal.isBuy()) {
            builder.setSmallIcon(R.drawable.arrow_up_small);
            builder.setLargeIcon(SignalSettings.drawableToBitmap(c,R.drawable.arrow_up_svg));
        } else {
            builder.setSmallIcon(R.drawable.arrow_down_small);
            builder.setLargeIcon(SignalSettings.drawableToBitmap(c,R.drawable.arrow_down_svg));
        }
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // The channel id doubles as the channel's visible name.
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_HIGH);


            channel.enableLights(true);

            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The first value is the delay before vibrating, and the rest alternate on and off
            // durations in milliseconds: 1500 on, 500 off, 1000 on, 500 off, 1000 on.
            channel.setVibrationPattern(new long[]{0, 1500, 500, 1000, 500, 1000});

            AudioAttributes att = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_ALARM).build();

            channel.setSound(SignalSettings.getSoundUri(c), att);

            // Repeating createNotificationChannel for an existing id causes no error, but it keeps
            // that channel's sound, lights, vibration and importance as first created. The
            // settings above therefore take effect only the first time a given id is used.
            notificationManager.createNotificationChannel(channel);

        } else {
            // Before O there are no channels, so the sound and priority go on the notification
            // itself.
            builder.setSound(SignalSettings.getSoundUri(c));

            // Only high importance maps to the highest builder priority; every other value uses
            // the default.
            if (SignalSettings.getNotificationImportance(c) == NotificationManager.IMPORTANCE_HIGH) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }

        }
        // BO notifications time out after 120000 ms, which is two minutes; others time out after
        // 30 * 60 * 1000 = 1800000 ms, which is thirty minutes.
        if (signal.isBo()) {
            builder.setTimeoutAfter(120000L);
        } else {
            builder.setTimeoutAfter(30 * 60 * 1000L);
        }

        // integerId is the notification id, so a later notify with the same id replaces this
        // notification instead of adding another.
        notificationManager.notify(signal.integerId, builder.build());

    }


    /**
     * Runs for each incoming message; the message is handled only after the config fetch
     * completes, whether the fetch succeeds or fails.
     */
    @Override
    public void onMessageReceived(RemoteMessage message
    ) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig
                .getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings =
                new FirebaseRemoteConfigSettings.Builder();
        configSettings.setDeveloperModeEnabled(false);

        remoteConfig.setConfigSettings(
                configSettings.build());

        // fetch takes its cache expiration in seconds, so fetched values up to 1000 seconds old
        // are reused without contacting the server.
        long cacheExpiration = 1000;
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(
                new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(Task<Void> task) {
                        // On failure emergencyStop keeps its previous value, which is false until
                        // a successful fetch has set it.
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            emergencyStop = remoteConfig.getBoolean("EMERGENCY_STOP");
                            handleRemoteMessage(message);
                        } else {
                            handleRemoteMessage(message);
                        }
                    }

                });


    }

    /**
     * Posts the work onto handler. The message is then dropped when emergencyStop is set, when its
     * sender is null, or when it did not come from one of the two topics checked below.
     */
    private void handleRemoteMessage(RemoteMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!emergencyStop && (message.getFrom()!=null)&&(message.getFrom().equals("/topics/manual_10")||message.getFrom().equals("/topics/roboter_10"))) {

                    AppLog.logTagged("MyFirebaseMsgService", "From: " + message.getFrom());

                    // Check if message contains a data payload.
                    if (message.getData().size() > 0) {

                        AppLog.logTagged("MyFirebaseMsgService", "Message data payload: " + message.getData());

                        // The payload is copied into a mutable map because handleDataPayload adds
                        // an integerId entry to it.
                        HashMap<String, String> dict = new HashMap<>();
                        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                            dict.put(entry.getKey(), entry.getValue());
                            AppLog.logTagged("MyFirebaseMsgService", entry.getKey() + ": " + entry.getValue());
                        }

                        MyFirebaseMessagingService.this.handleDataPayload(dict);
                    }

                    // Check if message contains a notification payload.
                    if (message.getNotification() != null) {
                        // A notification payload is only logged; only the data payload drives
                        // signal handling.
                        AppLog.logTagged("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
                    }

                }


            }
        });
    }


    /**
     * Turns one data payload into a BOSignal and routes it by kind: an open-price update, a level
     * change, or a new signal that is stored, announced, notified and timed for analytics. Signals
     * rejected by isSignalAllowed or mayReceive stop here with nothing stored or shown.
     */
    private void handleDataPayload(HashMap<String, String> dict) {


        String id = dict.get("id");
        AppLog.logMessage("ID: " + id);
        // The generated number is put into dict before BOSignal is built so that the signal
        // carries it; it becomes the notification id and the PendingIntent request code.
        int integerId = SignalSettings.generateUniqueId(this);
        dict.put("integerId", integerId + "");

        BOSignal signal = new BOSignal(dict);

        if (!SignalSettings.isSignalAllowed(this, signal)) {
            return;
        }

        if (!signal.mayReceive(this)) {
            return;
        }

        // Open-price updates change the stored signal and refresh the screens but post no
        // notification.
        if (signal.getSignalType() != null && signal.getSignalType().equals("openprice")) {
            SignalSettings.updateSignalOpen(this, signal);

            Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
            intent.putExtra("id", signal.id);
            sendBroadcast(intent);
            notifyMainController();
        } else if (signal.getSignalType() != null && signal.getSignalType().equals("openprice")) {
            SignalSettings.updateSignalOpen(this, signal);

            Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
            intent.putExtra("id", signal.id);
            sendBroadcast(intent);
            notifyMainController();

        } else if (signal.type.contains("modify")) {
            // A modify type updates the stored levels and posts a notification; it does not store
            // a new signal or change the last id.
            SignalSettings.updateSignalLevels(this, signal);

            Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
            intent.putExtra("id", signal.id);
            sendBroadcast(intent);
            notifyMainController();
            showSignalNotification(this, signal);
        } else {
            // A new signal is stored under its payload id and becomes the last id before the
            // broadcast, the refresh and the notification go out.
            SignalSettings.storeSignal(this, id, dict);

            SignalSettings.setLastId(this, id);

            Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
            intent.putExtra("id", signal.id);
            sendBroadcast(intent);
            notifyMainController();
            showSignalNotification(this, signal);
            // delay between the signal's open time and its arrival
            long signalTime = signal.getOpenTimeLong();
            long millis = System.currentTimeMillis();
            // openTime is in seconds and currentTimeMillis is in milliseconds; with openTime 100
            // and a clock of 103500 ms the delta is 103500 − 100000 = 3500 ms.
            long time = millis - signalTime * 1000;

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle mBundle = new Bundle();
            mBundle.putString("f", signal.f);
            mBundle.putString("type", signal.type);
            mBundle.putString("signalType", signal.signalType);
            mBundle.putLong("delta_time", time);
            // Algorithm and manual signals are logged under separate event names with the same
            // fields.
            if (!signal.isManualBoolean()) {
                mFirebaseAnalytics.logEvent("signal_delta_time_algorithm", mBundle);
            } else {
                mFirebaseAnalytics.logEvent("signal_delta_time_manual", mBundle);
            }
        }

    }


}
