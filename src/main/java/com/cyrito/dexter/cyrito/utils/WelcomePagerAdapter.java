/*
 * Supplies a ViewPager with one page for each layout resource id in the given array, inflating a
 * page when the pager asks for it and removing it when the pager destroys it. Each inflated view
 * is also the page key returned to the pager, which isViewFromObject matches by identity.
 */
package com.cyrito.dexter.cyrito.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WelcomePagerAdapter extends PagerAdapter {

    //array of layouts to be used on the viewPager
    private int[] layouts;
    private Context context;
    private  LayoutInflater layoutInflater;

    //constructor
    public WelcomePagerAdapter(int[] layouts, Context context) {
        this.layouts = layouts;
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflates without attaching and then adds the view explicitly, because inflating with
        // attachment returns the container rather than the page, which would break the identity
        // check in isViewFromObject.
        View view = layoutInflater.inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }


}
