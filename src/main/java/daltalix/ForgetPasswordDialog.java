/*
 * Runs a two-step password reset inside a dialog. The confirm button's click handler checks which
 * input group is visible. While the e-mail group shows, the handler stores the address and posts
 * it. Once the server reports success, handleSendEmailResult swaps that group for the
 * code-and-password group, so the next click posts the new password, the stored e-mail and the
 * typed code. Both requests pass a JSON object through AESUtil.encrypt and send the result as the
 * single form field packed. One progress dialog covers each call, and a network error offers a
 * retry.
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

public class ForgetPasswordDialog extends DialogFragment {

    EditText etEmail;
    EditText etCode;
    EditText etNewPassword;
    View lloConfirm;
    ProgressDialog mDialog;
    /**
     * Set from the e-mail box on the first step and read again when the reset request is built, so
     * the second step never re-reads etEmail.
     */
    String email;
    String nonce;
    /**
     * These two are filled only by the second-step click, and only after both pass the empty
     * check.
     */
    String newPassword;
    String code;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_forget_password, container);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etCode = (EditText) view.findViewById(R.id.etCode);
        etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
        lloConfirm = view.findViewById(R.id.lloConfirm);
        // One progress dialog is reused for both requests: each request method shows it before
        // queueing, and its success and error callbacks both dismiss it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));

        lloConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // first step asks for the e-mail, second step for the code and new password
                if (view.findViewById(R.id.lloSendEmail).getVisibility() == View.VISIBLE) {
                    email = etEmail.getText().toString();
                    // An empty address stops here with a snack message and no request; the check
                    // does not trim, so whitespace-only text counts as filled and is sent.
                    if (email.isEmpty())
                        MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_enter_email));
                    else
                        sendEmail();
                } else {
                    newPassword = etNewPassword.getText().toString();
                    code = etCode.getText().toString();
                    // Either field being empty blocks the request, and no request is queued; the
                    // same untrimmed check applies as on the first step.
                    if (newPassword.isEmpty() || code.isEmpty()) {
                        MyMethods.showSnackMessage(getActivity(), view, getString(R.string.message_fillAllTheField));
                        return;
                    }
                    resetPassword();
                }
            }
        });
        return view;
    }

    /**
     * Posts the stored e-mail; the request body is not built here but later in getParams, which
     * reads the email field when Volley sends.
     */
    private void sendEmail() {

        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.SendForgetEmail, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mDialog.dismiss();
                handleSendEmailResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The retry re-posts the same stored e-mail without re-reading the text
                        // box, and it shows the progress dialog again.
                        sendEmail();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    String packed = AESUtil.encrypt(jsonObject.toString());
                    Log.i("jsonObject", jsonObject.toString());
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
        AppController.getInstance().addToRequestQueue(req, "sendEmail");
    }

    /**
     * Only a true flag moves the dialog forward. It shows the mail-sent message, hides
     * lloSendEmail and shows lloResetPassword, which flips the branch the next confirm click
     * takes. A false flag shows the server's info text and leaves the e-mail step in place for
     * another try.
     */
    private void handleSendEmailResult(JSONObject response) {

        Log.i("response", response.toString());
        try {

            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), getString(R.string.message_sentForgetEmail), null);
                view.findViewById(R.id.lloSendEmail).setVisibility(View.GONE);
                view.findViewById(R.id.lloResetPassword).setVisibility(View.VISIBLE);
            } else
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);

        } catch (JSONException e) {
            // A response without a boolean flag, or a false flag with no info, lands here; the
            // error is only printed and the visible step does not change.
            e.printStackTrace();
        }
    }

    /**
     * Second-step request. The e-mail from step one and the typed code and password must already
     * be stored in fields, because getParams reads them from there.
     */
    private void resetPassword() {

        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.ResetPassword, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mDialog.dismiss();
                handleResetPasswordResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();

                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry resends the stored password, e-mail and code exactly as they
                        // were when first confirmed.
                        resetPassword();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("password", newPassword);
                    jsonObject.put("email", email);
                    // The typed code goes out under the key nonce, next to password and email, all
                    // inside the one encrypted packed field.
                    jsonObject.put("nonce", code);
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
        AppController.getInstance().addToRequestQueue(req, "resetEmail");
    }

    /**
     * Success shows the password-changed message and closes the dialog. Failure shows the server's
     * info text and keeps the code-and-password step open so the fields can be corrected.
     */
    private void handleResetPasswordResult(JSONObject response) {

        Log.i("response", response.toString());
        try {

            if (response.getBoolean("flag")) {
                MyMethods.showGeneralDialogMessage(getActivity(), getString(R.string.message_passwordChangeSuccess), null);
                dismiss();
            } else
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
