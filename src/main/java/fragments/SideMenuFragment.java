/*
 * Builds the navigation drawer list and routes taps on it to screens, to a language toggle, or to
 * a logout flow. onCreateView fills a SideMenuAdapter and records each row's position in an int
 * field as the row is added. onItemClick compares the tapped position with those fields to decide
 * what to do. The logout row exists only while the stored preferences report a login. Confirming
 * it sends an AES-packed POST through the shared Volley queue, and an accepted reply clears the
 * stored login and reloads the activity.
 */
package fragments;

import adapters.SideMenuAdapter;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import attribute.SideMenu;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.MainActivity;
import com.lorrolia.footballization.R;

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

public class SideMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
    SideMenuAdapter sideMenuAdapter;
    /**
     * Row positions filled in by setSlideMenuItem, each the index its row got when added, so
     * reordering the add calls keeps onItemClick matching. logout keeps its default 0 when no
     * logout row is added.
     */
    int profile, home, about, language, logout, invite, rules;
    View view;
    LinearLayout lloLorroLia;
    /**
     * Created in onCreateView before setSlideMenuItem runs, because the menu build reads the login
     * state from it.
     */
    SharedPreferencesClass setting;
    /**
     * One dialog reused for every logout attempt; it is shown before the request is queued and
     * dismissed in both the success and the error callback.
     */
    ProgressDialog mDialog;
    MainActivity mainActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.side_menu, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lvSideMenu);
        setting = new SharedPreferencesClass(getActivity());
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));
        lloLorroLia = (LinearLayout) view.findViewById(R.id.lloLorroLia);
        lloLorroLia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyMethods.openLink(getActivity(), "http://studio.example/");
            }
        });
        // The cast requires the host to be MainActivity; onItemClick relies on it to close the
        // drawer and swap fragments.
        mainActivity = (MainActivity) getActivity();
        // Must run before setAdapter, since this call creates the adapter assigned below.
        setSlideMenuItem();
        listView.setAdapter(sideMenuAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }


    /**
     * Each index is read as count minus one right after its add. With a login the positions are
     * profile 0, home 1, invite 2, rules 3, about 4, language 5, logout 6. Without a login only
     * six rows exist and logout is left unset.
     */
    private void setSlideMenuItem() {
        sideMenuAdapter = new SideMenuAdapter(getActivity());
        sideMenuAdapter.add(new SideMenu(R.drawable.profile_menu_and_bar, getString(R.string.sm_profile)));
        profile = sideMenuAdapter.getCount() - 1;
        sideMenuAdapter.add(new SideMenu(R.drawable.home_menu, getString(R.string.sm_team)));
        home = sideMenuAdapter.getCount() - 1;
        sideMenuAdapter.add(new SideMenu(R.drawable.languagemenu, getString(R.string.sm_invites)));
        invite = sideMenuAdapter.getCount() - 1;
        sideMenuAdapter.add(new SideMenu(R.drawable.rules, getString(R.string.sm_rules)));
        rules = sideMenuAdapter.getCount() - 1;
        sideMenuAdapter.add(new SideMenu(R.drawable.about_menu, getString(R.string.sm_about)));
        about = sideMenuAdapter.getCount() - 1;
        sideMenuAdapter.add(new SideMenu(R.drawable.language, getString(R.string.sm_language)));
        language = sideMenuAdapter.getCount() - 1;

        if (setting.isLogin()) {
            sideMenuAdapter.add(new SideMenu(R.drawable.logout, getString(R.string.sm_logout)));
            logout = sideMenuAdapter.getCount() - 1;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs for every tap, including the language and logout rows that do not change screens.
        mainActivity.closeDrawerLayout();
        // The order of tests matters: when logged out, logout still equals 0 like profile, and
        // profile is tested before logout, so a tap on row 0 never reaches the logout branch.
        if (position == home) {
            // Team, invites and profile need a stored login; without one, each opens
            // LoginRegisterFragment under the profile title instead.
            if (setting.isLogin()) {
                mainActivity.replaceFragment(new TeamFragment(), getString(R.string.sm_team),true);
            } else {
                mainActivity.replaceFragment(new LoginRegisterFragment(), getString(R.string.sm_profile),false);
            }

        } else if (position == profile) {
            if (setting.isLogin()) {
                mainActivity.replaceFragment(new ProfileFragment(), getString(R.string.sm_profile),false);
            } else {
                mainActivity.replaceFragment(new LoginRegisterFragment(), getString(R.string.sm_profile),false);
            }
        } else if (position == about) {
            mainActivity.replaceFragment(new AboutFragment(), getString(R.string.sm_about),false);
        } else if (position == language) {
            // Any stored value other than exactly "en" switches to English, so only "en" leads to
            // Arabic.
            if (setting.getLanguage().contentEquals("en"))
                setting.changeLanguage("ar");
            else
                setting.changeLanguage("en");
        } else if (position == logout) {
            MyMethods.showDecisionDialogMessage(getActivity(), R.string.message_logout_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    logout();
                }
            });
        } else if (position == invite) {
            if (setting.isLogin()) {
                mainActivity.replaceFragment(new InviteFragment(), getString(R.string.sm_invites), false);
            } else {
                mainActivity.replaceFragment(new LoginRegisterFragment(), getString(R.string.sm_profile),false);
            }
        } else if (position == rules) {
            mainActivity.replaceFragment(new RulesFragment(), getString(R.string.sm_rules), false);
        }

    }

    /**
     * A network error offers a retry whose button calls logout again, which shows the dialog and
     * builds a fresh request.
     */
    private void logout() {
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.Logout, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleLogoutResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        logout();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", setting.getUserName());
                    jsonObject.put("userID", String.valueOf(setting.getUserId()));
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
        AppController.getInstance().addToRequestQueue(req, "Logout");
    }

    /**
     * A true flag means the server accepted the logout: its info text is toasted, the stored login
     * is cleared and the activity is reloaded. A false flag keeps the login and shows info in a
     * snackbar over this fragment's view.
     */
    private void handleLogoutResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {
                Toast.makeText(getActivity(), response.getString("info"), Toast.LENGTH_LONG).show();
                setting.logout();
                MyMethods.reloadActivity(getActivity());

            } else {
                MyMethods.showSnackMessage(getActivity(), view, response.getString("info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
