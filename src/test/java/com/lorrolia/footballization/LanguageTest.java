/*
 * Switches the terms screen to Arabic, then simulates a fresh process start and checks that the
 * side menu, the sign-up area list and server text are all Arabic. Switching back from the side
 * menu restarts MainActivity in English with "en" stored.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import fragments.LoginRegisterFragment;
import fragments.RulesFragment;
import fragments.SignUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.MyMethods;
import utilities.SharedPreferencesClass;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends Harness {

    @Test
    public void languageSwitchesScreensAndServerTextAndHoldsAfterRestart() throws Exception {
        TermAndConditionActivity english = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        until(() -> text(english.getWindow().getDecorView(), R.id.tvTermAndCondition).contains("Play fair"));
        // The language button starts a new terms activity, which is built from that intent so its
        // title and server text can be checked.
        english.findViewById(R.id.lloSubButton).performClick();
        final TermAndConditionActivity arabic = Robolectric.buildActivity(TermAndConditionActivity.class,
                shadowOf(english).getNextStartedActivity()).setup().get();
        assertEquals("الشروط والأحكام", text(arabic.getWindow().getDecorView(), R.id.tvTitle));
        until(() -> text(arabic.getWindow().getDecorView(), R.id.tvTermAndCondition).contains("العب بنزاهة"));

        //a new start of the app: the process begins in the device's language
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // English is forced before onCreate runs again, so the Arabic menu below must come from
        // the stored language.
        MyMethods.setLocale(app, "en");
        new SharedPreferencesClass(app).setAgreement();
        app.onCreate();
        final MainActivity main = main();
        ListView menu = (ListView) main.findViewById(R.id.lvSideMenu);
        assertEquals("الملف الشخصي", text(menu.getChildAt(0), R.id.tvTitle));
        until(() -> shown(main) instanceof LoginRegisterFragment);
        Spinner areas = (Spinner) page(shown(main), SignUpFragment.class).findViewById(R.id.sArea);
        assertEquals("المنامة", areas.getItemAtPosition(0));
        // Rules is opened directly to check that its server text is also Arabic.
        main.replaceFragment(new RulesFragment(), "", false);
        until(() -> hasText(shown(main).getView(), "لكل فريق"));

        // Position 5 switches the language back and restarts MainActivity.
        menu.performItemClick(null, 5, 0);
        MainActivity back = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Profile", text(((ListView) back.findViewById(R.id.lvSideMenu)).getChildAt(0), R.id.tvTitle));
        assertEquals("en", new SharedPreferencesClass(back).getLanguage());
    }
}
