package com.lorrolia.footballization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import utilities.SharedPreferencesClass;

/**
 * Opens the terms until they are agreed, then the main screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agreed = new SharedPreferencesClass(this).isAgreed();
        startActivity(new Intent(this, agreed ? MainActivity.class : TermAndConditionActivity.class));
        finish();
    }
}
