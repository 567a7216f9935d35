/*
 * Shows the logged-in user's team page. On each resume it posts an AES-packed token to the team
 * profile API. A true flag in the reply fills in team details, colours, record and roster; a false
 * flag shows create and join options instead. Managers get payment, invite, add-myself, coach and
 * edit actions, and other members get a leave action that posts to the leave API. Volley callbacks
 * check isAdded before touching the screen. Each successful load refreshes isManager, teamId and
 * coachId, which click handlers and leaveTeam read later.
 */
package fragments;

import adapters.PlayerAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import attribute.Player;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.CreateTeamActivity;
import com.lorrolia.footballization.MainActivity;
import com.lorrolia.footballization.R;
import com.lorrolia.footballization.UserInfoActivity;
import com.lorrolia.footballization.WebViewPaymentActivity;

import constant.APIs;

import daltalix.CashPaymentDialog;
import daltalix.InviteCoachDialog;
import daltalix.InviteMySelfDialog;
import daltalix.InvitePlayerDialog;
import daltalix.JoinTeamDialog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.AESUtil;
import utilities.CustomJSONObject;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

public class TeamFragment extends Fragment {
    /**
     * Root layout inflated in onCreateView. Every later lookup, including those inside network
     * callbacks, goes through it, so it must be set before getTeamInfo runs.
     */
    View view;
    /**
     * Blocking spinner used only around leaveTeam; the profile load swaps the view with
     * MyMethods.showLoading instead.
     */
    ProgressDialog mDialog;
    SharedPreferencesClass setting;

    View vCreateTeam, lyNoTeam;
    ListView lvPlayer;

    View vJoinTeam, lloInvite, lloAddMySelf;
    View vColorPrimary1, vColorPrimary2, vColorPrimary3, vColorSecondary1, vColorSecondary2, vColorSecondary3;
    TextView tvTeamName, tvTeamCode, tvArea, tvTeamAbbr, tvWins, tvLosses, tvDraws, tvGoals,
            tvCaptain, tvCoachName, tvDateAdded, tvAmountOwned;
    ImageView ivInviteCoach;
    /**
     * Set from data.isManager on each successful load. It chooses between manager and member
     * controls and is passed to the roster adapter.
     */
    boolean isManager;
    /**
     * Filled from the team object on each successful load. leaveTeam sends teamId, which is still
     * 0 before any load. coachId uses optInt, so it stays 0 when the key is absent, and the
     * view-coach menu treats 0 as no coach.
     */
    int teamId, managerId, coachId;

