/*
 * These methods record, in a private preferences file named by a string resource, which of five
 * permission names have been marked as granted, and read those flags back.
 * updatePermissionsPreferences only ever writes true, and checkPermissionsPreferences defaults to
 * false, so a name that was never updated reads as not granted.
 */
package com.cyrito.dexter.cyrito.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrito.dexter.cyrito.R;

//Contains all the permissions details.
public class PermissionsUtils {
    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * One editor is created in the constructor and reused by every update call.
     */
    private SharedPreferences.Editor editor;

    /**
     * The preferences file and the editor are both fetched once here, so the instance stays tied
     * to this context.
     */
    public PermissionsUtils(Context context){
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.permission_preference), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    //takes the permissions string and updates the preferences
    public void updatePermissionsPreferences(String permissions){
        // Unrecognized names match no case and change nothing; a null name throws
        // NullPointerException, as with any switch on a String.
        switch(permissions){
            case "camera":
                editor.putBoolean(mContext.getString(R.string.permission_camera), true);
                // commit writes synchronously; its success result is ignored.
                editor.commit();
                break;
            case "phoneCall":
                editor.putBoolean(mContext.getString(R.string.permission_call), true);
                editor.commit();
                break;
            case "storage":
                editor.putBoolean(mContext.getString(R.string.permission_storage), true);
                editor.commit();
                break;
            case "fineLocation":
                editor.putBoolean(mContext.getString(R.string.permission_fine_location), true);
                editor.commit();
                break;
            case "courseLocation":
                editor.putBoolean(mContext.getString(R.string.permission_course_location), true);
                editor.commit();
                break;
        }

    }

    //takes the permissions String and checks the preferences
    public boolean checkPermissionsPreferences(String permissions){
        // Stays false for any name outside the five cases; for example, "mic" returns false.
        boolean exists = false;

        switch (permissions){
            case "camera":
                exists = sharedPreferences.getBoolean(mContext.getString(R.string.permission_camera), false);
                break;
            case "phoneCall":
                exists = sharedPreferences.getBoolean(mContext.getString(R.string.permission_call), false);
                break;
            case "storage":
                exists = sharedPreferences.getBoolean(mContext.getString(R.string.permission_storage), false);
                break;
            case "fineLocation":
                exists = sharedPreferences.getBoolean(mContext.getString(R.string.permission_fine_location), false);
                break;
            case "courseLocation":
                exists = sharedPreferences.getBoolean(mContext.getString(R.string.permission_course_location), false);
                break;
        }

        return exists;
    }
}
