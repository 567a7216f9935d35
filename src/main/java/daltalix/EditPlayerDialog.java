/*
 * A dialog fragment for editing a player's number, playing position and main or substitute role.
 * Initial values come from the arguments "playerId", "playerNo", "isMain" and "playingPos".
 * Pressing the edit button reads the inputs, checks they are non-empty and posts them
 * AES-encrypted to the edit endpoint. On a successful reply the onEditListener receives the new
 * values and the dialog closes. The listener must therefore be set before an edit succeeds.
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

public class EditPlayerDialog extends DialogFragment {
    /**
     * Set through setOnEditListener; it receives the saved number, role and position value.
     */
    private onEditListener mOnEditListener;
    EditText etPlayerNo;
    Spinner sPlayingPosition;
    RadioButton rbMain, rbSub;
    View lloEditPlayer;
    View view;
    ProgressDialog mDialog;

    /**
     * Working copies filled by prepareEditPlayer and read later by getParams and handleEditResult,
     * so a retry sends what was on screen when the button was pressed.
     */
    int playerId;
    String playerNo;
    String playingPosition;
    int main;

    public void setOnEditListener(onEditListener listener) {
        mOnEditListener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_edit_player, container);
        etPlayerNo = (EditText) view.findViewById(R.id.etPlayerNo);
        sPlayingPosition = (Spinner) view.findViewById(R.id.sPlayingPosition);
        rbMain = (RadioButton) view.findViewById(R.id.rbMain);
        lloEditPlayer = view.findViewById(R.id.lloEditPlayer);
        rbSub = (RadioButton) view.findViewById(R.id.rbSub);
        playerId = getArguments().getInt("playerId", 0);

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));

        //initial views
        etPlayerNo.setText(getArguments().getString("playerNo"));
        // A missing "isMain" argument reads as false, which selects the substitute button.
        if (getArguments().getBoolean("isMain"))
            rbMain.setChecked(true);
        else
            rbSub.setChecked(true);
        sPlayingPosition.setAdapter(new SpinnerAdapter(getActivity(), R.layout.spinner_view, getResources().getStringArray(R.array.playing_positions)));
        // The spinner shows the labels from playing_positions, and "playingPos" is matched against
        // those labels, not against playing_positions_value.
        sPlayingPosition.setSelection(getSpinnerPosition(getResources().getStringArray(R.array.playing_positions), getArguments().getString("playingPos")));
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));
        lloEditPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareEditPlayer();
            }
        });

        return view;
    }

    /**
     * Linear search that returns the first index whose text equals value, or -1 when none matches;
     * for example, value "B" in {"A","B"} gives 1.
     */
    private int getSpinnerPosition(String[] array, String value) {
        int position = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].contentEquals(value)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void prepareEditPlayer() {
        playerNo = etPlayerNo.getText().toString();
        // The selected index is reused in the parallel playing_positions_value array, so both
        // arrays need the same length and order. The value string, not the shown label, is sent
        // and passed to the listener.
        playingPosition = getResources().getStringArray(R.array.playing_positions_value)[sPlayingPosition.getSelectedItemPosition()];
        // The role is sent as 1 for main and 0 for substitute.
        main = rbMain.isChecked() ? 1 : 0;

        // An empty number or an empty position value blocks the request and shows a snackbar
        // instead.
        if (!playerNo.isEmpty() && !playingPosition.isEmpty()) {
            editPlayer();
        } else {
            MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_fillAllTheField));
        }
    }

    /**
     * Shows the progress dialog until either callback dismisses it. The network error dialog's
     * button repeats editPlayer with the same stored values.
     */
    private void editPlayer() {
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.EditPlayer, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleEditResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editPlayer();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("token", new SharedPreferencesClass(getActivity()).getAccessToken());
                    jsonObject.put("playerID", String.valueOf(playerId));
                    jsonObject.put("position", playingPosition);
                    jsonObject.put("player_number", playerNo);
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
        AppController.getInstance().addToRequestQueue(req, "editPlayer");
    }

    /**
     * On flag true the server's "info" text is shown. The listener then gets the new number, main
     * == 1 as the role, and the position value, and the dialog is dismissed. On flag false only
     * the info text is shown and the dialog stays open.
     */
    private void handleEditResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
                mOnEditListener.onEdit(playerNo, main == 1, playingPosition);
                dismiss();
            }else  {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback for the host to update its player data after a successful edit.
     */
    public interface onEditListener {
        void onEdit(String playerNo, boolean isMain, String playingPos);
    }

}
