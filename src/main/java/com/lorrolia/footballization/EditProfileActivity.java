/*
 * Lets a user edit the profile fields for their account kind, optionally replace the picture, and
 * then post everything as one multipart request, reporting the server's answer. onCreate reads the
 * user kind and the current values from the launching intent, shows one of three field groups and
 * fills it. The matching prepare method copies the widgets into the activity's string fields and
 * starts the upload task only when the required fields are non-empty. Picking a picture runs from
 * the storage permission request through a gallery-or-camera chooser into onActivityResult, which
 * sets imageUri; the upload task reads imageUri and the string fields from the outer activity.
 * While the request runs, a second thread animates a progress dialog toward the reported progress,
 * and the result is handled only after that animation reaches 100.
 */
package com.lorrolia.footballization;

import adapters.SpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import constant.APIs;
import constant.Tokens;
import constant.UserTypes;

import daltalix.AddProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.AndroidMultiPartEntity;
import utilities.MyMethods;
import utilities.SharedPreferencesClass;

/**
 * Its fields are the state shared between onCreate, the permission and activity-result callbacks,
 * and the inner upload task running on a background thread.
 */
public class EditProfileActivity extends AppCompatActivity{

    View lloMainButton,appBar,ivLogo;
    ImageView ivLeftButton,ivImage;
    View view,lyIndividual,bEditProfile,lyCorpEduc,lyCoach,bPic;
    TextView tvTitle;
    /**
     * Falls back to a space when the intent has no such extra; the same value picks the visible
     * field group, the prepare method and the parts added to the upload.
     */
    char userType;
    /**
     * Only the widgets of the group matching userType are looked up, and the rest stay null, so
     * code touching them must run only for that type.
     */
    EditText etFavoriteTeam, etAddress,etHighestWin,etHighestDefeat,etTournamentParticipation,
             etSector,etSectorArabic,etDepartment,etDepartmentArabic,etPosition,etPositionArabic,
             etOrgName,etOrgNameArabic;
    Spinner sPlayingPosition, sShirtSizes, sLegDexterity;
    /**
     * Filled by the prepare methods on the UI thread just before the task starts, then read by
     * uploadProfile on the background thread.
     */
    String favoriteTeam, address,legDexterity,playingPosition,shirtSize,tournamentParticipation,highestWin,highestDefeat,
           sector,sectorAr,department,departmentAr,position,positionAr,orgName,orgNameAr;

    //pick image variable
    Uri imageUri, cameraUri;
    /**
     * Request code for the storage permission; onRequestPermissionsResult acts only on this code.
     */
    private int TAKE_PIC=0;
    /**
     * Request codes passed to startActivityForResult, which onActivityResult uses to tell a
     * gallery pick from a camera shot.
     */
    int Gallery_Request=2,Camera_Request=3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        //initialize view
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        appBar = findViewById(R.id.appBar);
        ivLogo =  findViewById(R.id.ivLogo);
        ivLeftButton= (ImageView) findViewById(R.id.ivLeftButton);
        // The content root serves as the snackbar anchor, the lookup root for the coach fields and
        // the root for the font pass.
        view= findViewById(android.R.id.content);
        lyIndividual = findViewById(R.id.lyIndividual);
        bEditProfile = findViewById(R.id.bEditProfile);
        ivImage =(ImageView)findViewById(R.id.ivImageUser);
        lyCorpEduc = findViewById(R.id.lyCorpEduc);
        lyCoach =findViewById(R.id.lyCoach);
        bPic= findViewById(R.id.bPic);
        //get extra info
        userType=getIntent().getCharExtra("userType",' ');

        //hide the sub button
        findViewById(R.id.flSubButton).setVisibility(View.GONE);
        //get extra from intent
        Intent i = getIntent();
        // Shows the current picture from the URL extra; a newly picked image replaces it only on
        // screen until the upload sends it.
        Picasso.with(this).load(i.getStringExtra("image")).into(ivImage);

