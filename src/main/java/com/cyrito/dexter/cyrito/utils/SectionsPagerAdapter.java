package com.cyrito.dexter.cyrito.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments in the order they are added. Tab titles are set on the tabs by the host.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Position i is the i-th fragment added. getItem with a position outside the list throws
     * IndexOutOfBoundsException.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Appends at the end, so the order of calls sets the page order the host's tab titles must
     * match.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
}
