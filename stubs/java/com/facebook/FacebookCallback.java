/*
 * Stand-in for com.facebook.FacebookCallback: the outcome of a login.
 */
package com.facebook;

/**
 * Told how a login ended.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
