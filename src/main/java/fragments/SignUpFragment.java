/*
 * Runs sign-up for four user types (positions 0 to 3 of the user-type spinner). The spinner's
 * selection decides which layout groups are visible, which fields are checked and which register
 * endpoint is called. On creation the fragment loads area and block lists from the local database
 * and asks the server whether registration is open. A submit reads the form into fields, validates
 * the common inputs and then the type-specific ones, and posts an encrypted payload. A successful
 * register stores the login, then sends the Firebase token with the new API token before moving to
 * the team screen.
 */
package fragments;

import adapters.SpinnerAdapter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolia.footballization.AppController;
import com.lorrolia.footballization.MainActivity;
import com.lorrolia.footballization.R;
import com.google.firebase.iid.FirebaseInstanceId;

import constant.APIs;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AESUtil;
import utilities.CustomJSONObject;
import utilities.DataBaseHelper;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

/**
 * The fragment itself handles selections only for the user-type spinner; the area spinner uses its
 * own anonymous listener.
 */
public class SignUpFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * The four ly views are layout groups shown or hidden by user type, and bSignUp is the
     * clickable sign-up layout, not a Button.
     */
    View lyIndividual, lyIndCorpEduc, lyCorpEduc, lyCoach, bSignUp, view,ivDate;
    EditText etUsername, etEmail, etPassword,
            etFirstName, etFirstNameArabic,
            etLastName, etLastNameArabic,
            etCpr,etMobile, etOrgName, etDepartment, etOrgNameArabic,
            etDepartmentArabic, etSector, etSectorArabic,etNationality,
            etNationalityArabic, etDateOfBirth, etAddress, etPosition, etPositionArabic,
            etHighestWin, etHighestDefeat, etTournamentParticipation;
    RadioButton rbMale, rbFemale;
    Spinner sUserType, sPlayingPosition, sShirtSizes, sLegDexterity, sNationality,sArea,sBlock;
    AutoCompleteTextView etArea;
    ProgressDialog mDialog;
    SharedPreferencesClass setting;
    /**
     * Snapshot of form values written by prepareRegistration and the prepare* methods, and read
     * later by the request's getParams, so a retry sends the same values.
     */
    String password, email, firstName, firstNameAr, lastName, lastNameAr,
            cpr, nationality, nationalityAr, dateOfBirth, gender,
            mobile, address, area, highestWin, highestDefeat, shirtSize, userName,
            tournamentParticipation, playingPosition, legDexterity,
            sector, sectorAr, department, departmentAr, position, positionAr, orgName, orgNameAr;
    int userId;
    /**
     * Parallel to the area list shown in sArea, so a spinner position indexes the matching area
     * id.
     */
    int[] areaIds;

    /**
     * API token from the register response, stored through setting.seLogin before sendToken reads
     * it back.
     */
    String token;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        setting=new SharedPreferencesClass(getActivity());

        sUserType = (Spinner) view.findViewById(R.id.sUserType);
        sPlayingPosition = (Spinner) view.findViewById(R.id.sPlayingPosition);
        sShirtSizes = (Spinner) view.findViewById(R.id.sShirtSizes);
        sLegDexterity = (Spinner) view.findViewById(R.id.sLegDexterity);
        sNationality = (Spinner) view.findViewById(R.id.sNationality);


        lyIndCorpEduc = view.findViewById(R.id.lyIndCorpEduc);
        lyIndividual = view.findViewById(R.id.lyIndividual);
        lyCorpEduc = view.findViewById(R.id.lyCorpEduc);
        lyCoach = view.findViewById(R.id.lyCoach);

        mDialog = new ProgressDialog(getActivity());
        etUsername = (EditText) view.findViewById(R.id.etUsername);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etFirstNameArabic = (EditText) view.findViewById(R.id.etFirstNameArabic);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etLastNameArabic = (EditText) view.findViewById(R.id.etLastNameArabic);

        etNationality = (EditText) view.findViewById(R.id.etNationality);
        etNationalityArabic = (EditText) view.findViewById(R.id.etNationalityArabic);
        etDateOfBirth = (EditText) view.findViewById(R.id.etDateOfBirth);
        etMobile = (EditText) view.findViewById(R.id.etMobile);

        etCpr = (EditText) view.findViewById(R.id.etCpr);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        etArea = (AutoCompleteTextView) view.findViewById(R.id.etArea);

        sArea = (Spinner) view.findViewById(R.id.sArea);
        sBlock = (Spinner) view.findViewById(R.id.sBlocks);
        // Declared final and left open because the area listener below queries blocks each time
        // the area changes.
        final DataBaseHelper db = new DataBaseHelper(getActivity());
        db.openDataBase();
        // Both db.getAreas() and db.getAreaIds() are expected in the same order, since position i
        // in the spinner is looked up as areaIds[i].
        sArea.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,db.getAreas()));
        areaIds=db.getAreaIds();
        // The autocomplete suggestions only help typing; corporate and educational sign-ups send
        // whatever text is in etArea.
        etArea.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,db.getDropDownText()));
        sArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // For example, picking the third area (position 2) loads blocks for areaIds[2]; a new
            // adapter is set each time, so the earlier block choice is dropped.
            sBlock.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,db.getBlocksByAreaId(areaIds[position])));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etSector = (EditText) view.findViewById(R.id.etSector);
        etSectorArabic = (EditText) view.findViewById(R.id.etSectorArabic);
        etDepartment = (EditText) view.findViewById(R.id.etDepartment);
        etDepartmentArabic = (EditText) view.findViewById(R.id.etDepartmentArabic);

        etPosition= (EditText) view.findViewById(R.id.etPosition);
        etPositionArabic= (EditText) view.findViewById(R.id.etPositionArabic);
        etOrgName= (EditText) view.findViewById(R.id.etOrgName);
        etOrgNameArabic= (EditText) view.findViewById(R.id.etOrgNameArabic);

        etHighestWin = (EditText) view.findViewById(R.id.etHighestWin);
        etHighestDefeat = (EditText) view.findViewById(R.id.etHighestDefeat);
        etTournamentParticipation = (EditText) view.findViewById(R.id.etTournamentParticipation);

        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);

        ivDate=view.findViewById(R.id.ivDate);

        // The calendar icon, not the date field, opens the picker that fills etDateOfBirth.
        ivDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPickDateDialog();
            }
        });
        bSignUp = view.findViewById(R.id.lloSignUp);
        // All validation and the network call start from this tap.
        bSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareRegistration();
            }
        });

        // The order of user_types sets the meaning of positions 0 to 3 used in
        // prepareRegistration, getParams and onItemSelected: individual, corporate, educational,
        // coach.
        sUserType.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,getResources().getStringArray(R.array.user_types)));
        sPlayingPosition.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,getResources().getStringArray(R.array.playing_positions)));
        sShirtSizes.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,getResources().getStringArray(R.array.shirt_sizes)));
        sLegDexterity.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,getResources().getStringArray(R.array.leg_Dexterity)));

        sNationality.setAdapter(new SpinnerAdapter(getActivity(),R.layout.spinner_view,getResources().getStringArray(R.array.nationalities)));
        // Registering the fragment as listener makes user-type changes swap the visible layout
        // groups.
        sUserType.setOnItemSelectedListener(this);

        // Runs on every view creation, so the open or closed state is refreshed each time the
        // screen is shown.
        checkRegistrationAvailable();

        ViewGroup root= (ViewGroup) view.findViewById(R.id.main);
        // The regular font is applied to every view under the root with id main.
        MyMethods.setFont(root,MyMethods.getRegularFont(getActivity()));

        return view;
    }

    private void checkRegistrationAvailable() {
        // POST with no JSON body; success goes to handleRegistrationAvailableResult, and a network
        // error shows a dialog whose button reissues this same check.
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, APIs.GetCashMessage, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleRegistrationAvailableResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkRegistrationAvailable();
                    }
                });
            }
        });
        AppController.getInstance().addToRequestQueue(req, "checkRegistrationAvailable");

    }

    /**
     * Expects flag and data.open in the response; when flag is false nothing changes, and a
     * malformed response is only logged.
     */
    private void handleRegistrationAvailableResult(JSONObject response) {
        Log.i("response", response.toString());
        try {
            if (response.getBoolean("flag")) {
                if (!response.getJSONObject("data").getBoolean("open")) {
                    // Closed state is saved in preferences and the no-result message is shown,
                    // while the form stays on screen.
                    setting.closeRegistration();
                    view.findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);

                } else {
                    // Open state is saved and the message hidden, so a later open response undoes
                    // an earlier closed one.
                    setting.setRegisterOpen();
                    view.findViewById(R.id.tvNoResult).setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void autoFillField() {
        etUsername.setText("TestUser");
        etEmail.setText("user@mail.example");
        etPassword.setText("123456");

        etFirstName.setText("Sample");
        etFirstNameArabic.setText("اسم");
        etLastName.setText("Person");
        etLastNameArabic.setText("تجربة");
        etNationality.setText("Bahrani");
        etNationalityArabic.setText("بحريني");
        etDateOfBirth.setText("2015-08-20");
        rbMale.setChecked(true);
        etMobile.setText("30000000");

        etArea.setText("Manama");
        etAddress.setText("Home 1 Road 1 Block 1");
        etCpr.setText("000000000");
        etSector.setText("sector test");
        etSectorArabic.setText("قطاع");
        etDepartment.setText("department test");
        etDepartmentArabic.setText("قسم");
        etPosition.setText("position test");
        etPositionArabic.setText("موقع العمل");
        etOrgName.setText("organization test");
        etOrgNameArabic.setText("المنظة");

        etHighestWin.setText("3:0");
        etHighestDefeat.setText("5:1");
        etTournamentParticipation.setText("Fifa");
    }

    /**
     * Validation runs in two stages: fields common to every type here, then the type-specific
     * fields in the chosen prepare method, which calls register only if its own checks pass.
     */
    private void prepareRegistration() {
        userName = etUsername.getText().toString();
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();

        firstName = etFirstName.getText().toString();
        firstNameAr = etFirstNameArabic.getText().toString();
        lastName = etLastName.getText().toString();
        lastNameAr = etLastNameArabic.getText().toString();
        // The English nationality comes from the nationality spinner, while the Arabic one comes
        // from the Arabic text field.
        nationality = (String) sNationality.getItemAtPosition(sNationality.getSelectedItemPosition());
        nationalityAr = etNationalityArabic.getText().toString();
        dateOfBirth = etDateOfBirth.getText().toString();
        mobile = etMobile.getText().toString();
        // Any state other than male checked, including neither button checked, is sent as "1".
        gender = (rbMale.isChecked()) ? "0" : "1";
        // Only these common fields are required; the Arabic names and nationalityAr may be empty.
        if (!userName.isEmpty() && !email.isEmpty() && !password.isEmpty() && !firstName.isEmpty()
                && !lastName.isEmpty() && !nationality.isEmpty() &&
                !dateOfBirth.isEmpty() && !mobile.isEmpty()) {
            // Positions 1 and 2 share one preparer, which picks the endpoint itself; a position
            // outside 0 to 3 does nothing.
            switch (sUserType.getSelectedItemPosition()) {
                case 0:
                    prepareIndividualRegistration();
                    break;
                case 1:
                case 2:
                    prepareEducationalCorporateRegistration();
                    break;
                case 3:
                    prepareCoach();
                    break;
            }
        } else {
            MyMethods.showSnackMessage(getActivity(), this.view, getString(R.string.message_fillAllTheField));
        }
    }

    private void prepareIndividualRegistration() {
        cpr = etCpr.getText().toString();
        // Playing position sends the display text, while shirt size and leg dexterity send entries
        // from the *_values arrays at the same index, so each values array must stay in step with
        // its display array.
        playingPosition = getResources().getStringArray(R.array.playing_positions)[sPlayingPosition.getSelectedItemPosition()];
        shirtSize = getResources().getStringArray(R.array.shirt_sizes_values)[sShirtSizes.getSelectedItemPosition()];
        legDexterity = getResources().getStringArray(R.array.leg_Dexterity_values)[sLegDexterity.getSelectedItemPosition()];

        // For individuals the area sent is the selected block's text, taken from the block
        // spinner's current adapter.
        area=(String) sBlock.getAdapter().getItem(sBlock.getSelectedItemPosition());

        if (!cpr.isEmpty()&& !playingPosition.isEmpty() && !shirtSize.isEmpty()
                && !legDexterity.isEmpty() && !area.isEmpty()) {
            register(APIs.RegisterIndividual);
        } else {
            MyMethods.showSnackMessage(getActivity(), this.view, getString(R.string.message_fillAllTheField));
        }
    }

    private void prepareEducationalCorporateRegistration() {
        // Corporate and educational users give the area as free text instead of the area and block
        // spinners.
        area = etArea.getText().toString();

        sector = etSector.getText().toString();
        sectorAr = etSectorArabic.getText().toString();
        department = etDepartment.getText().toString();
        departmentAr = etDepartmentArabic.getText().toString();
        position = etPosition.getText().toString();
        positionAr = etPositionArabic.getText().toString();
        orgName = etOrgName.getText().toString();
        orgNameAr = etOrgNameArabic.getText().toString();

        if (!area.isEmpty() && !sector.isEmpty() &&
                !sectorAr.isEmpty() && !department.isEmpty() &&
                !departmentAr.isEmpty() &&
                !position.isEmpty() && !positionAr.isEmpty() &&
                !orgName.isEmpty() && !orgNameAr.isEmpty()) {
            int userTypePos = sUserType.getSelectedItemPosition();
            // Position 1 uses the corporate endpoint, and any other position reaching here (only
            // 2) uses the educational one.
            String url = (userTypePos == 1) ? APIs.RegisterCorporate : APIs.RegisterEducational;
            register(url);
        } else {
            MyMethods.showSnackMessage(getActivity(), this.view, getString(R.string.message_fillAllTheField));
        }
    }

    private void prepareCoach() {
        highestWin = etHighestWin.getText().toString();
        highestDefeat = etHighestDefeat.getText().toString();
        tournamentParticipation = etTournamentParticipation.getText().toString();
        if (!highestWin.isEmpty() && !highestDefeat.isEmpty() &&
                !tournamentParticipation.isEmpty()) {
            register(APIs.RegisterCoach);
        } else {
            // Unlike the other checks, a missing coach field is reported in a dialog rather than a
            // snackbar.
            MyMethods.showGeneralDialogMessage(getActivity(), getString(R.string.message_fillAllTheField), null);
        }
    }

    private void register(final String url) {
        // The progress dialog stays up through a successful register and the following sendToken,
        // and is dismissed on a network error, on a failed flag, or when sendToken answers.
        mDialog.setMessage(getString(R.string.loading_progress));
        mDialog.show();
        CustomJSONObject req = new CustomJSONObject(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleRegisterResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Log.i("Error", String.valueOf(error.getMessage()));
                MyMethods.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry posts to the same endpoint, with getParams building the payload
                        // again from the stored fields.
                        register(url);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    int userTypePos = sUserType.getSelectedItemPosition();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", userName);
                    jsonObject.put("email", email);
                    jsonObject.put("password", password);
                    jsonObject.put("first_name", firstName);
                    jsonObject.put("first_name_ar", firstNameAr);
                    jsonObject.put("last_name", lastName);
                    jsonObject.put("last_name_ar", lastNameAr);
                    jsonObject.put("nationality", nationality);
                    jsonObject.put("nationality_ar", nationalityAr);
                    jsonObject.put("dob", dateOfBirth);
                    jsonObject.put("mobile", mobile);

                    jsonObject.put("gender", gender);

                    // The key groups mirror the visible layouts: cpr and player details for 0,
                    // area for 0 to 2, organisation details for 1 and 2, and coach records for 3.
                    if (userTypePos == 0) {

                        jsonObject.put("cpr", cpr);
                        jsonObject.put("playing_pos", playingPosition);
                        jsonObject.put("shirt_size", shirtSize);
                        jsonObject.put("leg_dexterity", legDexterity);
                    }
                    if (userTypePos == 0 || userTypePos == 1 || userTypePos == 2) {
                        jsonObject.put("area", area);

                    }

                    if (userTypePos == 1 || userTypePos == 2) {
                        jsonObject.put("department", department);
                        jsonObject.put("department_ar", departmentAr);
                        jsonObject.put("position", position);
                        jsonObject.put("position_ar", positionAr);
                        jsonObject.put("org_name", orgName);
                        jsonObject.put("org_name_ar", orgNameAr);
                        jsonObject.put("sector", sector);
                        jsonObject.put("sector_ar", sectorAr);
                    }
                    if (userTypePos == 3) {
                        jsonObject.put("highest_win", highestWin);
                        jsonObject.put("highest_defeat", highestDefeat);
                        jsonObject.put("tournament_participation", tournamentParticipation);
                    }

                    // the whole registration payload is sent encrypted in a single field
                    String packed=AESUtil.encrypt(jsonObject.toString());

                    // The server gets a single form field; if JSON building or encryption throws,
                    // the trace is printed and the map is returned without it.
                    params.put("packed", packed);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }  catch (IllegalBlockSizeException e) {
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
        AppController.getInstance().addToRequestQueue(req, "Register");
    }

    /**
     * On success, reads userID and token from data and keeps the progress dialog showing while the
     * Firebase token is sent; otherwise it closes the dialog and shows the server's info text.
     */
    private void handleRegisterResult(JSONObject response) {
        try {
            if (response.getBoolean("flag")) {
                JSONObject dataObject=response.getJSONObject("data");
                userId=dataObject.getInt("userID");
                token=dataObject.getString("token");
                // The user type saved is the user_types_values entry at the spinner position, so
                // that array must follow the same order as user_types. The login has to be stored
                // first, because sendToken reads the API token back from preferences.
                setting.seLogin(userId,userName,getResources().getStringArray(R.array.user_types_values)[sUserType.getSelectedItemPosition()]
                ,token);
                sendToken();

            }else {
                mDialog.dismiss();
               MyMethods.showGeneralDialogMessage(getActivity(),response.getString("info"),null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the device's Firebase token to the newly created account; like the other requests, a
     * network error offers a retry that calls this method again.
     */
    private void sendToken() {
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
                    public void onClick(DialogInterface dialog, int which) {
                        sendToken();
                    }
                });
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> params=new HashMap<>();
                // Both values are read when the body is built, so a retry picks up the current
                // Firebase token and stored API token.
                params.put("firebaseToken", FirebaseInstanceId.getInstance().getToken());
                params.put("apiToken",setting.getAccessToken());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "SendToken");
    }
    private void handleSendTokenResult(JSONObject response) {
        try {
            // Success opens the team screen through the host, which must be a MainActivity for the
            // cast to work.
            if (response.getBoolean("flag")){
                ((MainActivity)getActivity()).replaceFragment(new TeamFragment(),getString(R.string.sm_team),true);

            }else {
                // A failed token registration logs out, clearing the login stored in
                // handleRegisterResult, so the user must register or sign in again.
                setting.logout();
                MyMethods.showGeneralDialogMessage(getActivity(),response.getString("info"),null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void openPickDateDialog(){
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                String mYear = String.valueOf(year);
                // The picker's month is zero-based, so one is added; parts are not zero-padded, so
                // year 2015, month index 7, day 5 gives "2015-8-5".
                String mMonth = String.valueOf(monthOfYear + 1);
                String mDay = String.valueOf(dayOfMonth);

                String date=mYear+"-"+mMonth+"-"+mDay;

                    etDateOfBirth.setText(date);

            }
        }, year, month, day);

        datePickerDialog.show();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the user-type spinner is handled; any other spinner sent here is ignored.
        switch (parent.getId()) {
            case R.id.sUserType:
                // Hiding all groups first ensures only the new type's groups stay visible after a
                // change.
                hideAllUserTypesViews();
                switch (position) {
                    case 0:
                        lyIndividual.setVisibility(View.VISIBLE);
                        lyIndCorpEduc.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                        lyIndCorpEduc.setVisibility(View.VISIBLE);
                        lyCorpEduc.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        lyIndCorpEduc.setVisibility(View.VISIBLE);
                        lyCorpEduc.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        lyCoach.setVisibility(View.VISIBLE);
                        break;
                }
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sets every user-type group to GONE so they take no space until onItemSelected shows the
     * right ones.
     */
    private void hideAllUserTypesViews() {
        lyIndividual.setVisibility(View.GONE);
        lyIndCorpEduc.setVisibility(View.GONE);
        lyCorpEduc.setVisibility(View.GONE);
        lyCoach.setVisibility(View.GONE);
    }

}
