/*
 * Stand-in for com.facebook.FacebookException: a failed login (the stand-in never fails).
 */
package com.facebook;

/**
 * Error reported to {@link FacebookCallback#onError}.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
