/*
 * Lets the user enter a team's names, abbreviation and two sets of three colors, then posts them
 * to a create or an edit endpoint chosen by an intent flag. onCreate wires the views and fills the
 * form either from intent extras (edit) or with defaults (create). Each picker icon opens a color
 * wheel whose choice flows through setColor into a swatch and its hex string field. The submit
 * button runs prepareCreateTeam, which snapshots and validates the input before createTeam sends
 * an encrypted payload built from that snapshot. handleCreateResult returns to MainActivity on
 * success or shows the server's message.
 */
package com.lorrolia.footballization;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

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

public class CreateTeamActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etTeamName, etTeamNameArabic, etTeamAbbr;
    View vColorPrimary1, vColorPrimary2, vColorPrimary3,
            vColorSecondary1, vColorSecondary2, vColorSecondary3,
            ivColorPrimaryPicker1, ivColorPrimaryPicker2, ivColorPrimaryPicker3,
            ivColorSecondaryPicker1, ivColorSecondaryPicker2, ivColorSecondaryPicker3,
            appBar, ivLogo, view, lloCreateTeam;
    /**
     * Set once in onCreate from the "isEdit" extra; it decides the title, button text, initial
     * form values and which endpoint createTeam posts to.
     */
    boolean isEdit = false;
    TextView tvTitle;
    ImageView ivLeftButton;
    View lloMainButton;
    /**
     * Hex strings sent to the server, one per swatch; onCreate overwrites all six in both
     * branches, and prepareCreateTeam refuses to submit while any of them is empty.
     */
    String hexColorPrimary1 = "", hexColorPrimary2 = "", hexColorPrimary3 = "";
    String hexColorSecondary1 = "", hexColorSecondary2 = "", hexColorSecondary3 = "";

    ProgressDialog mDialog;
    /**
     * Snapshot of the text fields taken by prepareCreateTeam; getParams reads these rather than
     * the EditTexts, so they must be set before createTeam runs.
     */
    String teamName, teamNameAr, teamAbbr;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The window's content root serves both as the anchor for snackbar messages and as the
        // parent searched for the view group that receives the regular font.
        view = findViewById(android.R.id.content);
        appBar = findViewById(R.id.appBar);
        ivLogo = findViewById(R.id.ivLogo);
        ivLeftButton = (ImageView) findViewById(R.id.ivLeftButton);
        lloCreateTeam = findViewById(R.id.lloCreateTeam);
        etTeamName = (EditText) findViewById(R.id.etTeamName);
        etTeamNameArabic = (EditText) findViewById(R.id.etTeamNameArabic);
        etTeamAbbr = (EditText) findViewById(R.id.etTeamAbbr);

        // One dialog instance is reused: createTeam shows it and both response listeners dismiss
        // it, including on every retry.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading_progress));

        findViewById(R.id.flSubButton).setVisibility(View.GONE);

        vColorPrimary1 = findViewById(R.id.vColorPrimary1);
        vColorPrimary2 = findViewById(R.id.vColorPrimary2);
        vColorPrimary3 = findViewById(R.id.vColorPrimary3);
        vColorSecondary1 = findViewById(R.id.vColorSecondary1);
        vColorSecondary2 = findViewById(R.id.vColorSecondary2);
        vColorSecondary3 = findViewById(R.id.vColorSecondary3);

        ivColorPrimaryPicker1 = findViewById(R.id.ivColorPrimaryPicker1);
        ivColorPrimaryPicker2 = findViewById(R.id.ivColorPrimaryPicker2);
        ivColorPrimaryPicker3 = findViewById(R.id.ivColorPrimaryPicker3);
        ivColorSecondaryPicker1 = findViewById(R.id.ivColorSecondaryPicker1);
        ivColorSecondaryPicker2 = findViewById(R.id.ivColorSecondaryPicker2);
        ivColorSecondaryPicker3 = findViewById(R.id.ivColorSecondaryPicker3);

        // All six picker icons share this activity as their listener; they are told apart only
        // later, by view id, inside setColor.
        ivColorPrimaryPicker1.setOnClickListener(this);
        ivColorPrimaryPicker2.setOnClickListener(this);
        ivColorPrimaryPicker3.setOnClickListener(this);
        ivColorSecondaryPicker1.setOnClickListener(this);
        ivColorSecondaryPicker2.setOnClickListener(this);
        ivColorSecondaryPicker3.setOnClickListener(this);

        tvTitle.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.GONE);
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.header));
        ivLeftButton.setImageResource(R.drawable.ic_back);

        lloMainButton = findViewById(R.id.lloMainButton);

        // The header's main button behaves like the system back key.
        lloMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lloCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreateTeam();
            }
        });
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(this));

        // Set after the tree-wide setFont call, so these two fields end with the English typeface
        // whatever setFont assigned them.
        etTeamName.setTypeface(MyMethods.getEnglishRegular(this));
        etTeamAbbr.setTypeface(MyMethods.getEnglishRegular(this));
        // Edit mode: the caller must supply the names and all six colors as extras, and each color
        // string goes through Color.parseColor, so it has to be a #RRGGBB or #AARRGGBB value.
        if (isEdit) {
            Intent intent = getIntent();
            TextView btn = (TextView) findViewById(R.id.tvButton);
            btn.setText(R.string.confirm);

            tvTitle.setText(R.string.edit_team_view);

            etTeamName.setText(intent.getStringExtra("teamName"));
            etTeamNameArabic.setText(intent.getStringExtra("teamNameAr"));
            etTeamAbbr.setText(intent.getStringExtra("teamAbbr"));

            // The hex fields keep the caller's strings as given, so a color the user does not
            // touch is sent back in its original form, alpha digits included.
            hexColorPrimary1 = intent.getStringExtra("colorPrimary1");
            hexColorPrimary2 = intent.getStringExtra("colorPrimary2");
            hexColorPrimary3 = intent.getStringExtra("colorPrimary3");
            hexColorSecondary1 = intent.getStringExtra("colorSecondary1");
            hexColorSecondary2 = intent.getStringExtra("colorSecondary2");
            hexColorSecondary3 = intent.getStringExtra("colorSecondary3");

            vColorPrimary1.setBackgroundColor(Color.parseColor(hexColorPrimary1));
            vColorPrimary2.setBackgroundColor(Color.parseColor(hexColorPrimary2));
            vColorPrimary3.setBackgroundColor(Color.parseColor(hexColorPrimary3));

            vColorSecondary1.setBackgroundColor(Color.parseColor(hexColorSecondary1));
            vColorSecondary2.setBackgroundColor(Color.parseColor(hexColorSecondary2));
            vColorSecondary3.setBackgroundColor(Color.parseColor(hexColorSecondary3));

        } else {
            // Create mode: only the third swatch of each set is painted, white and black; the
            // first two are not repainted here but still get an eight-digit default string, which
            // carries an alpha byte unlike the six-digit strings setColor produces.
            tvTitle.setText(R.string.create_new_team);

            vColorPrimary3.setBackgroundColor(Color.WHITE);
            vColorSecondary3.setBackgroundColor(Color.BLACK);

            hexColorPrimary1 = "#80eff3f5";
            hexColorPrimary2 = "#80eff3f5";
            hexColorPrimary3 = "#FFFFFF";

            hexColorSecondary1 = "#80eff3f5";
            hexColorSecondary2 = "#80eff3f5";
            hexColorSecondary3 = "#000000";
        }
    }

    /**
     * Opens a circular color wheel without an alpha slider; v is captured so the OK callback can
     * pass the clicked icon's id to setColor. Cancel has no listener, so it only closes the dialog
     * and leaves the color unchanged.
     */
    @Override
    public void onClick(final View v) {

        ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.choose_color))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .showAlphaSlider(false)
                .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        setColor(v.getId(), selectedColor);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .build()
                .show();
    }

    /**
     * Maps a picker icon id to its swatch and hex field; an id matching no case is ignored. The
     * mask drops the alpha byte and %06X pads to six uppercase digits, e.g. selectedColor
     * 0xFF0033CC becomes 0x0033CC and then "#0033CC", while the swatch itself gets the full value.
     */
    private void setColor(int id, int selectedColor) {
        switch (id) {
            case R.id.ivColorPrimaryPicker1:
                vColorPrimary1.setBackgroundColor(selectedColor);
                hexColorPrimary1 = String.format("#%06X", (0xFFFFFF & selectedColor));
                break;
            case R.id.ivColorPrimaryPicker2:
                vColorPrimary2.setBackgroundColor(selectedColor);
                hexColorPrimary2 = String.format("#%06X", (0xFFFFFF & selectedColor));
                break;
            case R.id.ivColorPrimaryPicker3:
                vColorPrimary3.setBackgroundColor(selectedColor);
                hexColorPrimary3 = String.format("#%06X", (0xFFFFFF & selectedColor));
                break;
            case R.id.ivColorSecondaryPicker1:
                vColorSecondary1.setBackgroundColor(selectedColor);
                hexColorSecondary1 = String.format("#%06X", (0xFFFFFF & selectedColor));
                break;
            case R.id.ivColorSecondaryPicker2:
                vColorSecondary2.setBackgroundColor(selectedColor);
                hexColorSecondary2 = String.format("#%06X", (0xFFFFFF & selectedColor));
                break;
            case R.id.ivColorSecondaryPicker3:
                vColorSecondary3.setBackgroundColor(selectedColor);
                hexColorSecondary3 = String.format("#%06X", (0xFFFFFF & selectedColor));
                break;
        }
    }

    /**
     * Copies the text fields into instance state, then submits only if the English name, the
     * abbreviation and all six colors are non-empty; the Arabic name may be empty, and
     * whitespace-only text counts as filled because nothing is trimmed.
     */
    private void prepareCreateTeam() {
        teamName = etTeamName.getText().toString();
        teamNameAr = etTeamNameArabic.getText().toString();
        teamAbbr = etTeamAbbr.getText().toString();

        if (teamName.isEmpty() || teamAbbr.isEmpty() ||
                hexColorPrimary1.isEmpty() || hexColorPrimary2.isEmpty() || hexColorPrimary3.isEmpty() ||
                hexColorSecondary1.isEmpty() || hexColorSecondary2.isEmpty() || hexColorSecondary3.isEmpty()) {
            MyMethods.showSnackMessage(this, view, getString(R.string.message_fillAllTheField));
        } else {
            createTeam();
        }
    }

    /**
     * Sends a POST to the edit or create endpoint; the body is built in getParams when Volley
     * prepares the request, from the values captured by prepareCreateTeam. A failed request shows
     * a network-error dialog whose button calls createTeam again, building a fresh request from
     * the same captured values.
     */
    private void createTeam() {
        mDialog.show();
        String url = isEdit ? APIs.EditTeam : APIs.CreateTeam;
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleCreateResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(CreateTeamActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createTeam();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", new SharedPreferencesClass(CreateTeamActivity.this).getAccessToken());
                    jsonObject.put("team_name", teamName);
                    jsonObject.put("team_name_ar", teamNameAr);
                    jsonObject.put("team_abbr", teamAbbr);
                    jsonObject.put("team_colors", hexColorPrimary1 + "," + hexColorPrimary2 + "," + hexColorPrimary3);
                    jsonObject.put("team_colors_alt", hexColorSecondary1 + "," + hexColorSecondary2 + "," + hexColorSecondary3);
                    String packed = AESUtil.encrypt(jsonObject.toString());
                    Log.i("packed", packed);

                    params.put("packed", packed);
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
                return params;
            }
        };
        // Queued on the app-wide Volley queue under the tag "Register", for both create and edit
        // requests.
        AppController.getInstance().addToRequestQueue(req, "Register");
    }

    /**
     * Expects a boolean "flag" and a string "info". On true it toasts info and starts MainActivity
     * with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity in the task comes forward with the
     * activities above it cleared, and finish() ends this one as well. On false the info text is
     * shown in a dialog and the form stays open for another try.
     */
    private void handleCreateResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {
                Toast.makeText(this, response.getString("info"), Toast.LENGTH_LONG).show();
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            } else {
                MyMethods.showGeneralDialogMessage(this, response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
