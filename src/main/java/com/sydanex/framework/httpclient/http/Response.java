package com.sydanex.framework.httpclient.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Text of an HTTP response, readable as a JSON array.
 */
public class Response {
    private String responseAsString = null;

    /**
     * Text is stored as given and parsed only in asJSONArray, so malformed text fails there, not
     * here.
     */
    public Response(String responseAsString) {
        this.responseAsString = responseAsString;
    }

    /**
     * Parses the whole response text; text that is not a JSON array throws JSONException.
     */
    public JSONArray asJSONArray() throws JSONException {
        return new JSONArray(responseAsString);
    }
}
