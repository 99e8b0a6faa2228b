// Stand-in for Firebase Analytics: each event is logged and kept, in order, for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Kept for tests; the library exposes no logged events.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
        Log.d("FA", "Logging event: " + name + ", " + params);
    }

    /** The events logged so far (name, params), for tests. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }
}
