package com.ixmetia.nets;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: statics that outlive one Robolectric test, the stand-ins' JSON file, a started MainActivity. */
final class TestSupport {
    /**
     * Created on the first write and reused, so each write replaces the same file.
     */
    private static File dataFile;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Call first in each test's @Before. */
    static void reset() {
        // These statics outlive a test, so each is cleared before the next test reads it.
        SignalSettings.prefs = null;
        SignalSettings.dateTimeFormat = null;
        SignalSettings.shortDateFormat = null;
        SignalSettings.timeFormat = null;
        SignalSettings.shortTimeFormat = null;
        SignalSettings.dayNameFormat = null;
        MyFirebaseMessagingService.emergencyStop = false;
        MyFirebaseMessagingService.mainController = null;
        MyFirebaseMessagingService.historyFragment = null;
        StatisticsFragment.historySignals = null;
        // Clears owned products and the data path too, so neither carries into the next test.
        BillingClient.clearForTest();
        System.clearProperty("nets.standin.data");
    }

    /** Writes the stand-ins' JSON file (the same file each call within a test) and points them at it. */
    static void writeData(String json) throws IOException {
        if (dataFile == null) {
            dataFile = File.createTempFile("standin", ".json");
            dataFile.deleteOnExit();
        }
        Files.write(dataFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
        dataFile.setLastModified(System.currentTimeMillis());
        System.setProperty("nets.standin.data", dataFile.getPath());
    }

    /** A later start: disclaimer accepted, tutorial done; paid through the billing stand-in when asked. */
    static ActivityController<MainActivity> startMain(boolean paid) {
        // Set before the activity is built, so its start already sees them.
        SignalSettings.markDisclaimerShown(app());
        SignalSettings.markTutorialDone(app());
        if (paid) {
            BillingClient.ownForTest("onetime_one");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return main;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