        //design the activity depend on user type
        switch (userType){
            // The spinners are filled from the display arrays, and each preselection matches the
            // intent text against that same display array.
            case UserTypes.Individual:

                lyIndividual.setVisibility(View.VISIBLE);
                etAddress= (EditText)findViewById(R.id.etAddress);
                etFavoriteTeam = (EditText)findViewById(R.id.etFavoriteTeam);
                sPlayingPosition = (Spinner)findViewById(R.id.sPlayingPosition);
                sShirtSizes = (Spinner)findViewById(R.id.sShirtSizes);
                sLegDexterity =(Spinner)findViewById(R.id.sLegDexterity);

                sPlayingPosition.setAdapter(new SpinnerAdapter(this, R.layout.spinner_view,getResources().getStringArray(R.array.playing_positions)));
                sShirtSizes.setAdapter(new SpinnerAdapter(this,R.layout.spinner_view,getResources().getStringArray(R.array.shirt_sizes)));
                sLegDexterity.setAdapter(new SpinnerAdapter(this,R.layout.spinner_view,getResources().getStringArray(R.array.leg_Dexterity)));

                etAddress.setText(i.getStringExtra("address"));
                etFavoriteTeam.setText(i.getStringExtra("favTeam"));
                sPlayingPosition.setSelection(getSpinnerPosition(getResources().getStringArray(R.array.playing_positions),i.getStringExtra("playingPos")));
                sShirtSizes.setSelection(getSpinnerPosition(getResources().getStringArray(R.array.shirt_sizes),i.getStringExtra("shirtSize")));
                sLegDexterity.setSelection(getSpinnerPosition(getResources().getStringArray(R.array.leg_Dexterity),i.getStringExtra("legDexterity")));

                break;
            // Corporate and educational users share one field group here and one endpoint in
            // prepareCorpEducEditProfile.
            case UserTypes.Corporate:
            case UserTypes.Educational:
                lyCorpEduc.setVisibility(View.VISIBLE);
                etSector=(EditText)findViewById(R.id.etSector);
                etSectorArabic=(EditText)findViewById(R.id.etSectorArabic);
                etDepartment=(EditText)findViewById(R.id.etDepartment);
                etDepartmentArabic=(EditText)findViewById(R.id.etDepartmentArabic);
                etPosition=(EditText)findViewById(R.id.etPosition);
                etPositionArabic=(EditText)findViewById(R.id.etPositionArabic);
                etOrgName=(EditText)findViewById(R.id.etOrgName);
                etOrgNameArabic=(EditText)findViewById(R.id.etOrgNameArabic);
                
                etSector.setText(i.getStringExtra("sector"));
                etSectorArabic.setText(i.getStringExtra("sectorAr"));
                etDepartment.setText(i.getStringExtra("department"));
                etDepartmentArabic.setText(i.getStringExtra("departmentAr"));
                etPosition.setText(i.getStringExtra("position"));
                etPositionArabic.setText(i.getStringExtra("positionAr"));
                etOrgName.setText(i.getStringExtra("orgName"));
                etOrgNameArabic.setText(i.getStringExtra("orgNameAr"));
                break;


            case UserTypes.Coach:
                lyCoach.setVisibility(View.VISIBLE);
                etHighestWin = (EditText) view.findViewById(R.id.etHighestWin);
                etHighestDefeat = (EditText) view.findViewById(R.id.etHighestDefeat);
                etTournamentParticipation = (EditText) view.findViewById(R.id.etTournamentParticipation);

                etHighestWin.setText(i.getStringExtra("highestWin"));
                etHighestDefeat.setText(i.getStringExtra("highestDefeat"));
                etTournamentParticipation.setText(i.getStringExtra("tournamentPart"));
                break;
        }


        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.edit_profile);
        ivLogo.setVisibility(View.GONE);

        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.header));
        ivLeftButton.setImageResource(R.drawable.ic_back);


        //listener of back button
        lloMainButton = findViewById(R.id.lloMainButton);
        lloMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        //listener of pick image button
        bPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After an earlier denial, a rationale dialog comes first and its button issues
                // the request; otherwise the request goes out at once. Either way the answer
                // reaches onRequestPermissionsResult with TAKE_PIC.
                if (ActivityCompat.shouldShowRequestPermissionRationale(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //rational dialog or show any message to user
                    MyMethods.rationalDialog(EditProfileActivity.this, R.string.dialog_message_permStorage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, TAKE_PIC);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, TAKE_PIC);
                }
            }
        });

        // Dispatches on the same userType as onCreate, so each prepare method reads only widgets
        // that were looked up for that type.
        bEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (userType){
                    case UserTypes.Individual:
                        prepareIndividualEditProfile();
                        break;

                    case UserTypes.Corporate:
                    case UserTypes.Educational:
                        prepareCorpEducEditProfile();
                        break;

                    case UserTypes.Coach:
                        prepareCoach();
                        break;
                }

            }
        });

        // Runs after every view is set up, so the regular font reaches all text under R.id.main.
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers no results
        if (requestCode == TAKE_PIC && grantResults.length > 0) {

            // A grant opens the chooser. A denial with no rationale left means the system will not
            // prompt again, so the settings dialog from MyMethods is shown; a denial that still
            // allows a rationale does nothing here.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageDialog();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    MyMethods.rationalDialogAppSetting(this, R.string.dialog_message_permStorage);

            }
        }
    }

    private void pickImageDialog(){

        // Gallery is the positive button and camera the neutral one; there is no negative button,
        // so dismissing the dialog leaves imageUri unchanged.
        AlertDialog.Builder dialog =new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.dialog_title_imagePicker));
        dialog.setMessage(getString(R.string.dialog_message_imagePicker));

        dialog.setPositiveButton(getString(R.string.dialog_button_gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, Gallery_Request);
            }
        });

        dialog.setNeutralButton(getString(R.string.dialog_button_camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // setImageUri creates the target and records it in cameraUri before the camera
                // starts, so the file path is known when the result returns.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                startActivityForResult(cameraIntent, Camera_Request);
            }
        });

        dialog.show();
    }

    /**
     * Builds a file URI under DCIM on external storage whose name is image followed by the
     * millisecond clock, so each shot gets a new name.
     */
    private Uri setImageUri()
    {
        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory()+ "/DCIM/", "image" + new Date().getTime() + ".png");
        // The camera returns no data when EXTRA_OUTPUT is set, so the target is kept in this field
        // until onActivityResult hands a taken picture on to imageUri for the upload.
        cameraUri = Uri.fromFile(file);
        return cameraUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot leaves imageUri as it was, so an image chosen earlier stays
        // selected.
        if (resultCode == Activity.RESULT_OK)
        {

            if (requestCode == Gallery_Request || requestCode ==Camera_Request) {

                // Let's read picked image path using content resolver
                if (requestCode == Gallery_Request) {
                    // The gallery returns a content URI, but decoding and upload use
                    // imageUri.getPath() as a file path, so it is turned into a path URI first.
                    imageUri = getImageUriFromGallery(data.getData());
                }
                else if(requestCode == Camera_Request)
                {
                    imageUri = cameraUri;
                }
                else
                {
                    imageUri = null;
                }

                //put the image to imageView
                if (imageUri != null) {
                    // decode the image file
                    Bitmap imageBitmap = MyMethods.decodeFile(new File(imageUri.getPath()));
                    //cheak if need to rotate
                    int rotationNeed = MyMethods.getImageFileOrientation(imageUri.getPath());
                    if (rotationNeed != 0)
                        imageBitmap = MyMethods.rotateBitmap(imageBitmap, rotationNeed);

                    // Only a preview; getCompressImageFile decodes the file again from imageUri
                    // when uploading.
                    ivImage.setImageBitmap(imageBitmap);
                }

            }
        }
    }

    /**
     * Queries the content resolver for the DATA column of the picked row and parses that path
     * string. A string without a scheme keeps its whole text as the path: "/storage/x.jpg" gives
     * getPath() "/storage/x.jpg".
     */
    private Uri getImageUriFromGallery(Uri uri)
    {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        Uri picked = Uri.parse(cursor.getString(columnIndex));
        cursor.close();
        return picked;
    }

    /**
     * Linear search returning the first index whose text equals userData. With array {"A","B"} and
     * "B" it returns 1; with no match it returns -1.
     */
    private int getSpinnerPosition(String[] stringList, String userData)
    {

        for (int i=0;i<stringList.length;i++)
            if (stringList[i].contentEquals(userData))
                return i;
        return -1;
    }

    private void prepareIndividualEditProfile(){
        favoriteTeam = etFavoriteTeam.getText().toString();
        // The playing position is read from the display array, but shirt size and leg dexterity
        // come from the parallel _values arrays at the same index, so each values array must keep
        // the order and length of its display array.
        playingPosition = getResources().getStringArray(R.array.playing_positions)[sPlayingPosition.getSelectedItemPosition()];
        shirtSize =getResources().getStringArray(R.array.shirt_sizes_values)[sShirtSizes.getSelectedItemPosition()];
        legDexterity =getResources().getStringArray(R.array.leg_Dexterity_values)[sLegDexterity.getSelectedItemPosition()];
        // Checks the chosen array entries, so selecting an entry whose text is empty blocks the
        // upload; the favourite team is not required.
        if ((!playingPosition.isEmpty()) && (!shirtSize.isEmpty()) && (!legDexterity.isEmpty()))
            new EditProfile(APIs.EditIndividualProfile).execute();
        else
            MyMethods.showSnackMessage(EditProfileActivity.this,view, getString(R.string.message_fillAllTheField));
    }

    private void prepareCorpEducEditProfile(){

        sector=etSector.getText().toString();
        sectorAr=etSectorArabic.getText().toString();
        department=etDepartment.getText().toString();
        departmentAr=etDepartmentArabic.getText().toString();
        position=etPosition.getText().toString();
        positionAr=etPositionArabic.getText().toString();
        orgName=etOrgName.getText().toString();
        orgNameAr=etOrgNameArabic.getText().toString();


        // All eight organization fields, each language included, must be non-empty before the
        // request starts.
        if ((!sector.isEmpty()) && (!sectorAr.isEmpty()) && (!department.isEmpty())
                && (!departmentAr.isEmpty()) && (!position.isEmpty()) && (!positionAr.isEmpty())
                && (!orgName.isEmpty()) && (!orgNameAr.isEmpty())){

            new EditProfile(APIs.EditOrganizationProfile).execute();
        }
        else
            MyMethods.showSnackMessage(EditProfileActivity.this,view,getString(R.string.message_fillAllTheField));

    }

    private void prepareCoach(){
        highestWin = etHighestWin.getText().toString();
        highestDefeat = etHighestDefeat.getText().toString();
        tournamentParticipation = etTournamentParticipation.getText().toString();
        if ((!highestWin.isEmpty()) && (!highestDefeat.isEmpty()) && (!tournamentParticipation.isEmpty()))
            new EditProfile(APIs.EditCoachProfile).execute();
        else
            MyMethods.showSnackMessage(EditProfileActivity.this,view, getString(R.string.message_fillAllTheField));
    }

    /**
     * An AsyncTask instance runs once, so every attempt, the retry in executeResult included,
     * builds a new instance with the endpoint URL.
     */
    private class EditProfile extends AsyncTask<Void, Integer, String> {

        String url;
        /**
         * actualProgress is the real percentage sent so far; currentProgress is the percentage
         * shown, advanced one step at a time by manageUploadProgress.
         */
        int actualProgress = 0,currentProgress=0;
        /**
         * Set only after all parts are added, just before the request runs; the progress listener
         * divides by it.
         */
        long  totalSize = 0;
        double progressGap,sleepTime;
        /**
         * Set by the animation thread once the bar has passed 100; the waiter thread in
         * onPostExecute polls it.
         */
        boolean isUploadFinished = false;
        AddProgressDialog addProgressDialog = new AddProgressDialog();

        public EditProfile(String url) {
            // Cannot be cancelled, so the dialog stays up until the UI step after the wait
            // dismisses it.
            addProgressDialog.setCancelable(false);
            this.url = url;
        }

        @Override
        protected void onPreExecute() {

            // show the progress dialog and start updating it
            super.onPreExecute();
            isUploadFinished = false;
            addProgressDialog.show(getSupportFragmentManager(),"ProgressAddActivity");
            // The animation thread starts before doInBackground, so the bar begins at 0 while the
            // request is still being built.
            manageUploadProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // store the real upload progress
            actualProgress = progress[0];
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadProfile();
        }

        private String uploadProfile() {
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
            HttpPost httppost = new HttpPost(url);


            try {
                // The listener turns bytes written into a percentage; with no image picked,
                // actualProgress is set to 100 at once, so the bar runs to the end without waiting
                // for byte counts.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(HttpMultipartMode.STRICT,null,
                        Charset.forName("utf-8"), new AndroidMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // Example: 500 of 2000 bytes gives 0.25 * 100 = 25, delivered to
                        // onProgressUpdate on the UI thread.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                // Adding file data to http body
                if (imageUri != null)
                    entity.addPart("image", new FileBody(getCompressImageFile()));
                else
                    actualProgress = 100;

                Charset chars = Charset.forName("UTF-8");
                //add main values
                entity.addPart("token", new StringBody(new SharedPreferencesClass(EditProfileActivity.this).getAccessToken()));
                // Both credentials are added for every user type, ahead of the type-specific
                // parts.
                entity.addPart("upload_token", new StringBody(Tokens.UPLOAD_TOKEN));

                //add extra values
                if (userType == UserTypes.Individual) {

                    // An empty favourite team is sent as a single space, so the part never has
                    // empty text.
                    entity.addPart("fav_team", new StringBody(favoriteTeam.isEmpty() ? " " : favoriteTeam, chars));
                    entity.addPart("playing_pos", new StringBody(playingPosition, chars));
                    entity.addPart("leg_dexterity", new StringBody(legDexterity, chars));
                    entity.addPart("shirt_size", new StringBody(shirtSize, chars));
                }
                else if (userType == UserTypes.Educational || userType == UserTypes.Corporate)
                {
                    entity.addPart("sector", new StringBody(sector, chars));
                    // Every typed field is sent as UTF-8, as StringBody's default is ASCII.
                    entity.addPart("sector_ar", new StringBody(sectorAr, chars));
                    entity.addPart("department", new StringBody(department, chars));
                    entity.addPart("department_ar", new StringBody(departmentAr, chars));
                    entity.addPart("position", new StringBody(position, chars));
                    entity.addPart("position_ar", new StringBody(positionAr, chars));
                    entity.addPart("org_name", new StringBody(orgName, chars));
                    entity.addPart("org_name_ar", new StringBody(orgNameAr, chars));
                }
                else if (userType == UserTypes.Coach)
                {

                    entity.addPart("highest_win", new StringBody(highestWin, chars));
                    entity.addPart("highest_defeat", new StringBody(highestDefeat, chars));
                    entity.addPart("tournament_participation", new StringBody(tournamentParticipation, chars));
                }

                // Taken after every part is added and before execute, because the progress
                // listener uses it as the denominator while the body is written.
                totalSize = entity.getContentLength();

                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    // This message is not JSON, so executeResult offers the network-error retry.
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // The exception text is not JSON either, so it reaches the same retry dialog as a
                // non-200 status.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }


            return responseString;

        }

        @Override
        protected void onPostExecute(final String result) {
            // The request has ended, even one that failed before the whole body was sent, so the
            // bar may run to 100 and release the wait below.
            actualProgress = 100;
            // Waits on a separate thread so onPostExecute returns at once; polling once a second
            // means the result is handled at most about a second after the bar finishes.
            Thread thread= new Thread()
            {
                @Override
                public void run(){
                    //wait to finish the progress first
                    while(!isUploadFinished)
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    //hide the progress dialog and process the result in ui mode
                    EditProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed before the result is handled, so a message
                            // dialog or finish() does not sit behind it.
                            addProgressDialog.dismiss();
                            executeResult(result);
                        }
                    });

                }
            };
            thread.start();

        }//end onPostExecute

        private void executeResult(String result)
        {

            try {
                Log.i("response", result);
                // A reply that is not JSON lands in the outer catch and offers a retry; JSON
                // without flag or info lands in the inner catch and is only logged.
                JSONObject response = new JSONObject(result);
                try {
                    // On success the server's info is toasted and the activity closes; otherwise
                    // the info appears in a dialog and the form stays open for changes.
                    if (response.getBoolean("flag")) {
                        Toast.makeText(EditProfileActivity.this, response.getString("info") , Toast.LENGTH_LONG).show();
                        finish();
                    } else
                        MyMethods.showGeneralDialogMessage(EditProfileActivity.this, response.getString("info"), null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MyMethods.showNetworkErrorDialog(EditProfileActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry reuses the values copied by the last prepare call and the
                        // current imageUri, without reading the widgets again.
                        new EditProfile(url).execute();
                    }
                });
            }

        }

        /**
         * Each loop posts a UI step that shows one more percent only when the real progress has
         * reached it, then sleeps for getSleepTime. After 100 is shown, currentProgress becomes
         * 101 and the loop ends, resetting actualProgress and raising the finished flag.
         */
        private void manageUploadProgress()
        {
            //add update on the progress bar
            Thread thUpdateProgress = new Thread()
            {
                @Override
                public void run() {

                    // The condition is read on this thread while the increments happen in the
                    // posted UI steps, so a few extra steps may be posted near the end; each does
                    // nothing once the shown value passes the real one.
                    while (currentProgress <= 100)
                    {
                        EditProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(actualProgress>=currentProgress)
                                    addProgressDialog.updateProgress(currentProgress++);

                            }
                        });

                        try {
                            Thread.sleep(getSleepTime());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //end loop and reset actualProgress
                    actualProgress=0;
                    isUploadFinished = true;
                }// end run

            };
            thUpdateProgress.start();
        }//end manageUploadProgress

        // sleep shorter the further the shown progress lags behind the real one, at least 10 ms
        private int getSleepTime(){

            // While the shown progress is still 0, progressGap keeps its previous value, so the very
            // first waits use the initial 0 and last 300 ms.
            if(currentProgress!= 0)
                progressGap=(actualProgress-currentProgress);

            // When progressGap is 0 the divisor becomes 1, which avoids division by zero and gives
            // the longest wait of 300 ms. For example, actual 21 and shown 20 gives 300/1 = 300 ms.
            // Actual 60 and shown 20 gives 300/40 = 7.5 ms, which is raised to 10 ms. A negative
            // gap also yields 10 ms.
            sleepTime = 300/((progressGap==0)?1:progressGap);
            return (int)((sleepTime<10)?10:sleepTime);
        }

    }//end class

    /**
     * Runs on the background thread inside uploadProfile. It decodes the picked file again,
     * applies its stored rotation and writes a PNG copy to the cache directory, returning null if
     * writing fails.
     */
    private File getCompressImageFile()
    {
        //----------------rotate bitmap-------------------------------------------
        //cheak if need to rotate
        Bitmap coverImage = MyMethods.decodeFile(new File(imageUri.getPath()));
        int rotationNeed = MyMethods.getImageFileOrientation(imageUri.getPath());
        if (rotationNeed != 0)
            coverImage = MyMethods.rotateBitmap(coverImage, rotationNeed);

        // The millisecond clock gives a fresh name for each upload inside the app's own cache
        // directory.
        File myFile = new File(getCacheDir(), System.currentTimeMillis() + ".PNG");
        try {

            myFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect for this format.
            coverImage.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(bitmapdata);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            myFile=null;
        }
        return myFile;
    }
}//end activity
