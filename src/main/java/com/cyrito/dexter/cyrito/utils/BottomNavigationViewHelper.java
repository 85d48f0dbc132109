package com.cyrito.dexter.cyrito.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.MenuItem;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.GroupListActivity;
import com.cyrito.dexter.cyrito.activity.EntryEditActivity;
import com.cyrito.dexter.cyrito.activity.MainActivity;
import com.cyrito.dexter.cyrito.activity.MyNotesActivity;
import com.cyrito.dexter.cyrito.activity.PrivateNotesActivity;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * The bottom bar of the top-level screens (menu bottom_navigation_menu): item 0 home
 * (MainActivity), 1 private notes, 2 my public notes, 3 groups, 4 new diary entry. Each screen marks its own item
 * as checked after calling these two methods.
 */
public class BottomNavigationViewHelper {

    /**
     * Cut to 23 characters, the longest log tag older Android versions accept.
     */
    private static final String TAG = "BottomNavigationViewHel";

    /**
     * Shows every label and keeps the items still: no shifting and no growing labels.
     */
    public static void setupBottomNavigationView(BottomNavigationViewEx bottomNavigationViewEx) {
        Log.d(TAG, "setupBottomNavigationView: setting up bottom navigation view.");
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);
        bottomNavigationViewEx.enableShiftingMode(false);
    }

    /**
     * Opens the item's screen when another screen's item is tapped. The bar's checked item is
     * left to the screens, so false is returned.
     */
    public static void enableNavigation(final Context context, final Activity callingActivity,
                                        BottomNavigationViewEx view) {
        view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Class<?> target;
                switch (item.getItemId()) {
                    case R.id.ic_home:
                        target = MainActivity.class;
                        break;
                    case R.id.ic_private:
                        target = PrivateNotesActivity.class;
                        break;
                    case R.id.ic_public:
                        target = MyNotesActivity.class;
                        break;
                    case R.id.ic_groups:
                        target = GroupListActivity.class;
                        break;
                    case R.id.ic_add_entry:
                        target = EntryEditActivity.class;
                        break;
                    default:
                        // Ids not in the menu start nothing and leave the bar unchanged.
                        return false;
                }
                // Tapping the item of the screen already open starts nothing, so no second copy is
                // stacked. The check matches the exact class only.
                if (target != callingActivity.getClass()) {
                    // Started from the calling Activity, which stays on the back stack under the
                    // new screen.
                    callingActivity.startActivity(new Intent(context, target));
                }
                return false;
            }
        });
    }
}
