/*
 * Stand-in for com.firebase.ui.auth.AuthUI, its IdpConfig (with EmailBuilder) and its sign-in
 * intent builder. The intent opens StandInSignInActivity, which signs the stand-in account in.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Builds the intent of the sign-in screen.
 */
public class AuthUI {

    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * The running application, which names the package of the sign-in screen. The builder gets
     * no Context from its caller, so it asks the hidden ActivityThread (set up on a device and
     * under Robolectric alike).
     */
    static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    /**
     * A sign-in provider; the stand-in screen treats every provider alike.
     */
    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class EmailBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        /**
         * Ignored: the stand-in screen offers only the stand-in account.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /**
         * An explicit intent for StandInSignInActivity, to be started for a result.
         */
        public Intent build() {
            return new Intent(applicationContext(), StandInSignInActivity.class);
        }
    }
}
