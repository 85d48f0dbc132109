// Stand-in for Google Play services' GoogleApiAvailability (play-services-base is not served): the
// device's Play services app. The device modelled here has it, up to date (the Firebase, ads and
// invite stand-ins are Play services too), so the check answers ConnectionResult.SUCCESS; the
// error answers follow ConnectionResult's codes.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** A dialog telling the user to install, update or enable Google Play services. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // This is always a dialog that only closes and ignores requestCode. Play services' own
        // dialog is null for SUCCESS.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("This app needs Google Play services, which is missing, out of date or disabled (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
