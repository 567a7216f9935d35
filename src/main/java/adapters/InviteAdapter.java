/*
 * Shows each invite or join request as a row and lets the viewer change its status on the server.
 * onBindViewHolder fills the row's text, then compares the row's status with the viewer's role to
 * decide which action buttons appear. Each button's click goes through setAction to changeStatus,
 * which posts the invite id and the new status inside an encrypted "packed" field. On a reply,
 * handleResult shows the server's message and, when "flag" is true, asks the fragment to reload
 * its invites, so rows are never edited in place. One progress dialog, shared by all rows, covers
 * each request while it runs.
 */
package adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import attribute.Invites;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.R;

import constant.APIs;
import constant.InviteStatus;

import fragments.InviteFragment;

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

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AESUtil;
import utilities.CustomJSONObject;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

/**
 * Invites and join requests. The side that did not send one accepts it or turns it down; the side
 * that sent it may cancel it while it is open.
 */
public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference from the constructor, not copied; getItemCount and binding read it
     * directly, so whoever changes the list must call the adapter's notify methods.
     */
    ArrayList<Invites> invites;
    /**
     * Decides which side of an invite the viewer stands on, and so which buttons onBindViewHolder
     * shows.
     */
    boolean isManager;
    InviteFragment inviteFragment;
    /**
     * Made once in the constructor and reused for every status change, so two requests in flight
     * share one dialog and the first reply dismisses it.
     */
    ProgressDialog mDialog;

    public InviteAdapter(Context context, ArrayList<Invites> invites, boolean isManager, InviteFragment inviteFragment) {
        this.context = context;
        this.invites = invites;
        this.isManager = isManager;
        this.inviteFragment = inviteFragment;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(R.string.loading_progress));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_invite, parent, false);
        MyMethods.setFont((ViewGroup) view, MyMethods.getRegularFont(context));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Invites invite = invites.get(position);
        holder.tvTitle.setText(invite.mTitle);
        holder.tvMobile.setText(invite.mMobile);
        holder.tvPosition.setText(invite.mPosition);
        holder.tvMain.setText(invite.mIsMain ? R.string.main_player : R.string.sub_player);
        holder.tvDate.setText(invite.mDate);
        holder.tvStatus.setText(getStatusText(invite.mStatus));
        // sentToMe means the other side started it: a player's join request for a manager, a
        // manager's invite for a player; sentByMe is the reverse. Any other status, such as
        // accepted or blocked, makes both false and hides every button.
        boolean sentToMe = invite.mStatus == (isManager ? InviteStatus.RequestToJoin : InviteStatus.InviteByManager);
        boolean sentByMe = invite.mStatus == (isManager ? InviteStatus.InviteByManager : InviteStatus.RequestToJoin);
        // Example: a player viewing a manager's invite has sentToMe true, so Accept and Refuse
        // show while Block and Cancel hide. A manager viewing a join request gets Accept and Block
        // instead. Refuse and a player's own Cancel both send CancelledByPlayer.
        setAction(holder.tvAccept, sentToMe, invite, InviteStatus.Accepted);
        setAction(holder.tvRefuse, sentToMe && !isManager, invite, InviteStatus.CancelledByPlayer);
        setAction(holder.tvBlock, sentToMe && isManager, invite, InviteStatus.Blocked);
        setAction(holder.tvCancel, sentByMe, invite, isManager ? InviteStatus.CancelledByManager : InviteStatus.CancelledByPlayer);
    }

    @Override
    public int getItemCount() {
        return invites.size();
    }

    /**
     * Maps a status char to its label resource; any char not matched by the cases above gets the
     * default label.
     */
    private int getStatusText(char status) {
        switch (status) {
            case InviteStatus.RequestToJoin:
                return R.string.status_P;
            case InviteStatus.InviteByManager:
                return R.string.status_I;
            case InviteStatus.Accepted:
                return R.string.status_A;
            case InviteStatus.Blocked:
                return R.string.status_B;
            case InviteStatus.CancelledByPlayer:
                return R.string.status_R;
            default:
                return R.string.status_C;
        }
    }

    /**
     * Sets both visibility and listener on every bind, because a recycled holder still carries the
     * ones from the invite it showed before. A GONE button keeps its listener but cannot be
     * tapped.
     */
    private void setAction(View button, boolean shown, final Invites invite, final char status) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(invite, status);
            }
        });
    }

    /**
     * On a network error the dialog's retry button calls this method again with the same invite
     * and status, which shows the progress dialog anew.
     */
    private void changeStatus(final Invites invite, final char status) {
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.ChangeInviteStatus, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeStatus(invite, status);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Everything travels in one "packed" field: the JSON holding token, invite id and
                // status, encrypted by AESUtil. If building or encrypting throws, the trace is
                // printed and an empty map is returned, so the request still goes out, without
                // that field.
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", new SharedPreferencesClass(context).getAccessToken());
                    jsonObject.put("inviteID", String.valueOf(invite.mId));
                    // String.valueOf turns the status char into a one-character string.
                    jsonObject.put("status", String.valueOf(status));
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
        // The tag groups these requests in the shared queue, so they can be cancelled together by
        // tag.
        AppController.getInstance().addToRequestQueue(req, "changeInviteStatus");
    }

    /**
     * A missing "info" throws before any dialog is shown; a missing "flag" throws after the
     * dialog. In both cases the exception is printed and no reload happens.
     */
    private void handleResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            MyMethods.showGeneralDialogMessage(context, response.getString("info"), null);
            if (response.getBoolean("flag")) {
                inviteFragment.getInvites();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds each row view once, when the holder is created, so binding only sets text and
     * visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMobile, tvPosition, tvMain, tvDate, tvStatus, tvAccept, tvRefuse, tvBlock, tvCancel;

        public ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvMobile = (TextView) view.findViewById(R.id.tvMobile);
            tvPosition = (TextView) view.findViewById(R.id.tvPosition);
            tvMain = (TextView) view.findViewById(R.id.tvMain);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvAccept = (TextView) view.findViewById(R.id.tvAccept);
            tvRefuse = (TextView) view.findViewById(R.id.tvRefuse);
            tvBlock = (TextView) view.findViewById(R.id.tvBlock);
            tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        }
    }
}
