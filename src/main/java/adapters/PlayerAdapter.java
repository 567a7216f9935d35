/*
 * Fills the team roster list with one row per player and routes taps on the rows. A non-manager's
 * tap opens the player's profile; a manager's tap opens a popup menu. From the menu, profile and
 * edit act on the device, and edit updates the row through the dialog's callback. Make captain and
 * remove go through sendAction, which posts the encrypted player id to the chosen endpoint.
 * handleActionResult then either tells the team fragment the new captain's name, or drops the
 * player from the shared list, resizes the list view and updates the fragment's invite-myself and
 * empty states.
 */
package adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import attribute.Player;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.R;
import com.lorrolia.footballization.UserInfoActivity;
import com.squareup.picasso.Picasso;

import constant.APIs;

import daltalix.EditPlayerDialog;

import fragments.TeamFragment;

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
 * The team's roster. A tap opens the player's profile; a manager's tap opens the menu to see,
 * edit, make captain or remove the player.
 */
public class PlayerAdapter extends ArrayAdapter<Player> {
    Context context;
    TeamFragment teamFragment;
    /**
     * The same list instance the ArrayAdapter was built on, so removing from it here also removes
     * the row the adapter shows.
     */
    ArrayList<Player> players;
    boolean isManager;
    /**
     * Kept so the list's height can be recomputed after a removal, since that height is set from
     * its rows.
     */
    ListView listView;
    ProgressDialog mDialog;

    public PlayerAdapter(Context context, TeamFragment teamFragment, ArrayList<Player> players, boolean isManager, ListView listView) {
        super(context, R.layout.row_player, players);
        this.context = context;
        this.teamFragment = teamFragment;
        this.players = players;
        this.isManager = isManager;
        this.listView = listView;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(R.string.loading_progress));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; every view below is set again because the row
        // may still show another player.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_player, parent, false);
        }
        final Player player = getItem(position);
        // Picasso loads the photo asynchronously and shows the default picture until it arrives.
        Picasso.with(context).load(player.mImage).placeholder(R.drawable.default_pic).into((ImageView) convertView.findViewById(R.id.ivImage));
        ((TextView) convertView.findViewById(R.id.tvName)).setText(player.mName);
        ((TextView) convertView.findViewById(R.id.tvPosition)).setText(player.mPosition);
        ((TextView) convertView.findViewById(R.id.tvNumber)).setText(player.mNumber);
        ((TextView) convertView.findViewById(R.id.tvMain)).setText(player.mIsMain ? R.string.main_player : R.string.sub_player);
        MyMethods.setFont((ViewGroup) convertView, MyMethods.getRegularFont(context));
        // A fresh listener is set on each bind, so a tap acts on this row's player rather than the
        // one the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isManager) {
                    showMenu(v, player);
                } else {
                    openProfile(player);
                }
            }
        });
        return convertView;
    }

    /**
     * Each menu item has its own action, and remove asks for confirmation first. An item not
     * matched does nothing, and returning true marks every click as handled.
     */
    private void showMenu(View anchor, final Player player) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.player, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.playerProfile) {
                    openProfile(player);
                } else if (item.getItemId() == R.id.editPlayer) {
                    editPlayer(player);
                } else if (item.getItemId() == R.id.makeCaptain) {
                    sendAction(APIs.MakeCaptain, player);
                } else if (item.getItemId() == R.id.removePlayer) {
                    MyMethods.showDecisionDialogMessage(context, R.string.message_remove_player, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendAction(APIs.RemovePlayer, player);
                        }
                    });
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The profile screen receives the player's id under "userId".
     */
    private void openProfile(Player player) {
        Intent i = new Intent(context, UserInfoActivity.class);
        i.putExtra("userId", player.mId);
        context.startActivity(i);
    }

    /**
     * The dialog gets the current number, main flag and position as arguments. On save, its
     * callback writes the new values into this same Player object and refreshes the list, with no
     * reload from the server here.
     */
    private void editPlayer(final Player player) {
        EditPlayerDialog editPlayerDialog = new EditPlayerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("playerId", player.mId);
        bundle.putString("playerNo", player.mNumber);
        bundle.putBoolean("isMain", player.mIsMain);
        bundle.putString("playingPos", player.mPosition);
        editPlayerDialog.setArguments(bundle);
        editPlayerDialog.setOnEditListener(new EditPlayerDialog.onEditListener() {
            @Override
            public void onEdit(String playerNo, boolean isMain, String playingPos) {
                player.mNumber = playerNo;
                player.mIsMain = isMain;
                player.mPosition = playingPos;
                notifyDataSetChanged();
            }
        });
        // The context is cast to Activity, so this adapter must be built with an Activity context;
        // the platform fragment manager is used, not the support one.
        editPlayerDialog.show(((Activity) context).getFragmentManager(), "EditPlayerDialog");
    }

    //to make the player captain or remove him, as the url says
    private void sendAction(final String url, final Player player) {
        // The dialog stays up until a reply or an error arrives. On error, retry calls sendAction
        // again with the same url and player.
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                handleActionResult(response, url, player);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAction(url, player);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Builds one "packed" field holding the token and player id, encrypted by AESUtil.
                // If that throws, the trace is printed and the request goes out with empty params.
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", new SharedPreferencesClass(context).getAccessToken());
                    jsonObject.put("playerID", String.valueOf(player.mId));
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
        // The tag lets all player-action requests in the shared queue be cancelled together.
        AppController.getInstance().addToRequestQueue(req, "playerAction");
    }

    /**
     * Shows the server's "info" first, whatever the outcome, and acts only when "flag" is true.
     * The url tells which action ran: MakeCaptain updates the captain's name in the fragment, and
     * any other url is treated as a removal.
     */
    private void handleActionResult(JSONObject response, String url, Player player) {
        Log.i("response", response.toString());
        try {
            MyMethods.showGeneralDialogMessage(context, response.getString("info"), null);
            if (!response.getBoolean("flag")) {
                return;
            }
            if (url.equals(APIs.MakeCaptain)) {
                teamFragment.changeCaptain(player.mName);
            } else {
                // Removes the player from the shared list, then notifies the adapter and
                // remeasures the list so its fixed height matches the remaining rows.
                players.remove(player);
                notifyDataSetChanged();
                MyMethods.setListViewHeightBasedOnChildren(listView);
                //the manager left the roster: he may add himself again
                if (player.mId == new SharedPreferencesClass(context).getUserId()) {
                    teamFragment.showInviteMySelf();
                }
                // Once the last player is gone, the fragment switches to its empty state.
                if (players.isEmpty()) {
                    teamFragment.showNoPlayers();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
