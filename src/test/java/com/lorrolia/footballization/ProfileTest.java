/*
 * Robolectric tests for the profile screens of each user type and the edit flow behind them. A
 * user is signed in with given fields on the test server, MainActivity shows ProfileFragment, and
 * a click on the edit button starts EditProfileActivity. The test builds that activity from the
 * captured intent, and its save writes back to server.users. The photo tests feed a gallery pick
 * through the Gallery content provider and walk the storage permission and rationale dialogs. They
 * also stop the server once so that a failed upload can be checked. Shared helpers open each
 * screen and wait for it, so the tests differ only in their fields and expectations.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import fragments.AboutFragment;
import fragments.ProfileFragment;
import fragments.RulesFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Harness {

    /**
     * Waits until ProfileFragment is shown and holds the last name Hasan, which each caller signs
     * in with, so the returned view has been filled from the server.
     */
    private static View openProfile(final MainActivity main) throws Exception {
        main.replaceFragment(new ProfileFragment(), "", false);
        until(() -> shown(main) instanceof ProfileFragment && hasText(shown(main).getView(), "Hasan"));
        return shown(main).getView();
    }

    /**
     * The edit screen is not launched for the test: the intent started from MainActivity is
     * captured, checked to target EditProfileActivity, and used to build that activity so that its
     * extras reach it.
     */
    private static EditProfileActivity openEdit(MainActivity main) throws Exception {
        main.findViewById(R.id.lloSubButton).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
    }

    /**
     * Counts open SQLite databases through the private static getActiveDatabases, reached by
     * reflection; invoke(null) works because the method is static.
     */
    @SuppressWarnings("unchecked")
    private static int openDatabases() throws Exception {
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        int open = 0;
        for (SQLiteDatabase database : (List<SQLiteDatabase>) active.invoke(null)) {
            open += database.isOpen() ? 1 : 0;
        }
        return open;
    }

    /**
     * Clicking save is expected to finish the edit screen; waiting on isFinishing keeps the server
     * checks that follow from racing the request.
     */
    private static void save(final EditProfileActivity edit) throws Exception {
        edit.findViewById(R.id.bEditProfile).performClick();
        until(edit::isFinishing);
    }

    @Test
    public void profileShowsEachUserTypeWithItsLinks() throws Exception {
        // The fields set here are what the profile view is checked against below, including the
        // codes for area, shirt size and leg that are shown in full words.
        signedIn("I", "first_name", "Ali", "last_name", "Hasan", "email", "ali@mail.example", "mobile", "36000001",
                "area", "203", "playing_pos", "Forward", "shirt_size", "L", "leg_dexterity", "B");
        MainActivity main = main();
        View profile = openProfile(main);
        assertEquals("Ali Hasan", text(profile, R.id.tvName));
        // The area code is shown with its name, so 203 becomes 203 - Muharraq; an unknown code
        // such as 999 falls back to the unknownArea string further down.
        assertEquals("203 - Muharraq", text(profile, R.id.tvArea));
        assertEquals("Forward", text(profile, R.id.tvPlayingPosition));
        assertEquals("Large", text(profile, R.id.tvShirtSize));
        assertEquals("Both", text(profile, R.id.tvLegDex));
        profile.findViewById(R.id.tvMobile).performClick();
        // Tapping the mobile and email rows must start tel: and mailto: intents built from those
        // fields.
        assertEquals(Uri.parse("tel:36000001"), shadowOf(main).getNextStartedActivity().getData());
        profile.findViewById(R.id.tvEmail).performClick();
        assertEquals(Uri.parse("mailto:ali@mail.example"), shadowOf(main).getNextStartedActivity().getData());
        // The edit screen learns the user type through the userType char extra.
        assertEquals('I', openEdit(main).getIntent().getCharExtra("userType", ' '));
        // Opening the profile twice more must not leave more databases open than before, so each
        // visit closes what it opens.
        int open = openDatabases();
        openProfile(main);
        openProfile(main);
        assertTrue(openDatabases() <= open);

        // User type C shows its sector and organization name, and the lyIndividual block is
        // hidden.
        signedIn("C", "last_name", "Hasan", "sector", "Banking", "org_name", "Gulf Bank", "area", "999");
        profile = openProfile(main());
        assertEquals("Banking", text(profile, R.id.tvSector));
        assertEquals("Gulf Bank", text(profile, R.id.tvOrganizationName));
        assertEquals("999 - " + main.getString(R.string.unknownArea), text(profile, R.id.tvArea));
        assertEquals(View.GONE, profile.findViewById(R.id.lyIndividual).getVisibility());

        // Type H shows the lyCoach block with its highest win and hides lyIndCorpEduc.
        signedIn("H", "last_name", "Hasan", "highest_win", "7:0", "tournament_participation", "Cup");
        profile = openProfile(main());
        assertEquals("7:0", text(profile, R.id.tvHighestWin));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lyCoach).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.lyIndCorpEduc).getVisibility());
    }

    @Test
    public void editProfileSavesEachUserType() throws Exception {
        int id = signedIn("I", "last_name", "Hasan", "playing_pos", "Defender", "shirt_size", "M", "leg_dexterity", "R");
        MainActivity main = main();
        openProfile(main);
        EditProfileActivity edit = openEdit(main);
        // Defender, stored for this user, is expected at spinner index 1.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.sPlayingPosition)).getSelectedItemPosition());
        type(edit.getWindow().getDecorView(), R.id.etFavoriteTeam, "نادي المحرق");
        ((Spinner) edit.findViewById(R.id.sShirtSizes)).setSelection(3);
        // The save must send the Arabic favorite team as typed and shirt-size index 3 as XL.
        save(edit);
        assertEquals("نادي المحرق", server.users.get(id).get("fav_team"));
        assertEquals("XL", server.users.get(id).get("shirt_size"));

        // Type E carries an Arabic twin for each text field; the edit screen must prefill the
        // Arabic ones and save edits to them.
        id = signedIn("E", "last_name", "Hasan", "sector", "Schools", "sector_ar", "مدارس", "department", "Sport",
                "department_ar", "رياضة", "position", "Teacher", "position_ar", "معلم", "org_name", "School", "org_name_ar", "مدرسة");
        main = main();
        openProfile(main);
        edit = openEdit(main);
        assertEquals("مدارس", text(edit.getWindow().getDecorView(), R.id.etSectorArabic));
        type(edit.getWindow().getDecorView(), R.id.etOrgNameArabic, "مدرسة الشباب");
        save(edit);
        assertEquals("مدرسة الشباب", server.users.get(id).get("org_name_ar"));

        id = signedIn("H", "last_name", "Hasan", "highest_win", "1:0", "highest_defeat", "0:1", "tournament_participation", "Cup");
        main = main();
        openProfile(main);
        edit = openEdit(main);
        // An empty highest win must block the save with the fill-all-fields message and keep the
        // screen open; a filled value then saves.
        type(edit.getWindow().getDecorView(), R.id.etHighestWin, "");
        // The lambda below needs a final copy of the activity.
        final EditProfileActivity coach = edit;
        coach.findViewById(R.id.bEditProfile).performClick();
        until(() -> hasText(coach.getWindow().getDecorView(), coach.getString(R.string.message_fillAllTheField)));
        type(edit.getWindow().getDecorView(), R.id.etHighestWin, "9:1");
        save(edit);
        assertEquals("9:1", server.users.get(id).get("highest_win"));
    }

    /** Hands the gallery's pick to the screen as MediaStore would: a row whose DATA is the file. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the screen queries; query dereferences it, so it must not be null
         * by then.
         */
        static File picture;

        /**
         * Whatever URI, projection or filter is asked for, the query returns one row holding the
         * path of picture under DATA.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        /**
         * Returning true marks the provider as ready; it keeps no state to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every URI reports PNG, matching the file the test writes.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndShown() throws Exception {
        int id = signedIn("H", "last_name", "Hasan", "highest_win", "1:0", "highest_defeat", "0:1", "tournament_participation", "Cup");
        // A 40 by 30 PNG is written to the cache dir; its width is checked again once the profile
        // shows the uploaded photo.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2196F3);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The permission is granted up front, but the test still delivers the request callback by
        // hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = main();
        openProfile(main);
        EditProfileActivity edit = openEdit(main);
        edit.findViewById(R.id.bPic).performClick();
        assertTrue(Arrays.asList(shadowOf(edit).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Drops the activity the click queued, since getNextStartedActivity removes what it
        // returns, so the next read is the picker's intent.
        shadowOf(edit).getNextStartedActivity();
        // The grant is delivered directly with request code 0, as the system would after the
        // dialog.
        edit.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The positive button of the source dialog picks the gallery; the neutral button, used
        // below, picks the camera.
        confirm();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image comes back as a content URI served by the Gallery provider.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        //a camera left without a picture keeps the gallery's pick
        edit.findViewById(R.id.bPic).performClick();
        shadowOf(edit).getNextStartedActivity();
        edit.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Idling after the neutral click lets the camera intent be started before it is read.
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A canceled capture with no data must leave the gallery image as the one to upload.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        //an upload the server never takes closes its progress dialog and keeps the screen
        int port = URI.create(server.base()).getPort();
        server.stop();
        try {
            edit.findViewById(R.id.bEditProfile).performClick();
            // The progress dialog fragment must appear and then go away once the request fails,
            // while the edit screen stays open.
            until(() -> edit.getSupportFragmentManager().findFragmentByTag("ProgressAddActivity") != null);
            until(() -> edit.getSupportFragmentManager().findFragmentByTag("ProgressAddActivity") == null);
            assertFalse(edit.isFinishing());
        } finally {
            // Restarted in finally so that the steps after it still have a server even when an
            // assertion fails.
            server.start(port);
        }
        save(edit);
        byte[] photo = server.photos.get(id);
        // Bytes 1 to 3 of a PNG file are the letters PNG, so this shows the uploaded photo is the
        // picked PNG and not an empty or other file.
        assertTrue(photo.length > 8 && photo[1] == 'P' && photo[2] == 'N' && photo[3] == 'G');
        final ImageView shown = (ImageView) openProfile(main()).findViewById(R.id.ivImageUser);
        // Picasso's drawable type is matched by its simple name, so the wait skips the placeholder
        // shown during loading.
        until(() -> shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Width 40 is the width of the bitmap written above.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void storagePermissionIsExplainedThenLeftToTheSettings() throws Exception {
        signedIn("H", "last_name", "Hasan", "highest_win", "1:0", "highest_defeat", "0:1", "tournament_participation", "Cup");
        MainActivity main = main();
        openProfile(main);
        EditProfileActivity edit = openEdit(main);
        // With the rationale flag on, the click must first show the explanation dialog and request
        // nothing until it is confirmed.
        shadowOf(edit.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        edit.findViewById(R.id.bPic).performClick();
        assertEquals(edit.getString(R.string.dialog_message_permStorage), dialogText());
        assertEquals(null, shadowOf(edit).getLastRequestedPermission());
        confirm();
        // Confirming sends the request with code 0.
        assertEquals(0, shadowOf(edit).getLastRequestedPermission().requestCode);
        // A denial with the rationale flag off is the never-ask-again case: the same message shows
        // again, and confirming it now opens the app's settings page.
        shadowOf(edit.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        edit.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(edit.getString(R.string.dialog_message_permStorage), dialogText());
        // Earlier starts are cleared so that the settings intent is the next one read.
        shadowOf(edit).clearNextStartedActivities();
        confirm();
        Intent settings = shadowOf(edit).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + edit.getPackageName(), settings.getData().toString());
    }

    @Test
    public void rulesAndAboutScreens() throws Exception {
        final MainActivity main = main();
        main.replaceFragment(new RulesFragment(), "", false);
        // The Rules screen is recognized by its text about 11 main players.
        until(() -> hasText(shown(main).getView(), "11 main players"));
        main.replaceFragment(new AboutFragment(), "", false);
        until(() -> shown(main) instanceof AboutFragment && shown(main).getView() != null);
        // The studio row must open a view intent to the studio's web page.
        shown(main).getView().findViewById(R.id.lloStudio).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://studio.example/"), link.getData());
    }
}
