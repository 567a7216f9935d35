/*
 * Collects a mobile number in a dialog and posts it as an invitation with the position Coach. A
 * click on the invite view stores the number and, if it is not empty, queues a POST. Its only form
 * field, packed, is the AESUtil.encrypt output of a JSON object holding the access token from
 * SharedPreferencesClass, the fixed position, the number and main set to 1. A progress dialog
 * covers the call, network errors offer a retry that resends the stored number, and
 * handleInviteResult decides whether the dialog closes.
 */
package daltalix;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

public class InviteCoachDialog extends DialogFragment {

    EditText etMobile;
    View lloInviteCoach;
    ProgressDialog mDialog;
    View view;
    /**
     * Stored on click and reused as-is by every retry of inviteCoach, since the retry path calls
     * inviteCoach directly and does not re-read etMobile.
     */
    String mobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_invite_coach, container);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        lloInviteCoach = view.findViewById(R.id.lloInviteCoach);
        // Shown when the request is queued and dismissed first thing in both the response and
        // error listeners, so it is gone before any result or retry dialog appears.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));

        lloInviteCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prepareInviteCoach();
            }
        });
        return view;
    }

    private void prepareInviteCoach() {

        mobile = etMobile.getText().toString();
        // Only an empty string blocks the request with a snack message; no format check is made,
        // so any non-empty text is sent.
        if (mobile.isEmpty())
            MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_fillAllTheField));
        else {
            inviteCoach();
        }
    }

    private void inviteCoach() {

        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.InvitePlayer, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mDialog.dismiss();
                handleInviteResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        inviteCoach();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", new SharedPreferencesClass(getActivity()).getAccessToken());
                    jsonObject.put("position", "Coach");
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("main", "1");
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
        AppController.getInstance().addToRequestQueue(req, "inviteCoach");
    }

    private void handleInviteResult(JSONObject response) {

        Log.i("response", response.toString());
        try {

            // A missing or non-boolean "flag", or a missing "info", ends in the catch with no
            // message shown.
            // Both outcomes show the server's "info" text. Only success closes the dialog, so a
            // rejected number can be edited and resent.
            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
                dismiss();

            } else {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
