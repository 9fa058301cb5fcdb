/*
 * Carries one parsed answer in two public fields that callers read directly. ControlUI treats a
 * null state as a network failure and a state code of 1 as success.
 */
package com.cyvatix.sdk.inner.net;

import org.json.JSONObject;

/**
 * One server answer: state holds code and msg, data the payload. Both stay null when the request
 * failed before an answer was parsed.
 */
public class ApiResult {

    public JSONObject state;
    public JSONObject data;

    @Override
    public String toString() {
        return "ApiResult{state=" + state + ", data=" + data + "}";
    }
}
