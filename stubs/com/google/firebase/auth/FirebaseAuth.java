// Stand-in for Firebase Auth: the signed-in user is StandInData's "auth" section ({"uid": ...}); no section, no user.
package com.google.firebase.auth;

import com.google.firebase.StandInData;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = StandInData.section("auth").optString("uid", null);
        return uid != null ? new FirebaseUser(uid) : null;
    }
}
