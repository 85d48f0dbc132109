// Stand-in for BottomNavigationViewEx (com.ittianyu:BottomNavigationViewEx): the support library's
// BottomNavigationView, inflated from layouts with its app:menu, plus the switches the app's
// BottomNavigationViewHelper uses, done through the design library's own settings:
// shifting mode (labels only on the selected item), item shifting (items sliding sideways) and
// the label growing when its item is selected.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether unselected items hide their labels (true) or all labels show (false). */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Whether items slide sideways when another item is selected. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Whether the selected item's label grows (14sp against 12sp) or all labels keep one size. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        setItemTextAppearanceInactive(android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Caption);
        setItemTextAppearanceActive(enable ? android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Body1
                : android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Caption);
        return this;
    }
}
