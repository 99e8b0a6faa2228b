// Stand-in for Firebase Remote Config: fetch reads StandInData's "remoteConfig" section, activateFetched makes it active.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.StandInData;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    private FirebaseRemoteConfigSettings settings;
    private JSONObject fetched = null;
    private JSONObject active = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Kept but never read, so developer mode changes nothing in this stub.
        this.settings = settings;
    }

    /** Always fetches from the file (no throttling to expire); a completed, successful task. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = StandInData.section("remoteConfig");
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public boolean getBoolean(String key) {
        // optBoolean takes only true or the string "true", where Firebase also takes values such
        // as "1" or "yes".
        return active.optBoolean(key);
    }

    public long getLong(String key) {
        return active.optLong(key);
    }

    public String getString(String key) {
        return active.optString(key);
    }
}
