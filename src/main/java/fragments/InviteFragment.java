/*
 * Loads the signed-in user's invites from the GetInvites endpoint and shows them in a
 * RecyclerView. onCreateView inflates the layout and calls getInvites at once. getInvites shows
 * the loading state and queues a POST through AppController. The success listener passes the JSON
 * to handleResult, which builds invitesArrayList and isManager, and setInviteData then binds them
 * to an InviteAdapter. handleResult and setInviteData share these two fields, so the list must be
 * built before the adapter is created.
 */
package fragments;

import adapters.InviteAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import attribute.Invites;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.R;

import constant.APIs;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.AESUtil;
import utilities.CustomJSONObject;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

public class InviteFragment extends Fragment {
    View view;
    RecyclerView lvInvites;
    RecyclerView.Adapter inviteAdapter;
    ArrayList<Invites> invitesArrayList;
    /**
     * Filled from data.isManager on each successful response and passed to the adapter; false
     * until the first answer arrives.
     */
    boolean isManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_invites, container, false);
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));
        getInvites();
        return view;
    }

    /**
     * Public so it can be run again; each call shows the loading state over view, so onCreateView
     * must have set view first.
     */
    public void getInvites() {
        MyMethods.showLoading(view);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetInvites, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //the user may have left the screen before the answer came
                if (!isAdded())
                    return;
                MyMethods.showMainView(view);
                handleResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded())
                    return;
                MyMethods.showMainView(view);
                Log.i("Error", String.valueOf(error.getMessage()));
                // The dialog's button calls getInvites again, which restarts the whole cycle with
                // a fresh request.
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getInvites();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The token is wrapped in a one-field JSON object, passed through AESUtil.encrypt
                // and sent as the single form field packed. If any of the caught exceptions is
                // thrown, the stack trace is printed and the map goes out without packed.
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", new SharedPreferencesClass(getActivity()).getAccessToken());
                    String packed = AESUtil.encrypt(jsonObject.toString());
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
        AppController.getInstance().addToRequestQueue(req, "GetInvites");
    }

    private void handleResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            // A false flag shows the server's info text in a dialog and leaves the list untouched.
            if (response.getBoolean("flag")) {
                JSONObject dataObject = response.getJSONObject("data");
                JSONArray inviteArray = dataObject.getJSONArray("invites");
                isManager = dataObject.getBoolean("isManager");
                // A new list replaces any earlier one instead of appending to it, so a repeat call
                // does not duplicate rows.
                invitesArrayList = new ArrayList<>();
                if (inviteArray.length() > 0) {
                    for (int i = 0; i < inviteArray.length(); i++) {
                        JSONObject inviteObject = inviteArray.getJSONObject(i);
                        // Title and position are read under keys taken from string resources, so
                        // the JSON field that is used follows the resources in effect. status
                        // keeps only its first character, and main is true only when it equals 1.
                        // date_added keeps its first ten characters, so it must be at least that
                        // long or substring throws.
                        invitesArrayList.add(new Invites(inviteObject.getInt("inviteID"), inviteObject.getString(getString(R.string.title)), inviteObject.getString("mobile"),
                                inviteObject.getString("status").charAt(0), inviteObject.getString(getString(R.string.pos)), inviteObject.getInt("main") == 1, inviteObject.getString("date_added").substring(0, 10)));
                    }
                    setInviteData();
                } else {
                    // When the invites array is empty, no adapter is set and only the no-result
                    // label is made visible.
                    view.findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);
                }
            } else {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setInviteData() {
        lvInvites = (RecyclerView) view.findViewById(R.id.lvInvites);
        lvInvites.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that the RecyclerView's own size does not depend on the adapter's contents, so
        // item changes need not relayout it.
        lvInvites.setHasFixedSize(true);
        // A new adapter is built on every successful load; it receives this fragment as well as
        // the list and the manager flag.
        inviteAdapter = new InviteAdapter(getActivity(), invitesArrayList, isManager, this);
        lvInvites.setAdapter(inviteAdapter);
    }
}
