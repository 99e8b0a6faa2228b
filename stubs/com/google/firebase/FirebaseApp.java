// Stand-in for FirebaseApp: one app per Android application; the other stand-ins keep their state per app.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Application application;

    private FirebaseApp(Application application) {
        this.application = application;
    }

    public static FirebaseApp initializeApp(Context context) {
        return getInstance();
    }

    /** The app of the running application, as Firebase's init provider sets it up at process start. */
    public static synchronized FirebaseApp getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }
}
