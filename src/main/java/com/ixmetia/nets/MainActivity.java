/*
 * Hosts the app's three pages (signals, statistics, settings) in a pager kept in step with a
 * bottom navigation bar, and wires up Firebase, Play Billing, Remote Config and connectivity
 * monitoring. onCreate applies the stored theme before inflating, subscribes to messaging topics,
 * registers a broadcast receiver, starts billing, fetches remote config and binds a Merlin
 * monitor, and in the affiliate product type also launches a FirebaseUI sign-in. onResume re-reads
 * purchases, re-fetches remote config and may post an update notification. Purchase and membership
 * state is written through SignalSettings, and the static billingClient and bannerView are shared
 * and cleared in onDestroy.
 */
package com.ixmetia.nets;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.novoda.merlin.Connectable;
import com.novoda.merlin.Disconnectable;
import com.novoda.merlin.Merlin;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SettingsListener, PurchasesUpdatedListener, StatisticsFragment.OnFragmentInteractionListener {
    /**
     * Created in setupBilling and nulled in onDestroy; checkPurchases does nothing while it is
     * null.
     */
    public static BillingClient billingClient;
    /**
     * Each hide helper null-checks this before changing visibility; onDestroy clears it so the
     * static reference does not outlive the activity.
     */
    public static View bannerView;
    /**
     * Pages are reached through getPageFragment(index); index 0 is always cast to SignalsFragment
     * by the callers below.
     */
    private MyViewPager viewPager;
    private BottomNavigationView navigationView;
    /**
     * Written only by the Merlin connect and disconnect callbacks registered in onCreate.
     */
    private boolean isConnected;
    /**
     * Maps menu items to pager indices 0, 1 and 2; returning true marks the item selected, and an
     * unknown id returns false so the selection stays as it was. The page change listener in
     * onCreate handles the reverse direction.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_signals:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                    return true;
                case R.id.navigation_history:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }
                    return true;
                case R.id.navigation_settings:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(2);
                    }
                    return true;
            }
            return false;
        }
    };
    /**
     * Carries the repeating runnable posted in onResume; its callbacks are removed in onPause and
     * again before each repost in onResume.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private BroadcastReceiver notificationReceiver = null;
    private FirebaseRemoteConfig remoteConfig = null;
    /**
     * Bound in onCreate and each onResume, unbound in onPause, so callbacks only arrive while the
     * activity is in the foreground.
     */
    private Merlin connectivityMonitor = null;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stores the one-time purchase flag through SignalSettings before touching the view, so the
     * flag is recorded even when no banner exists.
     */
    private void hideAdView() {
        SignalSettings.markOneTimePurchase(this);

        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }

    /**
     * Reads the billing client's purchase lists synchronously, subscriptions first and then in-app
     * items. Stored purchase flags are cleared unless the in-app list holds "member" or
     * "onetime_one"; for example an in-app list with just "member" calls markMemberPurchase, hides
     * the banner and keeps the flags.
     */
    private void checkPurchases() {
        if (billingClient != null) {
            Purchase.PurchasesResult subsPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchases = subsPurchaseResult.getPurchasesList();
            boolean found = false;

            // A null list skips the loop instead of failing.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals("onetime_one")) {
                        SignalSettings.markOneTimePurchase(this);
                        hideBannerView();
                    }
                }
            }

            // Reuses the purchases variable for the in-app results; found starts false and is set
            // only inside this second loop.
            Purchase.PurchasesResult inAppPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            purchases = inAppPurchaseResult.getPurchasesList();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals("member")) {
                        SignalSettings.markMemberPurchase(this);
                        hideAdView();
                        hideBannerView();
                        found = true;
                    }

                    if (purchase.getSku().equals("onetime_one")) {
                        hideBannerView();
                        hideAdView();
                        found = true;
                    }
                }
            }

            if (!found) {
                SignalSettings.clearPurchases(MainActivity.this);
            }
        }
    }

    /**
     * Only changes visibility and stores nothing, unlike hideAdView.
     */
    private void hideBannerView() {
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }

    /**
     * Hides the banner, records the tutorial as done through SignalSettings, then asks the first
     * page's fragment to show its start tutorial; it depends on page 0 already being created.
     */
    private void showSignalsPage() {
        bannerView.setVisibility(View.GONE);
        SignalSettings.markTutorialDone(this);
        ((SignalsFragment) viewPager.getPageFragment(0)).showStartTutorial();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in startLogin; other request
        // codes only reach super.
        if (requestCode == 1) {
            // FirebaseUI returns a null response when the user leaves the sign-in flow, which
            // lands in the error 202 branch below.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK && response != null) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                if (user != null && user.getUid() != null) {

                    // Asynchronous Firestore query for user documents whose userId equals the
                    // signed-in uid; the result is handled in the callback, after this method has
                    // returned.
                    db.collection("users").whereEqualTo("userId", user.getUid()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                boolean found = false;
                                // Each matching document is checked on its own, so with several
                                // matches the last one processed decides the final stored state.
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("MainActivity", document.getId() + " => " + document.getData());
                                    // Both sides are in seconds: the Timestamp's seconds part
                                    // against the current millis divided by 1000. For example
                                    // timeStamp 5000 and now 4000 grants membership, while now
                                    // 6000 clears it.
                                    long timeStamp = document.getTimestamp("timeStamp").getSeconds();
                                    long now = System.currentTimeMillis() / 1000;

                                    if (now < timeStamp) {
                                        SignalSettings.markMemberPurchase(MainActivity.this);
                                        hideBannerView();
                                        Toast t = Toast.makeText(MainActivity.this, "Enjoy", Toast.LENGTH_LONG);
                                        t.setGravity(Gravity.TOP, 0, 20);
                                        t.show();
                                    } else {
                                        SignalSettings.clearPurchases(MainActivity.this);
                                        Toast t = Toast.makeText(MainActivity.this, "Time is over, please contact us.", Toast.LENGTH_LONG);
                                        t.setGravity(Gravity.TOP, 0, 20);
                                        t.show();
                                    }
                                    // Set whether or not the entry has expired, so the
                                    // "Registered" toast only appears when no document matches the
                                    // uid.
                                    found = true;
                                }

                                if (!found) {
                                    Toast t = Toast.makeText(MainActivity.this, "Registered. You will hear from us soon.", Toast.LENGTH_LONG);
                                    t.setGravity(Gravity.TOP, 0, 20);
                                    t.show();

                                }
                            }

                        }
                    });
                } else {
                    // Sign-in reported success but no user or uid is available, so stored purchase
                    // flags are cleared and error 101 shown.
                    SignalSettings.clearPurchases(MainActivity.this);
                    Toast t = Toast.makeText(this, "Something wen't wrong, Error: 101", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP, 0, 20);
                    t.show();
                }


            } else {
                // Cancelled or failed sign-in: flags are cleared and error 202 shown.
                SignalSettings.clearPurchases(MainActivity.this);
                Toast t = Toast.makeText(this, "Something wen't wrong, Error: 202", Toast.LENGTH_LONG);
                t.setGravity(Gravity.TOP, 0, 20);
                t.show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises Firebase before any getInstance call later in this method.
        FirebaseApp.initializeApp(this);

        // The theme must be set before super.onCreate and setContentView to affect the inflated
        // views.
        if (SignalSettings.isDarkMode(this)) {
            setTheme(R.style.AppTheme);

            // setNavigationBarColor exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }
        } else {
            setTheme(R.style.AppThemeLight);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
            }
        }

        super.onCreate(savedInstanceState);

        SignalSettings.removeTutorialSignals(this);
        SignalSettings.isDisclaimerShown(this);

        // Firebase Realtime Database throws if persistence is enabled after the instance is
        // already in use, as happens when the activity is recreated; the catch lets onCreate
        // continue.
        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            // Keeps the whole database tree from the root synced into the local cache.
            FirebaseDatabase.getInstance().getReference().keepSynced(true);
        } catch (Throwable t) {
        }

        setContentView(R.layout.activity_main);
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);

        FirebaseMessaging.getInstance().subscribeToTopic("roboter_10");
        FirebaseMessaging.getInstance().subscribeToTopic("manual_10");

        // The receiver is assigned to the field inside the call and forwards each broadcast with
        // this custom action to handleNotificationIntent.
        registerReceiver(notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MainActivity", "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");

                handleNotificationIntent(intent);
            }
        }, new IntentFilter("com.ixmetia.nets.test_notification.notificationreceived"));

        viewPager = findViewById(R.id.viewPager);
        SignalsPagerAdapter pagerAdapter = new SignalsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages a limit of 3 keeps every page alive, so page 0's fragment stays
        // reachable while another page is shown.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (navigationView != null) {
                    navigationView.getMenu().getItem(position).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);

        SignalSettings.showChangelog(this);
        setupBilling();

        // Uses a new Handler rather than the field, so the callback clearing in onPause and
        // onResume never cancels this one-second delayed tutorial check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean needsTutorial = SignalSettings.needsTutorial(MainActivity.this);
                if (needsTutorial) {
                    showSignalsPage();
                }
            }
        }, 1000);

        // In the affiliate product type sign-in starts on every creation; the result returns to
        // onActivityResult with request code 1.
        if (ProductConfig.DEFAULT_PRODUCT_TYPE.equals(ProductType.AFFILIATE)) {
            startLogin(this);
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // With developer mode off, fetch honours the cache expiration passed to it.
        configSettingsBuilder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings configSettings = configSettingsBuilder
                .build();

        remoteConfig.setConfigSettings(configSettings);
        // Values cached less than 100 seconds ago are reused instead of a network request.
        Task<Void> fetchTask = remoteConfig.fetch(100);

        // Passing the activity scopes the listener to it, so the callback is dropped once the
        // activity stops.
        fetchTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values only become visible to getBoolean after activation; the
                    // result is copied into a static field of MyFirebaseMessagingService.
                    remoteConfig.activateFetched();

                    MyFirebaseMessagingService.emergencyStop = remoteConfig.getBoolean("EMERGENCY_STOP");
                }
            }
        });

        // Connect and disconnect callbacks must be enabled on the builder before the matching
        // register calls below can deliver events.
        Merlin.Builder builder = new Merlin.Builder();
        builder.withConnectableCallbacks();
        builder.withDisconnectableCallbacks();
        connectivityMonitor = builder.build(this);

        connectivityMonitor.registerConnectable(new Connectable() {
            @Override
            public void onConnect() {
                // Got connection.
                isConnected = true;

            }

        });

        connectivityMonitor.registerDisconnectable(new Disconnectable() {
            @Override
            public void onDisconnect() {
                // Lost connection.
                isConnected = false;

            }

        });

        // Starts monitoring; onPause unbinds and onResume binds again.
        connectivityMonitor.bind();

        // The instance ID token is fetched only to be logged; a failed task logs a warning and
        // returns early.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("MainActivity", "getInstanceId failed", task.getException());
                    return;
                }

