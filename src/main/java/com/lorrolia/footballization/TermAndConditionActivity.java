/*
 * Shows the terms and conditions fetched from the server and lets the user accept them before
 * entering the app. onCreate sets up the app bar with a back button and a language toggle, then
 * starts getTerms, which shows a loading state, posts the request and passes the reply to
 * handleResult to fill the text view. Confirming with the checkbox ticked records the agreement,
 * opens MainActivity and closes this screen; without the tick a dialog asks for agreement.
 */
package com.lorrolia.footballization;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import constant.APIs;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.CustomJSONObject;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

/**
 * TermAndConditionActivity Class
 */

public class TermAndConditionActivity extends AppCompatActivity {
    View view, lloMainButton;
    ImageView ivLeftButton;
    TextView tvTitle, tvTermAndCondition;
    View appBar, ivLogo, bConfirm;
    SharedPreferencesClass setting;
    CheckBox cbAgreed;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_condition);
        view = findViewById(android.R.id.content);
        cbAgreed = (CheckBox) findViewById(R.id.cbAgreed);
        bConfirm = findViewById(R.id.lloConfirm);
        tvTermAndCondition = (TextView) findViewById(R.id.tvTermAndCondition);
        appBar = findViewById(R.id.appBar);
        ivLogo = findViewById(R.id.ivLogo);
        lloMainButton = findViewById(R.id.lloMainButton);
        ivLeftButton = (ImageView) findViewById(R.id.ivLeftButton);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.term_and_condition_title);
        ivLogo.setVisibility(View.GONE);
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.header));
        ivLeftButton.setImageResource(R.drawable.ic_back);
        lloMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setting = new SharedPreferencesClass(this);

        ((ImageView) findViewById(R.id.ivRightButton)).setImageResource(R.drawable.ic_language);
        findViewById(R.id.lloSubButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // en becomes ar, and any other saved language becomes en.
                setting.changeLanguage(setting.getLanguage().contentEquals("en") ? "ar" : "en");

            }
        });

        // The request runs while confirm is already usable; agreeing depends only on the checkbox,
        // not on the terms having loaded.
        getTerms();

        bConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAgreed.isChecked()) {
                    // Agreement is stored before MainActivity starts, and finish removes this
                    // screen so back does not return to it.
                    new SharedPreferencesClass(TermAndConditionActivity.this).setAgreement();
                    startActivity(new Intent(TermAndConditionActivity.this, MainActivity.class));
                    finish();

                } else {
                    MyMethods.showGeneralDialogMessage(TermAndConditionActivity.this,
                            getString(R.string.message_agreement), null);
                }
            }
        });

    }
    // To send Get Terms request :
    private void getTerms() {
        // Loading covers the content view until a callback calls showMainView, which is why both
        // the success and error paths call it first.
        MyMethods.showLoading(view);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetTerms,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyMethods.showMainView(view);
                handleResult(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MyMethods.showMainView(view);
                Log.i("Error", String.valueOf(error.getMessage()));
                // Retry calls getTerms again, which shows the loading state anew.
                MyMethods.showNetworkErrorDialog(TermAndConditionActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTerms();

                    }
                });
            }
        });
        AppController.getInstance().addToRequestQueue(req, "getTerms");
    }


    // to handle terms result :
    private void handleResult(JSONObject response) {
        Log.i("response", response.toString());
        try {

            // Only a true flag carries a data object; a false flag carries an info message
            // instead.
            if (response.getBoolean("flag")) {

                final JSONObject dataObject = response.getJSONObject("data");
                // The field name inside data comes from a string resource, so it can differ per
                // locale; the value is HTML and is rendered with Html.fromHtml.
                tvTermAndCondition.setText(Html.fromHtml(dataObject.getString(getString(R.string.z_terms))));

            } else {
                // The server's info text is shown as a dialog with no extra action.
                MyMethods.showGeneralDialogMessage(this, response.getString("info"), null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
