/*
 * Drives MainActivity's sign-in flow under Robolectric with the main looper paused. start() opens
 * the activity, asks it to begin login and checks the sign-in intent it fires. signIn() then
 * writes new JSON data through TestSupport, delivers a result for that captured intent and drains
 * the looper, so the lookup and its toast have run before the assertions. Each test calls start()
 * once and then signIn() several times, so the calls must come in that order.
 */
package com.ixmetia.nets;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {
    private MainActivity main;
    /**
     * Captured in start(); receiveResult must get this same intent to route the result to the
     * activity's pending request, so signIn() fails if start() has not run.
     */
    private Intent request;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private void start(boolean paid) {
        main = TestSupport.startMain(paid).get();
        main.startLogin(main);
        // The shadow records the start; the activity must use request code 1, the sign-in action
        // and a provider list holding only "password".
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("com.firebase.ui.auth.SIGN_IN", started.intent.getAction());
        assertEquals(Arrays.asList("password"), started.intent.getStringArrayListExtra("providers"));
        request = started.intent;
    }

    private void signIn(String data, int resultCode, Intent result) throws Exception {
        // The data is written before the result is delivered so the lookup the result triggers
        // reads it; idling zero milliseconds runs queued main-thread work without moving the
        // clock.
        TestSupport.writeData(data);
        shadowOf(main).receiveResult(request, resultCode, result);
        TestSupport.idle(0);
    }

    private static String users(String uid, long timeStamp) {
        // The users document's userId is always u1, so signing in with any other uid finds no
        // matching document.
        return "{\"auth\":{\"uid\":\"" + uid + "\"},\"firestore\":{\"users\":{\"d1\":{\"userId\":\"u1\",\"timeStamp\":" + timeStamp + "}}}}";
    }

    private boolean member() {
        return PreferenceManager.getDefaultSharedPreferences(main).contains("KEY_PURCHASE_MEMBER");
    }

    // The users document grants membership while its timeStamp lies ahead.
    @Test
    public void signInResultLooksUpMembership() throws Exception {
        start(false);
        Intent ok = new Intent().putExtra("extra_idp_response", true);
        // Seconds, the unit the timeStamp field is given in; now + 3600 lies one hour ahead and
        // now - 3600 one hour past.
        long now = System.currentTimeMillis() / 1000;
        signIn(users("u1", now + 3600), Activity.RESULT_OK, ok);
        assertEquals("Enjoy", ShadowToast.getTextOfLatestToast());
        assertTrue(member());
        assertEquals(View.GONE, MainActivity.bannerView.getVisibility());

        signIn(users("u1", now - 3600), Activity.RESULT_OK, ok);
        assertEquals("Time is over, please contact us.", ShadowToast.getTextOfLatestToast());
        assertFalse(member());

        // A uid with no matching users document is registered but gets no membership.
        signIn(users("u2", now + 3600), Activity.RESULT_OK, ok);
        assertEquals("Registered. You will hear from us soon.", ShadowToast.getTextOfLatestToast());
        assertFalse(member());
    }

    // No signed-in user (101) or a cancelled sign-in (202) clears the purchases.
    @Test
    public void noUserOrCancelledClearsPurchases() throws Exception {
        // Starts with a purchase so that its removal can be seen.
        start(true);
        assertTrue(SignalSettings.hasPurchase(main));
        // Empty JSON has no auth entry, so no user is signed in.
        signIn("{}", Activity.RESULT_OK, new Intent().putExtra("extra_idp_response", true));
        assertEquals("Something wen't wrong, Error: 101", ShadowToast.getTextOfLatestToast());
        assertFalse(SignalSettings.hasPurchase(main));

        signIn(users("u1", System.currentTimeMillis() / 1000 + 3600), Activity.RESULT_OK, new Intent().putExtra("extra_idp_response", true));
        assertTrue(member());
        // A cancelled result carries no data intent; the membership set just before must be
        // removed.
        signIn("{}", Activity.RESULT_CANCELED, null);
        assertEquals("Something wen't wrong, Error: 202", ShadowToast.getTextOfLatestToast());
        assertFalse(member());
    }
}
