/*
 * Stand-in for the sign-in screen of com.firebase.ui.auth (declared in the app's manifest). It
 * shows nothing: it signs the stand-in account in and finishes with RESULT_OK at once.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Started by the intent of {@link AuthUI.SignInIntentBuilder#build()}.
 */
public class StandInSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signInStandInAccount();
        // The caller counts only an OK result that carries data as a sign-in.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
