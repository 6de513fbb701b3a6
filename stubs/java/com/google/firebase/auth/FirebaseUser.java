/*
 * Stand-in for com.google.firebase.auth.FirebaseUser: the uid and display name of a signed-in
 * account.
 */
package com.google.firebase.auth;

/**
 * A signed-in account, made by {@link FirebaseAuth}.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
