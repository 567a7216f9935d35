/*
 * Volley request that turns an HTTP response body into a JSONArray and passes it to the listener
 * given at construction. Volley runs parseNetworkResponse on a worker thread. A decoding or JSON
 * error becomes a ParseError, which goes to the error listener. A successful parse reaches
 * deliverResponse, which hands the array on.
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

import org.json.JSONArray;
import org.json.JSONException;

public class CustomJSONArray extends Request<JSONArray> {
    private Response.Listener<JSONArray> listener;
    private Map<String, String> params;
    Context context;
    public CustomJSONArray(int method, String url, Map<String, String> params, Response.Listener<JSONArray> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The timeout is 20000 ms with 3 retries. With multiplier 1, Volley adds the current
        // timeout again on each retry, so the four attempts wait 20, 40, 80 and 160 seconds.
        setRetryPolicy(new DefaultRetryPolicy(20000,3,1));
        this.listener = reponseListener;
        this.params = params;
    }


    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            // The charset is read from the Content-Type header, so the bytes are decoded with
            // whatever charset the server declares.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            response = Response.success(new JSONArray(jsonString),HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            response = Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            response = Response.error(new ParseError(je));
        }
        return response;
    }

    @Override
    protected void deliverResponse(JSONArray response) {
            this.listener.onResponse(response);
    }
}
