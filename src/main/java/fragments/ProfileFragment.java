/*
 * Shows a user profile, either the signed-in user's or another user's chosen through the
 * arguments, and on the user's own profile installs an edit button in the host activity.
 * onCreateView only binds views and reads isMyInfo. The request is sent from onResume, so the
 * profile is fetched again each time the fragment resumes. getProfile posts to GetUserProfile and
 * hands the reply to handleProfileResult. That method fills the text fields, reveals the layout
 * sections that match the user type and keeps the organisation values that the edit button later
 * forwards as extras.
 */
package fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.EditProfileActivity;
import com.lorrolia.footballization.MainActivity;
import com.lorrolia.footballization.R;
import com.squareup.picasso.Picasso;

import constant.APIs;
import constant.UserTypes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.CustomJSONObject;
import utilities.DataBaseHelper;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

public class ProfileFragment extends Fragment {
    View view, lyIndCorpEduc, lyIndividual, lyPlayingStyle, lyCorpEduc, lyCoach;
    TextView tvName, tvPlayingPosition, tvNationality, tvDob, tvGender, tvCPR, tvEmail, tvMobile, tvArea, tvLegDex, tvAddress,
            tvShirtSize, tvHighestWin, tvHighestDefeat, tvTournamentPart, tvSector, tvDepartment,
            tvPosition, tvOrganizationName, tvFavoriteTeam;
    ImageView ivImage;
    SharedPreferencesClass setting;
    String image;
    /**
     * Raw organisation values, set only for corporate and educational users and read only by the
     * edit button's listener.
     */
    String sector, sectorAr, department, departmentAr, position, positionAr, orgName, orgNameAr;
    /**
     * True unless the arguments carry isMyInfo false. It decides which request parameter is sent,
     * whether the edit button is installed and whether the CPR row is hidden.
     */
    boolean isMyInfo = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        setting = new SharedPreferencesClass(getActivity());
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvPlayingPosition = (TextView) view.findViewById(R.id.tvPlayingPosition);
        tvNationality = (TextView) view.findViewById(R.id.tvNationality);
        tvDob = (TextView) view.findViewById(R.id.tvDob);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvCPR = (TextView) view.findViewById(R.id.tvCPR);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);
        tvArea = (TextView) view.findViewById(R.id.tvArea);
        tvLegDex = (TextView) view.findViewById(R.id.tvLegDex);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvShirtSize = (TextView) view.findViewById(R.id.tvShirtSize);
        tvHighestWin = (TextView) view.findViewById(R.id.tvHighestWin);
        tvHighestDefeat = (TextView) view.findViewById(R.id.tvHighestDefeat);
        tvTournamentPart = (TextView) view.findViewById(R.id.tvTournamentPart);
        tvSector = (TextView) view.findViewById(R.id.tvSector);
        tvDepartment = (TextView) view.findViewById(R.id.tvDepartment);
        tvPosition = (TextView) view.findViewById(R.id.tvPosition);
        tvOrganizationName = (TextView) view.findViewById(R.id.tvOrganizationName);
        tvFavoriteTeam = (TextView) view.findViewById(R.id.tvFavoriteTeam);
        ivImage = (ImageView) view.findViewById(R.id.ivImageUser);
        lyIndCorpEduc = view.findViewById(R.id.lyIndCorpEduc);
        lyIndividual = view.findViewById(R.id.lyIndividual);
        lyPlayingStyle = view.findViewById(R.id.lyPlayingStyle);
        lyCorpEduc = view.findViewById(R.id.lyCorpEduc);
        lyCoach = view.findViewById(R.id.lyCoach);

        if (getArguments() != null) {
            // getBoolean defaults to true, so a Bundle without the key still shows the signed-in
            // user's own profile.
            isMyInfo = getArguments().getBoolean("isMyInfo", true);
        }

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));
        // Set after setFont so the name keeps the title typeface instead of the regular one.
        tvName.setTypeface(MyMethods.getTitleFont(getActivity()));
        return view;
    }

    /**
     * Called from onResume, so onCreateView has already set view and the text fields before the
     * loading state is shown.
     */
    private void getProfile() {
        MyMethods.showLoading(view);
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetUserProfile, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //the user may have left the screen before the answer came
                if (!isAdded())
                    return;
                MyMethods.showMainView(view);
                handleProfileResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded())
                    return;
                MyMethods.showMainView(view);
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getProfile();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user's own profile is requested with the stored access token, another user's
                // with the userId argument; if that argument is missing, getInt yields 0.
                if (isMyInfo)
                    params.put("token", new SharedPreferencesClass(getActivity()).getAccessToken());
                else params.put("userID", String.valueOf(getArguments().getInt("userId")));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "getProfile");
    }

    private void handleProfileResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {
                final JSONObject dataObject = response.getJSONObject("data");
                // Name, nationality and the organisation labels below are read under keys taken
                // from string resources, so the JSON field shown follows the resources in effect.
                tvName.setText(dataObject.getString(getString(R.string.firstName)) + " " + dataObject.getString(getString(R.string.lastName)));
                image = dataObject.getString("image");
                // Picasso shows default_pic until the image at that address has loaded.
                Picasso.with(getActivity()).load(image).placeholder(R.drawable.default_pic).into(ivImage);
                tvNationality.setText(dataObject.getString(getString(R.string.nationality)));
                tvDob.setText(dataObject.getString("dob"));
                // Only the string 0 shows as male; any other value shows as female.
                tvGender.setText(dataObject.getString("gender").contentEquals("0") ? getString(R.string.male) : getString(R.string.female));
                tvCPR.setText(dataObject.getString("cpr"));
                tvEmail.setText(dataObject.getString("email"));
                tvMobile.setText(dataObject.getString("mobile"));

                // Tapping the mobile number or the email opens a call or an email, but only when
                // that field received non-empty text.
                if (!tvMobile.getText().toString().isEmpty()) {
                    tvMobile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyMethods.dailCall(getActivity(), tvMobile.getText().toString());
                        }
                    });
                }

                if (!tvEmail.getText().toString().isEmpty()) {
                    tvEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyMethods.sendEmail(getActivity(), tvEmail.getText().toString());
                        }
                    });
                }

                // Only the first character of user_type is compared with the UserTypes constants;
                // an empty string makes charAt throw before any section is shown.
                final char userType = dataObject.getString("user_type").charAt(0);
                // Sections stack by type. An individual sees the individual, playing-style and
                // shared address sections. Corporate and educational users see the shared address
                // section and the organisation section. A coach sees only the coach section.
                if (userType == UserTypes.Individual) {
                    lyIndividual.setVisibility(View.VISIBLE);
                    lyPlayingStyle.setVisibility(View.VISIBLE);
                    tvPlayingPosition.setText(dataObject.getString(getString(R.string.z_playing_pos)));
                    // shirt_size and leg_dexterity arrive as stored codes and are turned into
                    // display names through getName, using matching value and name arrays.
                    tvShirtSize.setText(getName(getResources().getStringArray(R.array.shirt_sizes_values), getResources().getStringArray(R.array.shirt_sizes), dataObject.getString("shirt_size")));
                    // org.json's getString returns the text null for a JSON null, so in that case
                    // the favourite team label keeps its earlier text.
                    if (!dataObject.getString("fav_team").contentEquals("null"))
                        tvFavoriteTeam.setText(dataObject.getString("fav_team"));
                    tvLegDex.setText(getName(getResources().getStringArray(R.array.leg_Dexterity_values), getResources().getStringArray(R.array.leg_Dexterity), dataObject.getString("leg_dexterity")));
                }
                if (userType == UserTypes.Individual || userType == UserTypes.Corporate || userType == UserTypes.Educational) {
                    lyIndCorpEduc.setVisibility(View.VISIBLE);
                    DataBaseHelper db = new DataBaseHelper(getActivity());
                    db.openDataBase();
                    // The area is shown as its code, a dash, and the name the local database
                    // returns for that code; the database is opened only for this lookup and
                    // closed right after it.
                    tvArea.setText(dataObject.getString("area") + " - " + db.getAreaName(dataObject.getString("area")));
                    db.close();
                    tvAddress.setText(dataObject.getString("address"));
                }
                if (userType == UserTypes.Corporate || userType == UserTypes.Educational) {
                    lyCorpEduc.setVisibility(View.VISIBLE);
                    tvSector.setText(dataObject.getString(getString(R.string.sector)));
                    tvPosition.setText(dataObject.getString(getString(R.string.position)));
                    tvOrganizationName.setText(dataObject.getString(getString(R.string.org_name)));
                    tvDepartment.setText(dataObject.getString(getString(R.string.department)));
                    sector = dataObject.getString("sector");
                    sectorAr = dataObject.getString("sector_ar");
                    department = dataObject.getString("department");
                    departmentAr = dataObject.getString("department_ar");
                    position = dataObject.getString("position");
                    positionAr = dataObject.getString("position_ar");
                    orgName = dataObject.getString("org_name");
                    orgNameAr = dataObject.getString("org_name_ar");
                }
                if (userType == UserTypes.Coach) {
                    lyCoach.setVisibility(View.VISIBLE);
                    tvHighestWin.setText(dataObject.getString("highest_win"));
                    tvHighestDefeat.setText(dataObject.getString("highest_defeat"));
                    tvTournamentPart.setText(dataObject.getString("tournament_participation"));
                }
                // The cast requires the host to be MainActivity. When another user's profile is
                // shown, no button is installed and the CPR row vCpr is hidden instead.
                if (isMyInfo) {
                    ((MainActivity) getActivity()).changeSubButton(R.drawable.ic_editprofile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), EditProfileActivity.class);
                            // The user type and the image address are always sent; the other
                            // extras depend on the type.
                            i.putExtra("userType", userType);
                            i.putExtra("image", image);
                            switch (userType) {
                                case UserTypes.Individual:
                                    // For individuals the extras are the displayed texts, so
                                    // shirtSize and legDexterity carry the display names from
                                    // getName, not the stored codes.
                                    i.putExtra("favTeam", tvFavoriteTeam.getText().toString());
                                    i.putExtra("playingPos", tvPlayingPosition.getText().toString());
                                    i.putExtra("shirtSize", tvShirtSize.getText().toString());
                                    i.putExtra("legDexterity", tvLegDex.getText().toString());
                                    i.putExtra("address", tvAddress.getText().toString());
                                    break;
                                case UserTypes.Corporate:
                                case UserTypes.Educational:
                                    // Corporate and educational users pass the raw values kept in
                                    // the fields, including the _ar variants, instead of the label
                                    // texts.
                                    i.putExtra("sector", sector);
                                    i.putExtra("sectorAr", sectorAr);
                                    i.putExtra("department", department);
                                    i.putExtra("departmentAr", departmentAr);
                                    i.putExtra("position", position);
                                    i.putExtra("positionAr", positionAr);
                                    i.putExtra("orgName", orgName);
                                    i.putExtra("orgNameAr", orgNameAr);
                                    break;
                                case UserTypes.Coach:
                                    i.putExtra("highestWin", tvHighestWin.getText().toString());
                                    i.putExtra("highestDefeat", tvHighestDefeat.getText().toString());
                                    i.putExtra("tournamentPart", tvTournamentPart.getText().toString());
                                    break;
                            }
                            startActivity(i);
                        }
                    });
                } else view.findViewById(R.id.vCpr).setVisibility(View.GONE);
            } else
                MyMethods.showGeneralDialogMessage(getActivity(), response.getString("info"), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search over two parallel arrays: it returns the name at the first index whose value
     * equals key, or an empty string if none matches. For example, values {S, M} and names {Small,
     * Medium} with key M give Medium. arrayValue must be at least as long as arrName.
     */
    private String getName(String[] arrayValue, String[] arrName, String key) {
        for (int i = 0; i < arrName.length; i++) {
            if (key.contentEquals(arrayValue[i])) {
                return arrName[i];
            }
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here instead of in onCreateView refreshes the profile whenever this screen
        // comes back, for instance after the edit activity closes.
        getProfile();
    }
}
