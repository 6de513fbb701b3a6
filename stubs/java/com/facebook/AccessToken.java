/*
 * Stand-in for com.facebook.AccessToken. It also names the one stand-in account that the
 * stand-in login signs in.
 */
package com.facebook;

/**
 * The token of a logged-in user; only its user id is kept.
 */
public class AccessToken {

    /** User id of the stand-in account. */
    public static final String STANDIN_USER_ID = "standin-uid";
    /** Name of the stand-in account, as the "me" request gives it. */
    public static final String STANDIN_NAME = "Stand-in Reader";

    private static volatile AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    /**
     * The token of the last login, or null before any.
     */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