// Get new Instance ID token
                String token = task.getResult().getToken();

                Log.d("MainActivity", "token: " + token);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate and clears both static references held for this
        // activity.
        unregisterReceiver(notificationReceiver);
        billingClient = null;
        bannerView = null;
    }

    @Override
    public void onPause() {
        if (connectivityMonitor != null)
            connectivityMonitor.unbind();
        // Removes every callback and message on the field handler, which stops the repeating
        // runnable started in onResume.
        handler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (connectivityMonitor != null)
            connectivityMonitor.bind();

        // getIntent returns the launching intent, so its "id" extra is handled again on every
        // resume.
        handleNotificationIntent(getIntent());

        // Reads purchases on every resume; on first launch onBillingSetupFinished also calls it
        // once the billing connection is ready.
        checkPurchases();

        // Clearing before posting keeps repeated resumes from stacking several copies of the
        // runnable.
        handler.removeCallbacksAndMessages(null);
        // Reposts itself every 600000 ms (ten minutes) until the handler's callbacks are removed;
        // the body does nothing besides rescheduling.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 600000);
            }
        };

        handler.postDelayed(r, 600000);

        if (remoteConfig != null) {
            Task<Void> fetchTask = remoteConfig.fetch(100);

            fetchTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();

                        MyFirebaseMessagingService.emergencyStop = remoteConfig.getBoolean("EMERGENCY_STOP");

                        // Affiliate builds compare the installed versionCode with the remote
                        // currentVersion; for example installed 7 and remote 8 posts a
                        // notification linking to updateLink, while equal values post nothing.
                        if (ProductConfig.DEFAULT_PRODUCT_TYPE.equals(ProductType.AFFILIATE)) {
                            try {
                                PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                                int versionCode = pInfo.versionCode;
                                long currentVersion = remoteConfig.getLong("currentVersion");
                                if (versionCode < currentVersion) {
                                    String updateLink = remoteConfig.getString("updateLink");
                                    showUpdateNotification(MainActivity.this, updateLink);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the client with this activity as PurchasesUpdatedListener and connects
     * asynchronously; purchases are read only when setup reports OK.
     */
    public void setupBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("MainActivity", "onBillingServiceDisconnected() called");
            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d("MainActivity", "onBillingSetupFinished() called with: billingResponseCode = [" + responseCode + "]");

                if (responseCode == BillingClient.BillingResponse.OK) {
                    checkPurchases();
                }
            }
        });
    }

    /**
     * An intent with a non-null "id" extra refreshes page 0's waiting text; the catch absorbs a
     * null intent, a page not yet created or a failed cast.
     */
    private void handleNotificationIntent(Intent intent) {
        try {
            if (intent.getStringExtra("id") != null) {
                ((SignalsFragment) viewPager.getPageFragment(0)).updateWaitingText();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Settings callback: switches to page 0 and replays the start tutorial.
     */
    @Override
    public void onClearRequested() {
        viewPager.setCurrentItem(0);
        showSignalsPage();
    }

    /**
     * Settings callback: switches to page 0 and shows its subscription layout.
     */
    @Override
    public void onRefreshRequested() {
        viewPager.setCurrentItem(0);
        ((SignalsFragment) viewPager.getPageFragment(0)).showSubscriptionLayout();
    }

    /**
     * Launches the FirebaseUI sign-in with email as the only provider, under request code 1.
     */
    public void startLogin(final MainActivity activity) {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );

// Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(), 1);
    }


    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position, so fragments restored after recreation are reused and these tags are not set
     * again.
     */
    private class SignalsPagerAdapter extends FragmentPagerAdapter {
        public SignalsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                SignalsFragment page1Fragment = new SignalsFragment();
                viewPager.setTag(R.integer.page1, page1Fragment);
                return page1Fragment;
            } else if (position == 1) {
                StatisticsFragment page2Fragment = new StatisticsFragment();
                viewPager.setTag(R.integer.page2, page2Fragment);
                return page2Fragment;
            } else if (position == 2) {
                SettingsFragment page3Fragment = new SettingsFragment();
                viewPager.setTag(R.integer.page3, page3Fragment);

                return page3Fragment;
            }

            // getCount is 3, so this fallback is never reached in normal paging.
            return new SignalsFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Builds and posts a notification that opens the given link in a browser when tapped.
     */
    private void showUpdateNotification(Context context, String link) {
        String soundName = SignalSettings.getSoundName(context);
        // The sound name is part of the channel id, because a channel's sound cannot be changed
        // once it exists; each sound choice gets its own channel.
        String channelId = context.getString(R.string.default_notification_channel_id) + " " + soundName;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                channelId);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0 /* Request code */, browserIntent,
                        0);

        // The default notification sound is replaced below, by the channel sound on Android O and
        // later or by setSound on older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setContentTitle("Update available");
        builder.setContentText("Touch to download");
        builder.setSound(defaultSoundUri);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_cloud_download_black_24dp);
        builder.setLargeIcon(SignalSettings.drawableToBitmap(context, R.drawable.ic_cloud_download_black_24dp));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Waits 0 ms, vibrates 1500 ms, pauses 500 ms, vibrates 1000 ms, pauses 500 ms, then
            // vibrates 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1500, 500, 1000, 500, 1000});

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            channel.setSound(SignalSettings.getSoundUri(context), audioAttributes);

            // Creating a channel whose id already exists does not change its existing sound or
            // vibration settings.
            notificationManager.createNotificationChannel(channel);
        } else {
            builder.setSound(SignalSettings.getSoundUri(context));
            // Older versions take priority from the stored importance: IMPORTANCE_HIGH maps to
            // PRIORITY_MAX and any other value to PRIORITY_DEFAULT.
            int priority = SignalSettings.getNotificationImportance(context) == NotificationManager.IMPORTANCE_HIGH ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT;
            builder.setPriority(priority);
        }

        // The fixed id 12 makes each new update notification replace the previous one instead of
        // stacking.
        notificationManager.notify(12, builder.build());
    }

    @Override
    public void onSettingsChanged(boolean needSignals, boolean needOnBoarding, boolean themeChanged) {
        try {
            if (themeChanged) {
                restartActivity(this);
            } else if (needSignals) {
                SignalsFragment signalsFragment = ((SignalsFragment) viewPager.getPageFragment(0));
                signalsFragment.updateWaitingText();
            }

        } catch (Throwable t) {

        }
    }

    /**
     * Finishes the current instance and starts a new one of the same class, whose onCreate applies
     * the newly stored theme.
     */
    public void restartActivity(Activity act) {
        act.finish();
        act.startActivity(new Intent(act, act.getClass()));
    }

    private void hideBannerForSku(String sku) {
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onPurchasesUpdated(int i, @Nullable List<Purchase> list) {
        if (i == BillingClient.BillingResponse.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSku().equals("onetime_one")) {
                    hideAdView();
                } else {
                    hideBannerForSku(purchase.getSku());
                }
            }
        }
    }
}
