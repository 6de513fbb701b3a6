/*
 * Stand-in for com.facebook.GraphRequest and its GraphJSONObjectCallback, for the "me" request
 * only. It answers from the stand-in account without any network.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "me" request: the logged-in user's name and id.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignored: the answer always holds "name" and "id".
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers later on the main thread with {"name", "id"} of the stand-in account, or with an
     * empty object when there is no token.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        if (accessToken != null) {
            try {
                me.put("name", AccessToken.STANDIN_NAME);
                me.put("id", accessToken.getUserId());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
