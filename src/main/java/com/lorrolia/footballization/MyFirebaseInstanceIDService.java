/*
 * Receives Firebase registration-token refreshes and, when the user is logged in, posts the new
 * token with the stored API token to the server. The preferences object is created in
 * onTokenRefresh and read by the request parameters and the result handler, so sendToken must run
 * after it is set. A result without OK in it clears the saved login; a network error shows a
 * dialog whose listener resends.
 */
package com.lorrolia.footballization;

import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import constant.APIs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.CustomJSONObject;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FIREBASE";
    SharedPreferencesClass setting;

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Logs the instance ID and token for debugging only; neither value is stored here.
        Log.d(TAG, "Refreshed token id: " + FirebaseInstanceId.getInstance().getId());
        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        setting = new SharedPreferencesClass(this);
        // Without a login there is no API token to pair it with, so nothing is sent.
        if (setting.isLogin())
            sendToken();
    }

    private void sendToken() {
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.SetToken,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleSendTokenResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getApplicationContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendToken();
                    }
                });
            }
        }) {
            //adding parameter to request
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The token is read again at send time rather than reusing refreshedToken, so a
                // resend carries whatever token is current then.
                params.put("firebaseToken", FirebaseInstanceId.getInstance().getToken());
                params.put("apiToken", setting.getAccessToken());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(req, "SendToken");
    }

    //handle Send Token Result :
    private void handleSendTokenResult(JSONObject response) {

        try {

            // contains, not equals: any result string that includes OK, for example "SAVED OK",
            // counts as success.
            if (!response.getString("result").contains("OK")) {
                setting.logout();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
