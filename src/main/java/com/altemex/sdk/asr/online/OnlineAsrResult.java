/*
 * Holds the type string and the JSON result exactly as passed; the constructor neither copies nor
 * checks them.
 */
package com.altemex.sdk.asr.online;

import org.json.JSONObject;

/**
 * One online result with its feed status type ("variable" or "formal").
 */
public class OnlineAsrResult {
    private String type;
    private JSONObject result;

    public OnlineAsrResult(String type, JSONObject result) {
        this.type = type;
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public JSONObject getResult() {
        return result;
    }
}