    Typeface font, fontTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_team, container, false);
        setting = new SharedPreferencesClass(getActivity());
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading_progress));

        font = MyMethods.getRegularFont(getActivity());
        fontTitle = MyMethods.getTitleFont(getActivity());
        // The regular font is applied to the whole tree under R.id.main first; the title and
        // English faces set below then override it on specific labels.
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, font);
        // Views are bound only for a logged-in user, and onResume starts the load under the same
        // check, so handleTeamInfoResult only runs with these fields bound.
        if (setting.isLogin()) {

            vCreateTeam = view.findViewById(R.id.vCreateTeam);
            vJoinTeam = view.findViewById(R.id.vJoinTeam);
            lyNoTeam = view.findViewById(R.id.lyNoTeam);
            vColorPrimary1 = view.findViewById(R.id.vColorPrimary1);
            vColorPrimary2 = view.findViewById(R.id.vColorPrimary2);
            vColorPrimary3 = view.findViewById(R.id.vColorPrimary3);
            vColorSecondary1 = view.findViewById(R.id.vColorSecondary1);
            vColorSecondary2 = view.findViewById(R.id.vColorSecondary2);
            vColorSecondary3 = view.findViewById(R.id.vColorSecondary3);

            tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
            tvWins = (TextView) view.findViewById(R.id.tvWins);
            tvDraws = (TextView) view.findViewById(R.id.tvDraws);
            tvLosses = (TextView) view.findViewById(R.id.tvLosses);
            tvDateAdded = (TextView) view.findViewById(R.id.tvDateAdded);
            tvTeamCode = (TextView) view.findViewById(R.id.tvTeamCode);
            tvArea = (TextView) view.findViewById(R.id.tvArea);
            tvTeamAbbr = (TextView) view.findViewById(R.id.tvTeamAbbr);
            tvGoals = (TextView) view.findViewById(R.id.tvGoals);
            tvAmountOwned = (TextView) view.findViewById(R.id.tvAmountOwned);

            tvCaptain = (TextView) view.findViewById(R.id.tvCaptain);
            tvCoachName = (TextView) view.findViewById(R.id.tvCoachName);
            ivInviteCoach = (ImageView) view.findViewById(R.id.ivInviteCoach);


            lvPlayer = (ListView) view.findViewById(R.id.lvPlayers);

            lloInvite = view.findViewById(R.id.lloInvite);
            lloAddMySelf = view.findViewById(R.id.lloAddMySelf);

            TextView tvTeamInfoTitle = (TextView) view.findViewById(R.id.tvTeamInfoTitle);
            tvTeamInfoTitle.setTypeface(fontTitle);

            TextView tvTeamMembersTitle = (TextView) view.findViewById(R.id.tvTeamMembersTitle);
            tvTeamMembersTitle.setTypeface(fontTitle);

            // Team name and code get the English faces, while the other text keeps the regular
            // font set above.
            tvTeamName.setTypeface(MyMethods.getEnglishTitle(getActivity()));
            tvTeamCode.setTypeface(MyMethods.getEnglishRegular(getActivity()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so a team created, joined, edited or paid for in
        // another activity shows up on return.
        if (setting.isLogin()) {
            getTeamInfo();
        }

    }

    /**
     * Posts the profile request and passes the reply to handleTeamInfoResult. The loading state
     * stays up until either callback brings the main view back. On a network error the dialog's
     * button calls this method again, so each retry is a fresh request.
     */
    private void getTeamInfo() {
        MyMethods.showLoading(view);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetTeamProfile, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //the user may have left the screen before the answer came
                if (!isAdded())
                    return;
                // The main view is restored before parsing, so the content is visible even if the
                // handler stops part way on a JSON error.
                MyMethods.showMainView(view);
                handleTeamInfoResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded())
                    return;
                MyMethods.showMainView(view);
                // String.valueOf turns a missing error message into the text "null" for the log
                // line.
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTeamInfo();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body. If encoding or encryption fails, the
                // exception is only printed and the map comes back empty, so the request goes out
                // without a packed field.
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // the request body is the JSON payload encrypted with AES
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", setting.getAccessToken());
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

        AppController.getInstance().addToRequestQueue(req, "GetTeamProfile");
    }

    /**
     * Parses the profile reply and fills the screen. A required key that is missing or of the
     * wrong type throws JSONException, which is printed. The screen then stays as far as it had
     * been filled, with no error shown to the user.
     */
    private void handleTeamInfoResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {
                //a team made or joined since the last load replaces the no-team layout
                lyNoTeam.setVisibility(View.GONE);
                JSONObject dataObject = response.getJSONObject("data");
                isManager = dataObject.getBoolean("isManager");
                final JSONObject teamObject = dataObject.getJSONObject("team");
                final JSONArray playerArray = dataObject.getJSONArray("roster");
                // Both colour fields are comma-separated lists; for example
                // "#FF0000,#FFFFFF,#000000" splits into three strings that Color.parseColor turns
                // into the three swatches. Indexes 0 to 2 are read directly, so each list needs at
                // least three entries.
                final String[] teamColorPrimary = teamObject.getString("team_colors").split(",");
                final String[] teamColorSecondary = teamObject.getString("team_colors_alt").split(",");
                vColorPrimary1.setBackgroundColor(Color.parseColor(teamColorPrimary[0]));
                vColorPrimary2.setBackgroundColor(Color.parseColor(teamColorPrimary[1]));
                vColorPrimary3.setBackgroundColor(Color.parseColor(teamColorPrimary[2]));
                vColorSecondary1.setBackgroundColor(Color.parseColor(teamColorSecondary[0]));
                vColorSecondary2.setBackgroundColor(Color.parseColor(teamColorSecondary[1]));
                vColorSecondary3.setBackgroundColor(Color.parseColor(teamColorSecondary[2]));

                coachId = teamObject.optInt("coachID");
                managerId = teamObject.getInt("managerID");
                teamId = teamObject.getInt("teamID");

                // The name key is read from a string resource, so the JSON field used follows that
                // resource's value. The abbreviation is added in brackets, e.g. name "Reds" and
                // abbr "RED" show as "Reds (RED)".
                tvTeamName.setText(teamObject.getString(getString(R.string.team_name)) + " (" + teamObject.getString("team_abbr") + ")");
                tvTeamCode.setText(teamObject.getString("team_code"));
                tvTeamAbbr.setText(teamObject.getString("team_abbr"));
                tvArea.setText(teamObject.getString("area"));
                // A goals value of exactly "0" shows as " - "; any other text, such as "12", shows
                // as is.
                tvGoals.setText(teamObject.getString("goals_scored").contentEquals("0") ? " - " : teamObject.getString("goals_scored"));

                // Shown as the raw string. The same field is read again as a double below to
                // decide whether a payment is pending.
                tvAmountOwned.setText(teamObject.getString("amount_owed"));

                // org.json returns a JSON null from getString as the text "null", so that text
                // marks a missing captain here and a missing coach below.
                if (teamObject.getString("captain").contentEquals("null")) {
                    tvCaptain.setText(R.string.no_captain);
                } else {
                    tvCaptain.setText(teamObject.getString("captain"));
                }

                if (teamObject.getString("coach").contentEquals("null")) {
                    tvCoachName.setText(R.string.no_coach);
                } else {
                    tvCoachName.setText(teamObject.getString("coach"));
                }

                try {
                    // Only the first ten characters, the yyyy-MM-dd part, are parsed, so any time
                    // suffix is ignored. The date is shown as abbreviated month plus full year,
                    // e.g. a March value shows as "Mar" followed by its four-digit year. A parse
                    // failure is only printed and leaves the label as it was.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateAdded = sdf.parse(teamObject.getString("date_added").substring(0, 10));
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM yyy");

                    tvDateAdded.setText(formatter.format(dateAdded));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Each count is appended to a localised label string.
                tvWins.setText(getString(R.string.wins_view) + teamObject.getString("wins"));
                tvLosses.setText(getString(R.string.loses_views) + teamObject.getString("loses"));
                tvDraws.setText(getString(R.string.draws_view) + teamObject.getString("draws"));

                // Built fresh on each load. It is handed to the adapter and also scanned below to
                // see whether the manager is on the roster.
                final ArrayList<Player> playerArrayList = new ArrayList<Player>();

                if (playerArray.length() > 0) {
                    for (int i = 0; i < playerArray.length(); i++) {
                        JSONObject playerObject = playerArray.getJSONObject(i);
                        // Name and position keys also come from string resources. A main value of
                        // 1 becomes true; any other number becomes false.
                        playerArrayList.add(new Player(playerObject.getInt("playerID"), playerObject.getString("image"), playerObject.getString(getString(R.string.name)), playerObject.getString(getString(R.string.position)), playerObject.getString("player_number"), playerObject.getInt("main") == 1));
                    }

                    // Height is set after setAdapter because setListViewHeightBasedOnChildren
                    // measures the rows the adapter now supplies.
                    lvPlayer.setAdapter(new PlayerAdapter(getActivity(), TeamFragment.this, playerArrayList, isManager, lvPlayer));
                    MyMethods.setListViewHeightBasedOnChildren(lvPlayer);
                } else {
                    // An empty roster shows the no-result text. This branch never hides it again;
                    // refresh and the next load rely on refresh clearing it first.
                    view.findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);
                }


                if (isManager) {


                    // Only a positive amount shows the payment panel; for example 0 hides it, and
                    // 12.5 shows it with that amount and the currency label.
                    if (teamObject.getDouble("amount_owed") > 0) {
                        // These final locals shadow the fields so that the payment listeners
                        // capture the values from this load.
                        final int teamId = teamObject.getInt("teamID");
                        final double amount = teamObject.getDouble("amount_owed");

                        TextView tvPayment = (TextView) view.findViewById(R.id.tvPayment);
                        tvPayment.setText(getString(R.string.pendingPayment) + "\n" + amount + getString(R.string.BD));

                        view.findViewById(R.id.flPayment).setVisibility(View.VISIBLE);

                        view.findViewById(R.id.lloPayment).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cash opens CashPaymentDialog. Credit card starts
                                // WebViewPaymentActivity with the team id and amount as extras.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setMessage(R.string.payment_option);
                                dialog.setPositiveButton(R.string.cash, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CashPaymentDialog cashPaymentDialog = new CashPaymentDialog();
                                        cashPaymentDialog.show(getActivity().getFragmentManager(), "CashPaymentDialog");
                                    }
                                });
                                dialog.setNegativeButton(R.string.credit_card, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), WebViewPaymentActivity.class);
                                        intent.putExtra("teamId", teamId);
                                        intent.putExtra("amount", amount);
                                        startActivity(intent);
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } else {
                        // Hidden explicitly so that once the amount owed drops to zero, a panel
                        // left visible by an earlier load goes away.
                        view.findViewById(R.id.flPayment).setVisibility(View.GONE);
                    }


                    lloInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitePlayerDialog invitePlayerDialog = new InvitePlayerDialog();
                            invitePlayerDialog.show(getActivity().getFragmentManager(), "InvitePlayerDialog");
                        }
                    });

                    // Becomes true when any roster entry's id equals the logged-in user's id.
                    boolean managerIsPlayer = false;

                    for (int i = 0; i < playerArrayList.size(); i++) {
                        if (playerArrayList.get(i).mId == setting.getUserId()) {
                            managerIsPlayer = true;
                        }
                    }


                    // The add-myself control is always wired and hidden while the manager is on the
                    // roster; showInviteMySelf() shows its container again.
                    lloAddMySelf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InviteMySelfDialog inviteMySelfDialog = new InviteMySelfDialog();
                            inviteMySelfDialog.show(getActivity().getFragmentManager(), "inviteMySelfDialog");
                        }
                    });

                    if (managerIsPlayer) {
                        view.findViewById(R.id.flAddMySelf).setVisibility(View.GONE);

                    }

                    // The popup offers changing the coach through InviteCoachDialog or opening the
                    // coach's profile. Viewing the profile needs a non-zero coachId from the last
                    // load; otherwise a no-coach message is shown.
                    ivInviteCoach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getActivity(), ivInviteCoach);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.coach, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.changeCoach) {
                                        InviteCoachDialog inviteCoachDialog = new InviteCoachDialog();
                                        inviteCoachDialog.show(getActivity().getFragmentManager(), "InviteCoachDialog");
                                    } else if (item.getItemId() == R.id.viewCoach) {
                                        if (coachId != 0) {
                                            Intent i = new Intent(getActivity(), UserInfoActivity.class);
                                            i.putExtra("userId", coachId);
                                            startActivity(i);
                                        } else {
                                            MyMethods.showGeneralDialogMessage(getActivity(), "The team does not have a coach.", null);
                                        }
                                    }

                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });

                    ((ScrollView) view.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);


                    ((MainActivity) getActivity()).changeSubButton(R.drawable.ic_editprofile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            try {
                                // Opens the team editor in edit mode, filled with the current
                                // names, abbreviation and the six colour strings from the split
                                // arrays captured at this load. The cast above requires the host
                                // activity to be MainActivity.
                                Intent i = new Intent(getActivity(), CreateTeamActivity.class);
                                i.putExtra("isEdit", true);

                                i.putExtra("teamName", teamObject.getString("team_name"));
                                i.putExtra("teamNameAr", teamObject.getString("team_name_ar"));
                                i.putExtra("teamAbbr", teamObject.getString("team_abbr"));

                                i.putExtra("colorPrimary1", teamColorPrimary[0]);
                                i.putExtra("colorPrimary2", teamColorPrimary[1]);
                                i.putExtra("colorPrimary3", teamColorPrimary[2]);
                                i.putExtra("colorSecondary1", teamColorSecondary[0]);
                                i.putExtra("colorSecondary2", teamColorSecondary[1]);
                                i.putExtra("colorSecondary3", teamColorSecondary[2]);

                                startActivity(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // Members lose the coach and invite-player controls and get a leave button
                    // instead.
                    view.findViewById(R.id.ivInviteCoach).setVisibility(View.GONE);
                    view.findViewById(R.id.flInvitePlayer).setVisibility(View.GONE);
                    view.findViewById(R.id.flLeaveTeam).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lloLeaveTeam).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            leaveTeam();
                        }
                    });
                }
            } else {
                // The create and join buttons are wired only in this no-team branch, and the
                // server's info text explains why no team came back.
                lyNoTeam.setVisibility(View.VISIBLE);


                MyMethods.showSnackMessage(getActivity(), view, response.getString("info"));

                view.findViewById(R.id.vCreateTeam).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), CreateTeamActivity.class));
                    }
                });
                view.findViewById(R.id.vJoinTeam).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JoinTeamDialog joinTeamDialog = new JoinTeamDialog();
                        joinTeamDialog.show(getActivity().getFragmentManager(), "joinTeamDialog");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the token and the teamId from the last load to the leave endpoint while the blocking
     * spinner shows. The spinner is dismissed before the isAdded check so it cannot stay up after
     * a reply. A network error offers a retry that calls this method again.
     */
    private void leaveTeam() {
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.LeaveTeam, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (!isAdded())
                    return;
                handleResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (!isAdded())
                    return;
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveTeam();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", setting.getAccessToken());
                    jsonObject.put("teamID", teamId);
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

        AppController.getInstance().addToRequestQueue(req, "editPlayer");
    }

    /**
     * Shows the server's info text in a dialog whatever the flag says; the screen is not reloaded
     * here.
     */
    private void handleResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
            response.getBoolean("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the captain label, without a reload. The PlayerAdapter built in
     * handleTeamInfoResult is given this fragment, which lets it reach public methods like this
     * one.
     */
    public void changeCaptain(String captain) {
        tvCaptain.setText(captain);
    }

    /**
     * Clears the no-result text, which the load only ever shows, then runs onResume, which reloads
     * the profile when the user is logged in.
     */
    public void refresh() {
        view.findViewById(R.id.tvNoResult).setVisibility(View.GONE);

        onResume();
    }

    /**
     * Shows the add-myself container again after a load hid it for a manager already on the
     * roster.
     */
    public void showInviteMySelf() {
        view.findViewById(R.id.flAddMySelf).setVisibility(View.VISIBLE);
    }
    /**
     * Shows the empty-roster text without reloading the profile.
     */
    public void showNoPlayers(){
        view.findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);

    }
}
