/*
 * Shows another user's profile on a screen with a back button and a title. It hides the right
 * app-bar button, loads ProfileFragment into the container with isMyInfo false and the userId from
 * the launching intent, and then applies the regular font to the layout.
 */
package com.lorrolia.footballization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fragments.ProfileFragment;

import utilities.MyMethods;

/**
 * UserInfoActivity Class
 */

public class UserInfoActivity extends AppCompatActivity {
    View view, appBar, ivLogo, lloMainButton;
    ImageView ivLeftButton;
    TextView tvTitle;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        view = findViewById(android.R.id.content);
        appBar = findViewById(R.id.appBar);
        ivLogo = findViewById(R.id.ivLogo);
        lloMainButton = findViewById(R.id.lloMainButton);
        ivLeftButton = (ImageView) findViewById(R.id.ivLeftButton);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.profile_info);
        ivLogo.setVisibility(View.GONE);
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.header));
        ivLeftButton.setImageResource(R.drawable.ic_back);
        // The left app-bar button acts like the system back key.
        lloMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right button has no action on this screen, so its frame is hidden.
        findViewById(R.id.flSubButton).setVisibility(View.GONE);

        // replace profile fragment to Profile frame layout
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        // false tells ProfileFragment it is showing someone else's profile, not the logged-in
        // user's.
        bundle.putBoolean("isMyInfo", false);
        // A missing userId extra becomes 0, which the fragment receives unchanged.
        bundle.putInt("userId", getIntent().getIntExtra("userId", 0));
        profileFragment.setArguments(bundle);
        // Not added to the back stack, so back leaves the activity instead of removing the
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flMain, profileFragment)
                .disallowAddToBackStack()
                .commit();

        //Set font to all view of activity :
        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        // The regular font is applied to the views under the main layout.
        MyMethods.setFont(root, MyMethods.getRegularFont(this));

    }
}
