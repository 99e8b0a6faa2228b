// Stand-in for FirebaseUI Auth's IdpResponse: present when the sign-in result intent carries the extra "extra_idp_response".
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent != null && resultIntent.hasExtra("extra_idp_response") ? new IdpResponse() : null;
    }
}
