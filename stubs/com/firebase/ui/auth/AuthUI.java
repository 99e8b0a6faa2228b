// Stand-in for FirebaseUI Auth: builds the sign-in intent for the chosen providers (action com.firebase.ui.auth.SIGN_IN).
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class Builder {
            private final String providerId;

            protected Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }

        public static final class EmailBuilder extends Builder {
            public EmailBuilder() {
                super("password");
            }
        }
    }

    public final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.getProviderId());
            }
            return this;
        }

        /**
         * Gives an implicit intent with just the provider ids, whereas the library's intent names
         * its own sign-in activity and carries the full flow settings.
         */
        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN").putStringArrayListExtra("providers", providers);
        }
    }
}
