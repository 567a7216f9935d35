/*
 * Shows a dialog where the user enters a team code, picks a playing position and chooses main or
 * substitute, then asks the server to join that team. A tap on the join view runs prepareJoinTeam,
 * which stores the inputs in fields and calls requestJoin when the code and position are
 * non-empty. requestJoin shows a progress dialog and queues an encrypted POST whose params are
 * read from those fields at send time. handleJoinResult shows the server's info text and closes
 * the dialog only when the server reports success.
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

public class JoinTeamDialog extends DialogFragment {

    View view;

    ProgressDialog mDialog;
    EditText etTeamCode;
    Spinner sPlayingPosition;
    RadioButton rbMain, rbSub;


    /**
     * Tap target that starts prepareJoinTeam.
     */
    View lloJoinTeam;

    //-------- Variable ------------

    String teamCode, playingPosition;
    /**
     * 1 when the main radio button is checked and 0 otherwise, including when neither is checked;
     * it is sent as the string "1" or "0".
     */
    int main = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_join_team, container);

        etTeamCode = (EditText) view.findViewById(R.id.etTeamCode);

        sPlayingPosition = (Spinner) view.findViewById(R.id.sPlayingPosition);

        rbMain = (RadioButton) view.findViewById(R.id.rbMain);

        lloJoinTeam = view.findViewById(R.id.lloJoin);

        rbSub = (RadioButton) view.findViewById(R.id.rbSub);

        // Reused by every join attempt; requestJoin shows it, and the success and error callbacks
        // both dismiss it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));

        // Labels come from playing_positions, while the value sent is taken from
        // playing_positions_value at the selected index, so both arrays must stay aligned item for
        // item.
        sPlayingPosition.setAdapter(new SpinnerAdapter(getActivity(), R.layout.spinner_view, getResources().getStringArray(R.array.playing_positions)));

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));

        // Must follow the root-wide setFont call, which would otherwise override the team code
        // field's typeface.
        etTeamCode.setTypeface(MyMethods.getEnglishRegular(getActivity()));

        lloJoinTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareJoinTeam();
            }
        });

        return view;
    }

    private void prepareJoinTeam(){
        teamCode = etTeamCode.getText().toString();

        // Example: the first spinner item, index 0, sends element 0 of playing_positions_value; an
        // empty entry there blocks the request below.
        playingPosition = getResources().getStringArray(R.array.playing_positions_value)[sPlayingPosition.getSelectedItemPosition()];

        main = rbMain.isChecked() ? 1 : 0;
        // The team code is accepted as typed, untrimmed and unvalidated, as long as it is not
        // empty.
        if (!teamCode.isEmpty() && !playingPosition.isEmpty())
            requestJoin();
        else
            MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_fillAllTheField));
    }

    /**
     * Sends the encrypted join request (token, team code, position, main/sub) to the server
     */
    private void requestJoin() {
        mDialog.show();

        // The response listener hands the JSON to handleJoinResult only after the progress dialog
        // is dismissed.
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.JoinTeam, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleJoinResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                // A retry resends the team code and position captured by the last
                // prepareJoinTeam.
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestJoin();
                    }
                });
            }
        }) {
            // The token, code, position and main flag go into one JSON object, which AESUtil
            // encrypts into the single packed field; the token is fetched from preferences on each
            // build.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("token", new SharedPreferencesClass(getActivity()).getAccessToken());
                    jsonObject.put("code", teamCode);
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

        // Adds the request to the app's shared queue under the tag requestJoin.
        AppController.getInstance().addToRequestQueue(req, "requestJoin");
    }

    private void handleJoinResult(JSONObject response) {
        Log.i("response", response.toString());

        try {
            // A missing flag or info key throws JSONException; the catch below only prints it, so
            // no message appears and the dialog stays open.
            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
                dismiss();
            } else {
                // On a false flag, the server's message is shown and the dialog stays open with
                // its inputs, so the user can retry with another code or position.
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
