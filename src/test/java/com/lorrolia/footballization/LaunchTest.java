package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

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
        assertNotNull(mainActivity.findViewById(R.id.viewPager));
        assertNotNull(mainActivity.findViewById(R.id.lloSignUp));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
