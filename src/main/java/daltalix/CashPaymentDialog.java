/*
 * A dialog fragment that fetches a cash-payment message from the server as soon as its view is
 * created and shows it in a text view. An OK button dismisses the dialog. getMessage posts to the
 * message endpoint and hands the reply to handleMessage. handleMessage fills the text on success
 * and shows the server's info text otherwise. Network failures lead to a retry dialog.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.R;

import constant.APIs;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.CustomJSONObject;
import utilities.MyMethods;

public class CashPaymentDialog extends DialogFragment {
    TextView  tvMessage;
    View lloOk;
    ProgressDialog mDialog;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the container, and the same view is used for the inline
        // loading state and the font root.
        view = inflater.inflate(R.layout.dialog_cash_payment, container);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        lloOk = view.findViewById(R.id.lloOk);
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));
        lloOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root,MyMethods.getRegularFont(getActivity()));
        getMessage();
        return view;
    }

    /**
     * Shows the loading state inside the dialog's own view, which either callback restores. The
     * request adds no parameters, since getParams is not overridden here. Each press of the error
     * dialog's button sends a fresh request.
     */
    private void getMessage() {
        MyMethods.showLoading(view);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetCashMessage, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyMethods.showMainView(view);
                handleMessage(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyMethods.showMainView(view);
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMessage();
                    }
                });
            }
        });
        AppController.getInstance().addToRequestQueue(req, "editPlayer");
    }

    /**
     * Expects {"flag":true,"data":{...}}. The key read from data is the text of the
     * R.string.message resource rather than a fixed literal, so it follows that resource's value
     * for the current locale. With flag false the "info" text is shown in a general dialog; JSON
     * errors are only printed.
     */
    private void handleMessage(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {

                JSONObject dataObject = response.getJSONObject("data");
                tvMessage.setText(dataObject.getString(getString(R.string.message)));

            }else  {
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
