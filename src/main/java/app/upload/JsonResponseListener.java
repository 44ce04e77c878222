/*
 * Routes a JSON reply to the callback, reporting success only when the body's "success" flag reads
 * true.
 */
package app.upload;

import com.android.volley.Response;

import org.json.JSONObject;

import app.listener.ResultCallback;
import app.util.AppHelper;

import common.util.AppUtil;

public class JsonResponseListener implements Response.Listener<JSONObject> {

    public final ResultCallback callback;

    public JsonResponseListener(UploadClient uploadClient, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json) {
        AppUtil.log("SERVICE RESPONSE :"+json.toString());
        AppUtil.log("***************REQUEST END***************");

        if (callback!=null) {
            // If reading the flag throws, the result is false; the full json is passed in every
            // branch so the caller can still inspect the server's reply.
            try {
                if (AppHelper.getBoolean(json, "success"))
                    this.callback.onResult(true, json);
                else
                    callback.onResult(false, json);
            }catch (Exception ignored){
                callback.onResult(false, json);
            }
        }
    }
}
