/*
 * Decides at launch whether to show the intro slides. It first starts the token service when no
 * token is stored. It then goes straight to MainActivity if the stored preference says the intro
 * was already seen. Otherwise a ViewPager shows three slides; a page listener turns Next into "got
 * it" and hides Skip on the last slide. Skip and the final Next both go through launchHomeScreen,
 * which sets that preference so later starts skip the intro.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.fcm.MyFirebaseInstanceIDService;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.WelcomePagerAdapter;

/**
 * Launcher: shows the intro slides on the first start, then opens MainActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Slide layouts in display order; the array length drives the last-page checks in both the
     * page listener and the Next handler, so a new slide needs only a new entry here.
     */
    private int[] layouts = {R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3};
    private ViewPager mViewPager;
    private Button mSkip, mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The messaging SDK hands a new install its token through this service; SetupActivity writes it to the user record
        if (SharedPrefManager.getInstance(this).getToken() == null) {
            startService(new Intent(this, MyFirebaseInstanceIDService.class));
        }
        //intro already seen: go straight to the main screen
        if (SharedPrefManager.getInstance(this).checkPreference()) {
            launchHomeScreen();
            // Returning before setContentView means none of the views below are looked up or wired
            // when the intro is skipped.
            return;
        }
        setContentView(R.layout.activity_welcome);

        mViewPager = findViewById(R.id.welcome_view_pager);
        mSkip = findViewById(R.id.welcome_skip);
        mNext = findViewById(R.id.welcome_next);
        mViewPager.setAdapter(new WelcomePagerAdapter(layouts, this));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three slides, only position 2 counts as last.
                boolean last = position == layouts.length - 1;
                mNext.setText(last ? R.string.welcome_got_it : R.string.welcome_next);
                mSkip.setVisibility(last ? View.GONE : View.VISIBLE);
            }
        });

        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchHomeScreen();
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on slide index 2, next is 3, which is not below 3, so Next opens the
                // main screen instead of paging.
                int next = mViewPager.getCurrentItem() + 1;
                if (next < layouts.length) {
                    mViewPager.setCurrentItem(next);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    //remember that the intro was seen, then open the main screen
    private void launchHomeScreen() {
        SharedPrefManager.getInstance(this).writePreference();
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes this screen from the back stack, so Back from MainActivity does not
        // return to the slides.
        finish();
    }
}
