/*
 * Runs a payment flow inside a WebView. On creation it fetches a one-time nonce and operation ID
 * from the server. It then packs them with the access token, team ID and amount into an
 * AES-encrypted query parameter and loads the payment page with it. The page reports its outcome
 * through a JavaScript bridge named "Payment", which leads to either a success dialog that closes
 * the screen or an error message. A nested WebViewClient switches the loading overlay and offers a
 * retry on load errors.
 */
package com.lorrolia.footballization;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import constant.APIs;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AESUtil;
import utilities.CustomJSONObject;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

public class WebViewPaymentActivity extends AppCompatActivity {
    TextView tvTitle;
    WebView wbPreview;
    View view;
    View appBar, ivLogo;
    View lloMainButton;
    ImageView ivLeftButton;

    /**
     * Nonce and operationId are filled by handleNonceRequest and read by createLink, so the link
     * can only be built after the nonce response arrives; until then they are null and 0.
     */
    String nonce;
    int teamId;
    double amount;
    int operationId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_payement);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        view=findViewById(android.R.id.content);
        appBar=findViewById(R.id.appBar);
        ivLogo=findViewById(R.id.ivLogo);
        lloMainButton=findViewById(R.id.lloMainButton);
        ivLeftButton=(ImageView) findViewById(R.id.ivLeftButton);

        //initial views
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.payment);
        ivLogo.setVisibility(View.GONE);
        appBar.setBackgroundColor(ContextCompat.getColor(this,R.color.header));
        ivLeftButton.setImageResource(R.drawable.ic_back);
        lloMainButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //hide rightSubButton
        findViewById(R.id.flSubButton).setVisibility(View.GONE);

        //initial font
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root,MyMethods.getRegularFont(this));


        wbPreview = (WebView) findViewById(R.id.wbPreview);
        // JavaScript must be on for the page script, and the client and bridge are attached before
        // any URL is loaded, so the first load already sees them.
        wbPreview.getSettings().setLoadWithOverviewMode(true);
        wbPreview.getSettings().setJavaScriptEnabled(true);
        wbPreview.setWebViewClient(new MyWebViewClient());
        // Registers the bridge under the name "Payment", so page script calls
        // Payment.onResult(json) to hand the outcome to handleResult.
        wbPreview.addJavascriptInterface(new PaymentInterface(this), "Payment");

        // Missing extras fall back to 0 for both the team ID and the amount.
        teamId=getIntent().getIntExtra("teamId",0);
        amount=getIntent().getDoubleExtra("amount",0);
        getNonceRequest();
    }

    /**
     * Posts the stored access token as form field "token" to the nonce endpoint. The loading view
     * stays up until either callback restores the main view. On a network error, each press of the
     * dialog button sends this same request again.
     */
    private void getNonceRequest() {
        MyMethods.showLoading(view);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.NonceRequest, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyMethods.showMainView(view);
                handleNonceRequest(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyMethods.showMainView(view);
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(WebViewPaymentActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getNonceRequest();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",new SharedPreferencesClass(WebViewPaymentActivity.this).getAccessToken());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "getNonceRequest");
    }

    /**
     * Expects a body like {"flag":true,"data":{"nonce":{"opID":7,"token":"abc"}}}. With flag true
     * it stores opID and token and builds the link; otherwise it shows the server's "info" text. A
     * missing key raises JSONException, which is only printed, so no page is loaded in that case.
     */
    private void handleNonceRequest(JSONObject response) {
        Log.i("responseNonce", response.toString());
        try {
            if (response.getBoolean("flag")) {
                JSONObject nonceObject=response.getJSONObject("data").getJSONObject("nonce");
                operationId=nonceObject.getInt("opID");
                nonce=nonceObject.getString("token");
                createLink();
            }else  {
                MyMethods.showGeneralDialogMessage(WebViewPaymentActivity.this, response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds APIs.Payment + "?packed=" + the AES-encrypted JSON of token, teamID, amount, opID,
     * nonce and platform "Android". Any JSON or cipher exception is printed and no page is loaded.
     */
    private void createLink() {

        try {
            String link = APIs.Payment;

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("token",new SharedPreferencesClass(this).getAccessToken());
            jsonObject.put("teamID",teamId);
            jsonObject.put("amount",amount);
            jsonObject.put("opID",operationId);
            jsonObject.put("nonce",nonce);
            jsonObject.put("platform","Android");
            String packed= AESUtil.encrypt(jsonObject.toString());
            link= link + "?packed=" + packed;
            loadUrl(link);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the load onto the WebView's message queue, so it runs on the UI thread whatever thread
     * builds the link.
     */
    private void loadUrl(final String link) {
        wbPreview.post(new Runnable(){
            @Override
            public void run() {
                wbPreview.loadUrl(link);
            }
        });
    }

    /**
     * successLoad is reset to true on each page start, cleared by onReceivedError, and checked in
     * onPageFinished.
     */
    private class MyWebViewClient extends WebViewClient {
        boolean successLoad = true;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            MyMethods.showLoading(WebViewPaymentActivity.this.view);
            successLoad = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error the loading overlay stays up and the cache is kept while the error
            // dialog is shown; a clean load hides the overlay and clears the WebView cache.
            if (successLoad) {
                MyMethods.showMainView(WebViewPaymentActivity.this.view);
                view.clearCache(true);
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            successLoad = false;
            MyMethods.showNetworkErrorDialog(WebViewPaymentActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry reloads the exact URL that failed, still carrying the same packed
                    // parameter and nonce.
                    wbPreview.loadUrl(failingUrl);
                }
            });
        }
    }

    public class PaymentInterface {
        Context mContext;

        PaymentInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onResult(String response) {
            handleResult(response);
        }
    }

    /**
     * Parses the string sent by the page. With "flag" true it shows the success message and
     * finishes the activity when the dialog button is pressed; otherwise it shows the "info" text
     * and stays on the page. Unparseable text only prints the JSONException.
     */
    public void handleResult(final String response) {
        try {
            Log.i("response", response);
            final JSONObject jsonObject=new JSONObject(response);
            if (jsonObject.getBoolean("flag")){
                MyMethods.showGeneralDialogMessage(WebViewPaymentActivity.this, getString(R.string.payment_success), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }else{
                MyMethods.showGeneralDialogMessage(WebViewPaymentActivity.this, jsonObject.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
