/*
 * Stand-in for com.facebook.login.widget.LoginButton, usable in layouts. A tap first runs the
 * click listener set on it, then logs the stand-in account in and reports it to the callback
 * registered with registerCallback (at once, on the main thread).
 */
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * A plain button whose tap logs the stand-in account in.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setDefaultText();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultText();
    }

    private void setDefaultText() {
        if (TextUtils.isEmpty(getText())) {
            setText("Facebook");
        }
    }

    /**
     * Ignored: the stand-in account grants everything asked.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * Replaces the callback told of the next login.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Runs the click listener, then, if a callback is registered by then, logs the stand-in
     * account in and calls its onSuccess.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            AccessToken token = new AccessToken(AccessToken.STANDIN_USER_ID);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return handled;
    }
}
