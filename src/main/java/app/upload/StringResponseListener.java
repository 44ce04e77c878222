/*
 * Parses a raw string reply as JSON and hands the callback only the "data" object when "status"
 * equals "1"; every other outcome is a failure with a null payload.
 */
package app.upload;

import com.android.volley.Response;

import org.json.JSONObject;

import app.listener.ResultCallback;
import app.util.AppHelper;

import common.util.AppUtil;

/**
 * Handles the string response of a web service request.
 */
public class StringResponseListener implements Response.Listener<String> {

    public final ResultCallback callback;

    public StringResponseListener(UploadClient uploadClient, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        AppUtil.log("SERVICE RESPONSE", response);
        AppUtil.log("***************REQUEST END***************");

        if (callback!=null) {
            if (response!=null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Example: a reply with "status":"1" and a "data" object gives onResult(true,
                    // data), while "status":"0" gives onResult(false, null).
                    if (AppHelper.getString(json, "status").equals("1")) {
                        JSONObject data = AppHelper.getJsonObject(json, "data");
                        this.callback.onResult(true, data);
                    } else {
                        this.callback.onResult(false, null);
                    }
                }catch (Exception ignored){
                    this.callback.onResult(false, null);
                }
            } else
                callback.onResult(false, null);

        }
    }
}
