/*
 * Supplies the fragments for a tab pager: position 0 is a calendar tab and every other position is
 * a shared-events tab, with the titles and tab count given by the caller.
 */
package com.cyrito.dexter.cyrito.calenderHelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrito.dexter.cyrito.calender.CompactCalendarTab;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int numbOfTabs;



    public ViewPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs) {
        super(fm);

        this.titles = titles;
        this.numbOfTabs = numbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        // Any position other than 0 returns a new SharedEventsTab.
        if(position == 0)
        {
            return new CompactCalendarTab();
        }
        else
        {
            return new SharedEventsTab();
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least numbOfTabs entries, because the pager asks for a title at each
        // position below getCount.
        return titles[position];
    }

    @Override
    public int getCount() {
        return numbOfTabs;
    }
}
