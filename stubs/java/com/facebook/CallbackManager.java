/*
 * Stand-in for com.facebook.CallbackManager and its Factory. The stand-in login reports straight
 * from the LoginButton, so no activity result is ever meant for this manager.
 */
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results forwarded by the activity; handles none of them.
 */
public interface CallbackManager {

    /**
     * Returns whether the result was handled: always false here.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
