/*
 * Logs a Volley failure and tells the callback the request failed.
 */
package app.upload;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.listener.ResultCallback;

import common.util.AppUtil;

/**
 * Handles an error response of a web service request.
 */
public class UploadErrorListener implements Response.ErrorListener {

    public final ResultCallback callback;

    public UploadErrorListener(UploadClient uploadClient, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Placeholder logged when Volley passes a null error.
        String errorDescription = "Error Empty";
        if (error != null) {
            errorDescription = error.toString();
        }
        AppUtil.log("***************REQUEST END***************");
        AppUtil.log("SERVICE RESPONSE ERROR", errorDescription);
        if (callback!=null) {
            // The payload is a fixed string, not the error, so the callback gets no detail about
            // the cause; the description only reaches the log.
            this.callback.onResult(false, "Failed ");
        }
    }
}
