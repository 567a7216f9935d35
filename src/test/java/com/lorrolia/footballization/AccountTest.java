/*
 * Drives the sign-up, sign-in, password-reset and side-menu flows of MainActivity against the API
 * server that Harness starts. It then checks both the server's user records and the session that
 * SharedPreferencesClass keeps. Accounts get unique names and are made either through the forms or
 * through Harness.register. Every wait runs the main looper through until. Tests that need the
 * login tabs log out first, because main() waits for the team screen only when a token is stored.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;

import fragments.AboutFragment;
import fragments.InviteFragment;
import fragments.LoginRegisterFragment;
import fragments.ProfileFragment;
import fragments.RulesFragment;
import fragments.SignInFragment;
import fragments.SignUpFragment;
import fragments.TeamFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utilities.SharedPreferencesClass;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Harness {
    private final SharedPreferencesClass setting = new SharedPreferencesClass(RuntimeEnvironment.getApplication());

    /**
     * Searches the server's user records one by one for a matching "username" value and returns
     * null if none matches. A failed sign-up therefore surfaces as a NullPointerException at the
     * first account.get.
     */
    private static Map<String, Object> account(String username) {
        for (Map<String, Object> user : server.users.values()) {
            if (username.equals(user.get("username"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Waits for the login/register tabs, then returns the view of their SignUpFragment page. page
     * throws if that child is not attached yet.
     */
    private static View signUpPage(MainActivity main) throws Exception {
        until(() -> shown(main) instanceof LoginRegisterFragment);
        return page(shown(main), SignUpFragment.class);
    }

    //the fields every user type fills; returns the username
    private static String fillCommon(View form, int userType) throws Exception {
        // The username and the mobile below are both unique, so the server's taken-name and
        // taken-mobile checks never refuse a fresh form.
        String username = unique("new");
        ((Spinner) form.findViewById(R.id.sUserType)).setSelection(userType);
        type(form, R.id.etUsername, username);
        type(form, R.id.etEmail, username + "@mail.example");
        type(form, R.id.etPassword, "pass1");
        type(form, R.id.etFirstName, "Ali");
        type(form, R.id.etFirstNameArabic, "علي");
        type(form, R.id.etLastName, "Hasan");
        type(form, R.id.etLastNameArabic, "حسن");
        assertEquals(View.VISIBLE, form.findViewById(R.id.etNationalityArabic).getVisibility());
        type(form, R.id.etNationalityArabic, "بحريني");
        type(form, R.id.etMobile, unique("36"));
        form.findViewById(R.id.ivDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 means May, and the stored date is checked later
        // as "2001-5-9".
        picker.updateDate(2001, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form updates only after the looper runs. The coach block must end up visible for
        // spinner position 3 and gone for positions 0 to 2.
        until(() -> form.findViewById(R.id.lyCoach).getVisibility() == (userType == 3 ? View.VISIBLE : View.GONE));
        return username;
    }

    @Test
    public void signUpForEachUserType() throws Exception {
        // Spinner position n must be stored as types[n], both on the server and in the local
        // session.
        String[] types = {"I", "C", "E", "H"};
        for (int userType = 0; userType < 4; userType++) {
            // Clears the previous pass's session, so main() returns without waiting for the team
            // screen and the login tabs appear.
            setting.logout();
            final MainActivity main = main();
            final View form = signUpPage(main);
            String username = fillCommon(form, userType);
            if (userType == 0) {
                type(form, R.id.etCpr, "990101234");
                ((Spinner) form.findViewById(R.id.sShirtSizes)).setSelection(2);
                ((Spinner) form.findViewById(R.id.sArea)).setSelection(1);
                // Picking an area reloads the blocks spinner. Waiting for "201" to be selected
                // ensures the new list is in before position 1 is chosen. That choice is stored as
                // area "203", just as shirt size position 2 is stored as "L".
                until(() -> "201".equals(((Spinner) form.findViewById(R.id.sBlocks)).getSelectedItem()));
                ((Spinner) form.findViewById(R.id.sBlocks)).setSelection(1);
            } else if (userType < 3) {
                // Types 1 and 2 take their area from the first autocomplete suggestion, and the
                // stored value only has to contain a slash.
                AutoCompleteTextView etArea = (AutoCompleteTextView) form.findViewById(R.id.etArea);
                assertTrue(etArea.getAdapter().getCount() > 0);
                etArea.setText(String.valueOf(etArea.getAdapter().getItem(0)));
                // Each pair is an English field and its Arabic twin. Appending the resource id
                // makes every value distinct, and the org-name and sector checks below rebuild the
                // same strings.
                for (int[] field : new int[][]{{R.id.etSector, R.id.etSectorArabic}, {R.id.etDepartment, R.id.etDepartmentArabic},
                        {R.id.etPosition, R.id.etPositionArabic}, {R.id.etOrgName, R.id.etOrgNameArabic}}) {
                    type(form, field[0], "English " + field[0]);
                    type(form, field[1], "عربي " + field[1]);
                }
            } else {
                type(form, R.id.etHighestWin, "5:0");
                type(form, R.id.etHighestDefeat, "0:3");
                type(form, R.id.etTournamentParticipation, "Cup");
            }
            form.findViewById(R.id.lloSignUp).performClick();
            // A successful sign-up ends on the team screen.
            until(() -> shown(main) instanceof TeamFragment);
            Map<String, Object> account = account(username);
            assertEquals(types[userType], account.get("user_type"));
            assertEquals("علي", account.get("first_name_ar"));
            assertEquals("حسن", account.get("last_name_ar"));
            assertEquals("بحريني", account.get("nationality_ar"));
            assertEquals("2001-5-9", account.get("dob"));
            // The account must carry this device's Firebase instance token.
            assertEquals(FirebaseInstanceId.getInstance().getToken(), account.get("firebase_token"));
            assertEquals(types[userType], setting.getUserType());
            assertEquals(account.get("userID"), setting.getUserId());
            if (userType == 0) {
                assertEquals("203", account.get("area"));
                assertEquals("L", account.get("shirt_size"));
            } else if (userType < 3) {
                assertEquals("عربي " + R.id.etOrgNameArabic, account.get("org_name_ar"));
                assertEquals("عربي " + R.id.etSectorArabic, account.get("sector_ar"));
                assertTrue(String.valueOf(account.get("area")).contains("/"));
            } else {
                assertEquals("Cup", account.get("tournament_participation"));
            }
        }
    }

    @Test
    public void signUpRefusesEmptyFieldsAndTakenNames() throws Exception {
        MainActivity main = main();
        View form = signUpPage(main);
        // Baseline count: the only account this test may add is the one that signedIn creates
        // through the API.
        int accounts = server.users.size();
        form.findViewById(R.id.lloSignUp).performClick();
        // The empty-form refusal is awaited as visible text anywhere in the window, not read from
        // the latest dialog.
        until(() -> hasText(main.getWindow().getDecorView(), main.getString(R.string.message_fillAllTheField)));
        // Position 3 shows the coach fields, which fillCommon leaves empty, so the next press is
        // still refused and no account is added.
        fillCommon(form, 3);
        form.findViewById(R.id.lloSignUp).performClick();
        assertEquals(main.getString(R.string.message_fillAllTheField), dialogText());
        assertEquals(accounts, server.users.size());

        // Registers a type H account through the API and stores its session, giving a username and
        // a mobile that are already taken.
        int taken = signedIn("H");
        type(form, R.id.etUsername, setting.getUserName());
        type(form, R.id.etHighestWin, "1:0");
        type(form, R.id.etHighestDefeat, "0:1");
        type(form, R.id.etTournamentParticipation, "League");
        setting.logout();
        form.findViewById(R.id.lloSignUp).performClick();
        until(() -> "This username is taken.".equals(dialogText()));
        type(form, R.id.etUsername, unique("user"));
        type(form, R.id.etMobile, (String) server.users.get(taken).get("mobile"));
        form.findViewById(R.id.lloSignUp).performClick();
        until(() -> "This mobile number is taken.".equals(dialogText()));
        assertFalse(setting.isLogin());
        assertEquals(accounts + 1, server.users.size());
    }

    @Test
    public void signInStoresTheSessionOrShowsWhyNot() throws Exception {
        // Harness.register gives every API-made account the password "secret", which the
        // successful attempt below relies on.
        signedIn("I");
        String username = setting.getUserName();
        setting.logout();
        final MainActivity main = main();
        until(() -> shown(main) instanceof LoginRegisterFragment);
        View form = page(shown(main), SignInFragment.class);
        // The message is expected at once, with no looper wait, so this refusal comes before any
        // server answer.
        form.findViewById(R.id.lloSignIn).performClick();
        assertEquals(main.getString(R.string.message_fillAllTheField), dialogText());
        type(form, R.id.etUsername, username);
        type(form, R.id.etPassword, "wrong");
        form.findViewById(R.id.lloSignIn).performClick();
        until(() -> "The username or the password is wrong.".equals(dialogText()));
        assertFalse(setting.isLogin());
        type(form, R.id.etPassword, "secret");
        form.findViewById(R.id.lloSignIn).performClick();
        until(main::isFinishing);
        assertTrue(setting.isLogin());
        // Signing in must also update the Firebase token in the server record.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account(username).get("firebase_token"));
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheMailedCode() throws Exception {
        // The extra pair is appended after register's defaults, giving the account a known e-mail
        // for the reset flow.
        signedIn("I", "email", "ali@mail.example");
        String username = setting.getUserName();
        setting.logout();
        final MainActivity main = main();
        until(() -> shown(main) instanceof LoginRegisterFragment);
        page(shown(main), SignInFragment.class).findViewById(R.id.tvForgetPassword).performClick();
        until(() -> main.getFragmentManager().findFragmentByTag("forgetPasswordDialog") != null);
        final View dialog = main.getFragmentManager().findFragmentByTag("forgetPasswordDialog").getView();
        type(dialog, R.id.etEmail, "nobody@mail.example");
        dialog.findViewById(R.id.lloConfirm).performClick();
        until(() -> "No account has this e-mail.".equals(dialogText()));
        type(dialog, R.id.etEmail, "ali@mail.example");
        dialog.findViewById(R.id.lloConfirm).performClick();
        until(() -> dialog.findViewById(R.id.lloResetPassword).getVisibility() == View.VISIBLE);
        // The code the server recorded for that address takes the place of the mailed code.
        type(dialog, R.id.etCode, server.resetCodes.get("ali@mail.example"));
        type(dialog, R.id.etNewPassword, "newSecret");
        dialog.findViewById(R.id.lloConfirm).performClick();
        until(() -> main.getString(R.string.message_passwordChangeSuccess).equals(dialogText()));
        // Both passwords are checked directly against the API: the new one must log in and the old
        // one must fail.
        assertTrue(post("Login", "username", username, "password", "newSecret").getBoolean("flag"));
        assertFalse(post("Login", "username", username, "password", "secret").getBoolean("flag"));
    }

    @Test
    public void sideMenuOpensEachScreenAndLogsOut() throws Exception {
        int id = signedIn("I");
        final MainActivity main = main();
        final ListView menu = (ListView) main.findViewById(R.id.lvSideMenu);
        assertEquals(7, menu.getAdapter().getCount());
        Class<?>[] screens = {ProfileFragment.class, TeamFragment.class, InviteFragment.class, RulesFragment.class, AboutFragment.class};
        for (int position = 0; position < screens.length; position++) {
            final Class<?> screen = screens[position];
            menu.performItemClick(null, position, 0);
            loaded(main, screen);
        }
        // Position 6 logs out only after its confirmation dialog, which confirm accepts.
        menu.performItemClick(null, 6, 0);
        confirm();
        until(main::isFinishing);
        assertFalse(setting.isLogin());
        // The server must no longer hold any token mapped to this user id.
        assertFalse(server.tokens.containsValue(id));
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ListView loggedOutMenu = (ListView) loggedOut.findViewById(R.id.lvSideMenu);
        assertEquals(6, loggedOutMenu.getAdapter().getCount());
        // Each pass first opens Rules (position 3) so the login tabs are no longer shown. Without
        // that step, the wait below would pass at once instead of proving that each of positions 0
        // to 2 leads to the login tabs.
        for (int position = 0; position < 3; position++) {
            loggedOutMenu.performItemClick(null, 3, 0);
            loaded(loggedOut, RulesFragment.class);
            loggedOutMenu.performItemClick(null, position, 0);
            until(() -> shown(loggedOut) instanceof LoginRegisterFragment);
        }
    }
}
