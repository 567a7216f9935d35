/*
 * Shows a dialog that collects a mobile number, a playing position and a main-or-substitute
 * choice, then posts them to the server as an invitation. Tapping the invite view runs
 * prepareInvitePlayer, which copies the inputs into fields and calls invitePlayer if both the
 * number and the position are non-empty. invitePlayer shows a progress dialog and queues a POST
 * whose params are built later from those same fields. A retry after a network error therefore
 * resends the last captured values. handleInviteResult shows the server's info text, then either
 * clears the number for another invite or closes the dialog.
 */
package daltalix;

import adapters.SpinnerAdapter;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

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

public class InvitePlayerDialog extends DialogFragment {

    /**
     * Root of the inflated layout, also used as the anchor for the empty-field snack message.
     */
    View view;

    ProgressDialog mDialog;
    EditText etMobile;
    Spinner sPlayingPosition;
    RadioButton rbMain, rbSub;

    CheckBox cbAddAnother;

    /**
     * Tap target that starts prepareInvitePlayer.
     */
    View lloInvitePlayer;

    //-------- Variable ------------

    String mobile, playingPosition;
    /**
     * Set by prepareInvitePlayer and read when the params are built: 1 when the main radio button
     * is checked, 0 otherwise, including when neither button is checked.
     */
    int main = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_invite_player, container);

        etMobile = (EditText) view.findViewById(R.id.etMobile);

        sPlayingPosition = (Spinner) view.findViewById(R.id.sPlayingPosition);

        rbMain = (RadioButton) view.findViewById(R.id.rbMain);

        lloInvitePlayer = view.findViewById(R.id.lloInvite);

        rbSub = (RadioButton) view.findViewById(R.id.rbSub);

        cbAddAnother = (CheckBox) view.findViewById(R.id.cbAddAnother);
        // One progress dialog is created per view and reused by each request: invitePlayer shows
        // it and both response callbacks dismiss it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));

        // The spinner shows labels from playing_positions, but prepareInvitePlayer reads the sent
        // value from playing_positions_value at the same index. The two arrays must therefore keep
        // the same order, and the value array must be at least as long.
        sPlayingPosition.setAdapter(new SpinnerAdapter(getActivity(), R.layout.spinner_view, getResources().getStringArray(R.array.playing_positions)));

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));

        // Applied after the root-wide font so that the mobile field ends up with its own typeface
        // instead of the regular font set just above.
        etMobile.setTypeface(MyMethods.getEnglishRegular(getActivity()));

        lloInvitePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareInvitePlayer();
            }
        });

        return view;
    }

    private void prepareInvitePlayer(){
        mobile = etMobile.getText().toString();

        // Example: selecting the third spinner item gives position 2, so element 2 of
        // playing_positions_value is sent; an empty string in that element fails the check below.
        playingPosition = getResources().getStringArray(R.array.playing_positions_value)[sPlayingPosition.getSelectedItemPosition()];

        main = rbMain.isChecked() ? 1 : 0;
        // The number is only checked for being non-empty, with no trimming or format check, so a
        // single space passes.
        if (!mobile.isEmpty() && !playingPosition.isEmpty())
            invitePlayer();
        else
            MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_fillAllTheField));
    }

    /**
     * Sends the encrypted invitation (token, mobile, position, main/sub) to the server
     */
    private void invitePlayer() {
        mDialog.show();

        // Each callback dismisses the progress dialog before anything else, so it is gone before a
        // result or network-error dialog appears.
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
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling invitePlayer again builds a fresh request from the fields as
                        // they stand now, which are the values from the last prepareInvitePlayer.
                        invitePlayer();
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
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("position", playingPosition);
                    jsonObject.put("main", String.valueOf(main));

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

        AppController.getInstance().addToRequestQueue(req, "invitePlayer");
    }

    private void handleInviteResult(JSONObject response) {
        Log.i("response", response.toString());

        try {
            // getBoolean and getString throw when flag or info is missing; that case reaches the
            // catch below, shows no message and leaves the dialog open.
            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
                // With add-another checked, only the mobile field is cleared, so the position and
                // the main/sub choice carry over to the next invite.
                if (cbAddAnother.isChecked()){
                    etMobile.setText("");
                }else {
                    dismiss();
                }
            } else {
                // A false flag shows the server's info text and leaves the dialog and its inputs
                // untouched, so the user can edit them and send again.
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
