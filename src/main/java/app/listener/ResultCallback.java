package app.listener;

/**
 * Outcome of a web service or S3 request: result is a JSONObject, the String "Failed ", or null.
 */
public interface ResultCallback {
    void onResult(boolean success, Object result);
}
