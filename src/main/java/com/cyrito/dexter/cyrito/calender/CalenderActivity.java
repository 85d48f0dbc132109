/*
 * Hosts the calendar screen: a ViewPager whose tabs take their titles from the calender_tab_titles
 * array, linked to a TabLayout.
 */
package com.cyrito.dexter.cyrito.calender;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.calenderHelper.ViewPagerAdapter;

/**
 * The user's calendar: tab 0 holds the own events (CompactCalendarTab), tab 1 the shared events
 * (SharedEventsTab).
 */
public class CalenderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);

        CharSequence[] titles = getResources().getTextArray(R.array.calender_tab_titles);
        ViewPager pager = findViewById(R.id.calender_pager);
        // The page count passed to the adapter is the titles array's length, so adding a tab
        // starts with adding a title there.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), titles, titles.length));
        TabLayout tabs = findViewById(R.id.calender_tabs);
        // Links the tabs to the pager, so tab taps and swipes stay in step and the tabs show the
        // titles.
        tabs.setupWithViewPager(pager);
    }
}
