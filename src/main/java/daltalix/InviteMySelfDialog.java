/*
 * Lets the user pick a playing position from a spinner and a main-or-substitute radio button, then
 * posts that choice. A click on the invite view maps the spinner index to a value string and the
 * radio state to 1 or 0. Unless the value is empty, it then queues a POST whose only form field,
 * packed, is the AESUtil.encrypt output of a JSON object with the access token, position and main
 * flag. Network errors offer a retry with the same stored values. A successful reply shows the
 * server's info, calls MainActivity.refreshTeamFragment and closes the dialog.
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
import android.widget.RadioButton;
import android.widget.Spinner;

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

public class InviteMySelfDialog extends DialogFragment {

    RadioButton rbMain;
    RadioButton rbSub;
    Spinner sPlayingPosition;
    View lloInvitePlayer;
    View view;
    ProgressDialog mDialog;
    /**
     * Holds the value string, not the displayed label, and is fixed at click time so that a retry
     * sends the same choice.
     */
    String playingPosition;
    /**
     * 1 when rbMain is checked and 0 otherwise, which includes the case where no radio button is
     * checked.
     */
    int main;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_my_self_player, container);
        sPlayingPosition = (Spinner) view.findViewById(R.id.sPlayingPosition);
        rbMain = (RadioButton) view.findViewById(R.id.rbMain);
        lloInvitePlayer = view.findViewById(R.id.lloInvite);
        rbSub = (RadioButton) view.findViewById(R.id.rbSub);
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));
        // The spinner shows playing_positions, while prepareAddMySelf reads
        // playing_positions_value by the same index. Both arrays must keep the same length and
        // order.
        sPlayingPosition.setAdapter(new SpinnerAdapter(getActivity(), R.layout.spinner_view, getResources().getStringArray(R.array.playing_positions)));

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));

        lloInvitePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prepareAddMySelf();
            }
        });
        return view;
    }

    private void prepareAddMySelf() {

        // displayed names and sent values live in parallel arrays
        playingPosition = getResources().getStringArray(R.array.playing_positions_value)[sPlayingPosition.getSelectedItemPosition()];
        // Example: with rbSub checked, main is 0, and getParams later sends it as the string 0.
        main = rbMain.isChecked() ? 1 : 0;

        // If the entry at the selected index of the value array is an empty string, a snack
        // message is shown and nothing is sent.
        if (playingPosition.isEmpty())
            MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_fillAllTheField));
        else {
            addMySelf();
        }
    }

    private void addMySelf() {

        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.AddSelf, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mDialog.dismiss();
                handleAddMySelfResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();
                // String.valueOf turns a missing error message into the text null before it is
                // logged.
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        addMySelf();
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
                    jsonObject.put("position", playingPosition);
                    jsonObject.put("main", String.valueOf(main));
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
        AppController.getInstance().addToRequestQueue(req, "addMySelf");
    }

    /**
     * On success the info text is shown, then the hosting activity is cast to MainActivity for
     * refreshTeamFragment before the dialog closes. This dialog must therefore be shown from
     * MainActivity, or the cast throws. On failure only the info text is shown, and the dialog
     * stays open for another choice.
     */
    private void handleAddMySelfResult(JSONObject response) {

        Log.i("response", response.toString());
        try {

            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
                ((MainActivity) getActivity()).refreshTeamFragment();
                dismiss();

            } else {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }

        } catch (JSONException e) {
            // A missing flag or info is only printed; nothing is shown and the dialog stays open.
            e.printStackTrace();
        }
    }
}
