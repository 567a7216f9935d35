/*
 * Signs a user in from a username and password form and then registers the device's Firebase
 * messaging token with the server. A tap on the sign-in view validates the fields, and login posts
 * the AES-packed credentials. A successful reply stores the user id, name, type and token in
 * preferences, and then sendToken posts the Firebase token together with that stored token. The
 * progress dialog shown in login stays up across both requests until one of them ends. A rejected
 * token registration clears the stored login again, and an accepted one reloads the activity.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.R;
import com.google.firebase.iid.FirebaseInstanceId;

import constant.APIs;

import daltalix.ForgetPasswordDialog;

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

public class SignInFragment extends Fragment {
    View view, lloSignIn, tvForgetPassword;
    EditText etUsername, etPassword;
    ProgressDialog mDialog;
    /**
     * userName and password are copied from the form by prepareLogin, so getParams, which Volley
     * calls later, sends the values that were checked; userId, userType and accessToken come from
     * the login reply.
     */
    String userName, password, userType, accessToken;
    int userId;
    SharedPreferencesClass setting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        lloSignIn = view.findViewById(R.id.lloSignIn);
        etUsername = (EditText) view.findViewById(R.id.etUsername);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        tvForgetPassword = view.findViewById(R.id.tvForgetPassword);
        setting = new SharedPreferencesClass(getActivity());
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));
        lloSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareLogin();
            }
        });
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(viewGroup, MyMethods.getRegularFont(getActivity()));
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown through the activity's framework FragmentManager, not the support manager
                // this fragment belongs to.
                ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog();
                forgetPasswordDialog.show(getActivity().getFragmentManager(), "forgetPasswordDialog");
            }
        });
        return view;
    }

    /**
     * Blank fields stop here with a dialog and no request; whitespace-only input passes, since
     * isEmpty checks only for length zero.
     */
    private void prepareLogin() {
        userName = etUsername.getText().toString();
        password = etPassword.getText().toString();
        if (userName.isEmpty() || password.isEmpty()) {
            MyMethods.showGeneralDialogMessage(getActivity(), getString(R.string.message_fillAllTheField), null);
        } else {
            login();
        }
    }

    /**
     * The success listener leaves the dialog open because an accepted reply goes on to sendToken,
     * which dismisses it. A network retry calls login again with the same stored userName and
     * password.
     */
    private void login() {
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.Login, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLoginResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        login();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", userName);
                    jsonObject.put("password", password);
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
        AppController.getInstance().addToRequestQueue(req, "LogIn");
    }

    /**
     * On a true flag, data must hold userID, token and user_type. They are saved through seLogin
     * before sendToken because its parameters read the access token back from preferences. A false
     * flag ends the flow: the dialog closes and the server's info text is shown.
     */
    private void handleLoginResult(JSONObject response) {
        try {
            if (response.getBoolean("flag")) {
                JSONObject dataObject = response.getJSONObject("data");
                userId = dataObject.getInt("userID");
                accessToken = dataObject.getString("token");
                userType = dataObject.getString("user_type");
                setting.seLogin(userId, userName, userType, accessToken);
                sendToken();
            } else {
                mDialog.dismiss();
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A network error offers a retry that re-sends only this request, not the login, since the
     * login is already stored.
     */
    private void sendToken() {
        Log.i("setToken", APIs.SetToken);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.SetToken, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleSendTokenResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sendToken();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The Firebase token is read when Volley builds the body, not when sendToken is
                // called.
                params.put("firebaseToken", FirebaseInstanceId.getInstance().getToken());
                params.put("apiToken", setting.getAccessToken());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "SendToken");
    }

    /**
     * The login is kept only if the server accepts the token. True reloads the activity, while
     * false clears the login saved in handleLoginResult and shows the info message.
     */
    private void handleSendTokenResult(JSONObject response) {
        Log.i("responseToken", response.toString());
        try {
            if (response.getBoolean("flag")) {
                MyMethods.reloadActivity(getActivity());
            } else {
                setting.logout();
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
