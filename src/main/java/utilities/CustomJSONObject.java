/*
 * Volley request that turns an HTTP response body into a JSONObject and passes it to the listener
 * given at construction. A charset or JSON error is returned as a ParseError, which Volley sends
 * to the error listener instead of calling deliverResponse.
 */
package utilities;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJSONObject extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    Context context;

    public CustomJSONObject(int method, String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The timeout is 20000 ms with 3 retries and multiplier 1. Each retry doubles the wait, so
        // the four attempts last 20, 40, 80 and 160 seconds.
        setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1));
        this.listener = reponseListener;
        this.params = params;
        // This turns off Volley's response cache, so every request goes to the network. The cache
        // headers parsed below are then never stored.
        setShouldCache(false);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            response = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            response = Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            response = Response.error(new ParseError(je));
        }
        return response;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        this.listener.onResponse(response);
    }
}
