/*
 * Fetches the rules text from the GetRules endpoint and shows it as formatted HTML in a single
 * TextView. onCreateView binds the view and calls getRules at once. A successful reply goes to
 * handleResult, and a failed one offers a retry dialog.
 */
package fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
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

public class RulesFragment extends Fragment {
    View view;
    TextView tvTermAndCondition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_rules, container, false);
        tvTermAndCondition = (TextView) view.findViewById(R.id.tvTermAndCondition);
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));
        // getRules needs view to be set first, because it shows the loading state over it.
        getRules();
        return view;
    }

    private void getRules() {
        MyMethods.showLoading(view);
        // Unlike the other requests in these fragments, this one overrides no getParams, so it
        // adds no form parameters here.
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetRules, null, new Response.Listener<JSONObject>() {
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
                // Retrying calls getRules again, which shows the loading state and sends a new
                // request.
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRules();
                    }
                });
            }
        });
        AppController.getInstance().addToRequestQueue(req, "getTerms");
    }

    private void handleResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            // A false flag shows the server's info message in a dialog and leaves the text view as
            // it was.
            if (response.getBoolean("flag")) {
                final JSONObject dataObject = response.getJSONObject("data");
                // The rules are read under a key taken from the z_rules string resource, and
                // Html.fromHtml turns the markup into styled text for the TextView.
                tvTermAndCondition.setText(Html.fromHtml(dataObject.getString(getString(R.string.z_rules))));
            } else
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
        } catch (JSONException e) {
            // A missing flag, data or rules key ends here with only a printed stack trace, which
            // leaves the text view unchanged.
            e.printStackTrace();
        }
    }
}
