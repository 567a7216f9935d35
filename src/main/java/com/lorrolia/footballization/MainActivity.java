/*
 * Hosts the app's main screen: a drawer, an app bar and one fragment container whose content
 * depends on the saved login state. On start it either checks the stored access token with the
 * server, clears a stale login and reloads, or shows the login/register fragment; a valid token
 * then leads to the team or invites fragment. replaceFragment swaps the content and also sets the
 * app bar and the isHomeFragment flag that onBackPressed reads.
 */
package com.lorrolia.footballization;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import constant.APIs;

import fragments.InviteFragment;
import fragments.LoginRegisterFragment;
import fragments.TeamFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.CustomJSONObject;
import utilities.DataBaseHelper;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

/**
 * MainActivity Class
 */

public class MainActivity extends AppCompatActivity {
    /**
     * Last fragment passed to replaceFragment; refreshTeamFragment casts it to TeamFragment.
     */
    Fragment currentFragment;
    SharedPreferencesClass setting;
    /**
     * True when the shown fragment counts as home; onBackPressed then finishes the activity
     * instead of returning to TeamFragment.
     */
    boolean isHomeFragment;
    View appBar, ivLogo, lloSubButton, lloMainButton;
    TextView tvTitle;
    DrawerLayout drawerLayout;
    ImageView ivRightButton;
    View view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        view = findViewById(android.R.id.content);
        appBar = findViewById(R.id.appBar);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivLogo = findViewById(R.id.ivLogo);
        lloSubButton = findViewById(R.id.lloSubButton);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ivRightButton = (ImageView) findViewById(R.id.ivRightButton);
        lloMainButton = findViewById(R.id.lloMainButton);
        lloMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        setting = new SharedPreferencesClass(this);
        // A stored token is checked with the server before any logged-in screen is shown; the
        // content is chosen later in handleCheckTokenResult.
        if (!setting.getAccessToken().isEmpty()) {
            checkToken();
        } else {
            // No token while the login flag is set means the saved state disagrees, so the login
            // is cleared and the activity reloaded.
            if (setting.isLogin()) {
                setting.logout();
                MyMethods.reloadActivity(this);
            } else {
                // Login/register is shown as home, so back finishes the activity.
                replaceFragment(new LoginRegisterFragment(), getString(R.string.sm_team), true);
            }
        }

        // Runs on every start regardless of the branch above, while the token check is still
        // waiting for its reply.
        setDataBase();
        tvTitle.setTypeface(MyMethods.getTitleFont(this));

    }

    //to close DrawerMenu from Fragment
    public void closeDrawerLayout() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    //Check Token Validation :
    private void checkToken() {
        // POSTs userID and token from preferences through the app-wide Volley queue under tag
        // CheckToken; the reply goes to handleCheckTokenResult.
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.CheckToken,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleCheckTokenResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error", String.valueOf(error.getMessage()));
                // On network failure the dialog's listener reissues the whole request.
                MyMethods.showNetworkErrorDialog(MainActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkToken();
                    }
                });
            }
        }) {
            // Volley reads these form parameters when it builds the body, so they reflect the
            // preferences at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", String.valueOf(setting.getUserId()));
                params.put("token", setting.getAccessToken());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "CheckToken");

    }

    //handle Token Result :
    private void handleCheckTokenResult(JSONObject response) {

        Log.i("response", response.toString());
        try {
            // flag false means the server rejected the token, so the saved login is dropped and
            // the activity reloaded.
            if (!response.getBoolean("flag")) {
                setting.logout();
                MyMethods.reloadActivity(this);
                return;
            }
            // An intent extra picks the start screen; MyFirebaseMessagingService sets "invites".
            // Only that value opens InviteFragment, as non-home so back returns to the team; any
            // other non-null value leaves the container unchanged.
            if (getIntent().getStringExtra("fragmentName") != null) {
                if (getIntent().getStringExtra("fragmentName").contentEquals("invites")) {
                    replaceFragment(new InviteFragment(), getString(R.string.sm_invites),false);
                }
            }
            else {
                replaceFragment(new TeamFragment(), getString(R.string.sm_team),true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Replace Fragment and Change  the App Bar according to the Fragment Status :
    public void replaceFragment(Fragment fragment, String title, boolean isHomeFragment) {

        // Every swap resets the right app-bar button to the profile icon, which opens TeamFragment
        // when logged in or else shows a sign-in dialog; a fragment wanting another button must
        // call changeSubButton after this.
        changeSubButton(R.drawable.ic_profilemenuandbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting.isLogin()) {
                    replaceFragment(new TeamFragment(), getString(R.string.sm_team), true);
                } else {
                    MyMethods.showGeneralDialogMessage(MainActivity.this, getString(R.string.signInRequired), null);
                }
            }
        });
        this.isHomeFragment = isHomeFragment;
        currentFragment = fragment;
        // Not added to the back stack, so the system back key never pops fragments; onBackPressed
        // does the navigation instead.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flMain, currentFragment)
                .disallowAddToBackStack()
                .commit();

        // Non-home screens show the title text instead of the logo; both branches use the same
        // header color.
        if (!isHomeFragment) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            ivLogo.setVisibility(View.GONE);
            appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.header));
        } else {
            tvTitle.setVisibility(View.GONE);
            ivLogo.setVisibility(View.VISIBLE);
            appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.header));
        }
    }

    // To exit from APP, or go back to the home fragment :
    @Override
    public void onBackPressed() {
        // From home, back closes the activity; from any other screen it returns to TeamFragment as
        // home.
        if (isHomeFragment) {
            this.finish();
        } else {
            replaceFragment(new TeamFragment(), getString(R.string.sm_team), true);
        }
    }

    //to change image of menu button:
    public void changeSubButton(int iconId, View.OnClickListener onClickListener) {
        // The new listener replaces the previous one, so only the latest handler is active.
        ivRightButton.setImageResource(iconId);
        lloSubButton.setOnClickListener(onClickListener);
    }

    //to set Database to app :

    private void setDataBase() {

        DataBaseHelper db = new DataBaseHelper(MainActivity.this);

        // copyDataBase runs only when the helper's version is above the recorded one, which is
        // then updated: recorded 1 and helper 2 copies once and stores 2, so the next start tests
        // 2 < 2 and skips.
        if (setting.getDbVersion() < db.getDbVersion()) {
            db.copyDataBase();
            setting.setDatabaseVersion(db.getDbVersion());
        }
    }

    // to refresh TeamFragment
    public void refreshTeamFragment() {
        ((TeamFragment) currentFragment).refresh();
    }
}
