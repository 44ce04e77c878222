/*
 * Volley string request that adds no headers and no form parameters of its own; replies and errors
 * go straight to the listeners given to the constructor.
 */
package app.upload;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class EmptyParamsRequest extends StringRequest {


    public EmptyParamsRequest(UploadClient uploadClient, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new empty map on each call, so this request sets no headers of its own.
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
