/*
 * Drives app start-up through Robolectric. It covers the disclaimer and privacy screens on a first
 * start and their skip on later starts, the main pager and bottom navigation kept in step, topic
 * subscription, the remote-config emergency stop, list refresh on the signal broadcast, purchase
 * state from billing, and the changelog dialog after a version change. Activities are built with
 * setup(), which takes them through create, start and resume; TestSupport.idle then runs work the
 * app posted.
 */
package com.ixmetia.nets;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        // Called before each test; the first-start expectations below rely on the state it
        // restores.
        TestSupport.reset();
    }

    @Test
    public void firstStartShowsDisclaimerAndPrivacyThenMainLaterStartsSkipThem() {
        DisclaimerActivity first = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        TextView body = first.findViewById(R.id.disclaimer_body);
        assertEquals(Html.fromHtml(first.getString(R.string.disclaimer)).toString(), body.getText().toString());

        // The first Accept only swaps the body to the two privacy strings joined together. No
        // activity starts, and the disclaimer is not yet marked as shown.
        first.findViewById(R.id.accept).performClick();
        assertEquals(Html.fromHtml(first.getString(R.string.privacyBody1) + first.getString(R.string.privacyBody2)).toString(), body.getText().toString());
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        assertFalse(SignalSettings.isDisclaimerShown(first));

        // The second Accept completes the flow: MainActivity is started and this activity
        // finishes.
        first.findViewById(R.id.accept).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A DisclaimerActivity built after both accepts forwards straight to MainActivity and
        // finishes, so the accepted state outlives the first activity.
        DisclaimerActivity later = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void mainScreenJoinsPagesTopicsConfigBillingAndBroadcast() throws Exception {
        // Written before MainActivity starts, so the flag asserted below comes from the config
        // read at start-up.
        TestSupport.writeData("{\"remoteConfig\": {\"EMERGENCY_STOP\": true}}");
        MainActivity main = TestSupport.startMain(false).get();
        MyViewPager pager = main.findViewById(R.id.viewPager);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);

        // Settings maps to page 2 and history to page 1. Setting the pager back to 0 must check
        // the first menu item, so the link runs both ways.
        navigation.setSelectedItemId(R.id.navigation_settings);
        assertEquals(2, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.navigation_history);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(navigation.getMenu().getItem(0).isChecked());

        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("roboter_10"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("manual_10"));
        assertTrue(MyFirebaseMessagingService.emergencyStop);

        View page = pager.getPageFragment(0).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.waitingText).getVisibility());
        HashMap<String, String> signal = new HashMap<>();
        // Epoch seconds as a string, used as both id and openTime.
        String now = System.currentTimeMillis() / 1000 + "";
        signal.put("id", now);
        signal.put("openTime", now);
        signal.put("open", "1.1");
        signal.put("asset", "EURUSD");
        signal.put("tf1", "1");
        signal.put("type", "Buy");
        signal.put("integerId", "1");
        SignalSettings.storeSignal(main, now, signal);
        // Storing alone leaves the list empty. Only this broadcast carrying the id makes the page
        // reload, and idle(0) runs the posted work before the count is read.
        main.sendBroadcast(new Intent("com.ixmetia.nets.test_notification.notificationreceived").putExtra("id", now));
        TestSupport.idle(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.waitingText).getVisibility());
    }

    @Test
    public void unpaidBillingClearsAnEarlierPurchase() {
        ActivityController<MainActivity> paid = TestSupport.startMain(true);
        assertTrue(SignalSettings.hasPurchase(paid.get()));
        // The paid activity is destroyed first, so the next one starts fresh against the cleared
        // billing client.
        paid.pause().stop().destroy();

        BillingClient.clearForTest();
        MainActivity unpaid = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(0);
        assertFalse(SignalSettings.hasPurchase(unpaid));
    }

    @Test
    public void changelogShowsAfterAVersionChange() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("VERSION_CHANGELOG", "1.0").commit();
        TestSupport.startMain(false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Changelog 1.4.2.4", dialog.getTitleView().getText().toString());
    }
}
