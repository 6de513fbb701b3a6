/*
 * Stand-in for com.facebook.GraphResponse: the JSON answer of a request.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Answer of a {@link GraphRequest}.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
