package com.elsavia.hedantou.abs;

/**
 * Base of every response payload. error carries the server's message (or the local one of the
 * result code) when a request fails.
 */
public class AbsResponse {
    public String error;

    /**
     * Hook for responses that read a JSONObject or JSONArray themselves.
     */
    public void onParse(Object jsonOrArrayObject) {
    }
}
