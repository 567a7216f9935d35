/*
 * Checks start-up routing: the launcher sends a device to the terms screen until the box is ticked
 * and confirmed, and to MainActivity after that. With a stored session, MainActivity opens the
 * team screen, or the invitations when given the fragmentName extra "invites". A refused or empty
 * token instead clears the session and reloads into the login tabs.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import fragments.InviteFragment;
import fragments.LoginRegisterFragment;
import fragments.TeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.SharedPreferencesClass;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Harness {

    /**
     * Returns the intent the launcher started; if it starts none, the caller's getComponent throws
     * a NullPointerException.
     */
    private static Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTermsUntilAgreedThenMain() {
        Intent terms = launch();
        assertEquals(TermAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        TermAndConditionActivity termsActivity = Robolectric.buildActivity(TermAndConditionActivity.class, terms).setup().get();
        ((CheckBox) termsActivity.findViewById(R.id.cbAgreed)).setChecked(true);
        termsActivity.findViewById(R.id.lloConfirm).performClick();
        Intent main = shadowOf(termsActivity).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // With no session, MainActivity shows the login/register pager and its sign-up button.
        assertNotNull(mainActivity.findViewById(R.id.viewPager));
        assertNotNull(mainActivity.findViewById(R.id.lloSignUp));
        // A second launch goes straight to MainActivity, showing that the agreement was kept.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void termsComeFromTheServerAndNeedTheTick() throws Exception {
        final TermAndConditionActivity terms = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        until(() -> text(terms.getWindow().getDecorView(), R.id.tvTermAndCondition).contains("Play fair"));
        // Confirming without the tick only shows the agreement message: no activity starts and
        // nothing is stored.
        terms.findViewById(R.id.lloConfirm).performClick();
        assertEquals(terms.getString(R.string.message_agreement), dialogText());
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(new SharedPreferencesClass(terms).isAgreed());
    }

    @Test
    public void validTokenOpensTheTeamScreenOrTheInvites() throws Exception {
        signedIn("I");
        final MainActivity main = main();
        until(() -> shown(main) instanceof TeamFragment);
        Intent invites = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragmentName", "invites");
        final MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, invites).setup().get();
        until(() -> shown(fromPush) instanceof InviteFragment);
    }

    @Test
    public void refusedTokenOrLoginWithoutTokenLogsOut() throws Exception {
        int id = signedIn("I");
        SharedPreferencesClass setting = new SharedPreferencesClass(RuntimeEnvironment.getApplication());
        // Two cases: a token the server refuses, and an empty token while the login flag is set.
        for (String token : new String[]{"refused-token", ""}) {
            setting.seLogin(id, "someone", "I", token);
            final MainActivity main = main();
            // For the empty token, main() returns without waiting on the team screen; in both
            // cases the activity must finish after clearing the session.
            until(() -> main.isFinishing());
            assertFalse(setting.isLogin());
            assertTrue(setting.getAccessToken().isEmpty());
            // The restart intent that MainActivity started must open on the login tabs.
            Intent reload = shadowOf(main).getNextStartedActivity();
            MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, reload).setup().get();
            assertTrue(shown(reloaded) instanceof LoginRegisterFragment);
        }
    }
}
