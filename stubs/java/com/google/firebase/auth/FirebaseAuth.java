/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth. It knows one stand-in account; nobody is
 * signed in until the stand-in sign-in screen (com.firebase.ui.auth.StandInSignInActivity) signs
 * that account in.
 */
package com.google.firebase.auth;

/**
 * One shared instance holding the signed-in user, if any, for the life of the process.
 */
public class FirebaseAuth {

    /** Uid of the stand-in account. */
    public static final String STANDIN_UID = "standin-uid";
    /** Display name of the stand-in account. */
    public static final String STANDIN_DISPLAY_NAME = "Stand-in Reader";

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Stand-in only: signs the stand-in account in. Called by the stand-in sign-in screen.
     */
    public void signInStandInAccount() {
        currentUser = new FirebaseUser(STANDIN_UID, STANDIN_DISPLAY_NAME);
    }
}
