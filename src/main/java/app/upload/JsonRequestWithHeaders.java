/*
 * Volley JSON-object request whose getHeaders returns a single Cache-Control: no-cache header,
 * asking caches along the way not to serve a stored reply.
 */
package app.upload;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequestWithHeaders extends JsonObjectRequest {


    public JsonRequestWithHeaders(UploadClient uploadClient, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The map starts empty, so no headers but the one below come from this method.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-cache");
        return headers;
    }
}
