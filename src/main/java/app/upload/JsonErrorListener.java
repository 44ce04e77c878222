/*
 * Turns a failed Volley request into a failure callback, passing along the server's error body as
 * JSON when one can be parsed.
 */
package app.upload;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import app.listener.ResultCallback;

import common.util.AppUtil;

public class JsonErrorListener implements Response.ErrorListener {

    public final ResultCallback callback;

    public JsonErrorListener(UploadClient uploadClient, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        JSONObject jsonObject = null;
        try {
            // Parse the error body, if the server sent one
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Decoded with the platform default charset; a body that is not valid JSON makes
                // the next line throw, which leaves jsonObject null.
                String responseBody = new String( error.networkResponse.data);
                jsonObject = new JSONObject(responseBody);
                AppUtil.log(responseBody);
            }
        }catch (Exception e){
            AppUtil.log(e.getMessage());
        } finally {
            AppUtil.log("***************REQUEST END***************");

            if (callback!=null) {
                this.callback.onResult(false, jsonObject);
            }
        }
    }

}
