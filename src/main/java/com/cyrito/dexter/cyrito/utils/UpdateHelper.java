/*
 * Checks Firebase Remote Config for a published app version that differs from the installed one
 * and passes the configured update address to a listener. Builder gathers a Context and a
 * listener, builder() creates the helper, and Builder.check() creates it and runs the check in one
 * call. check() only reads values the Remote Config singleton already holds and never fetches or
 * activates them, so those steps must happen beforehand for up-to-date values.
 */
package com.cyrito.dexter.cyrito.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    /**
     * These strings must match the parameter names defined in Remote Config; check() reads the
     * flag, the version and the address under these keys.
     */
    public static String KEY_UPDATE_ENABLE = "is_update";
    public static String KEY_UPDATE_VERSION = "version";
    /**
     * The Remote Config key under which the store address is published; check() passes its value on.
     */
    public static String KEY_UPDATE_URL = "update_url";

    public interface OnUpdateCheckListener{
        void onUpdateCheckListener(String UrlApp);
    }

    public static Builder with(Context context){
        return new Builder(context);
    }

    /**
     * May be null; check() then does nothing.
     */
    public OnUpdateCheckListener onUpdateCheckListener;

    public UpdateHelper(Context context, OnUpdateCheckListener onUpdateCheckListener) {
        this.onUpdateCheckListener = onUpdateCheckListener;
        this.context = context;
    }

    private Context context;

    /**
     * The comparison is plain string inequality, not ordering: remote "1.2" against installed
     * "1.3" still fires the callback, while "1.2" against "1.2" does not, and nothing is read when
     * the enable flag is false.
     */
    public void check() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (mFirebaseRemoteConfig.getBoolean(KEY_UPDATE_ENABLE)){
            String currentVersion = mFirebaseRemoteConfig.getString(KEY_UPDATE_VERSION);
            String appVersion = getAppVersion(context);
            String updateUrl = mFirebaseRemoteConfig.getString(KEY_UPDATE_URL);

            if (!currentVersion.equals(appVersion) && onUpdateCheckListener != null)
                onUpdateCheckListener.onUpdateCheckListener(updateUrl);
        }
    }

    /**
     * Returns versionName with every letter and hyphen removed, so "1.4-beta" becomes "1.4" and
     * compares equal to a remote "1.4"; it returns an empty string if the package lookup fails.
     */
    private String getAppVersion(Context context) {
        String results = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),0);
            results = packageInfo.versionName;
            //remove letters and hyphens
            results = results.replaceAll("[a-zA-Z]|-","");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return results;
    }


    /**
     * Fluent setup: onUpdateCheck may be skipped, which leaves the listener null.
     */
    public static class Builder {
        private Context context;
        private UpdateHelper.OnUpdateCheckListener onUpdateCheckListener;

        public Builder(Context context) {
            this.context = context;
        }

        public UpdateHelper.Builder onUpdateCheck(UpdateHelper.OnUpdateCheckListener onUpdateCheckListener) {
            this.onUpdateCheckListener = onUpdateCheckListener;
            return this;
        }

        public UpdateHelper builder() {
            return new UpdateHelper(context, onUpdateCheckListener);
        }

        /**
         * Convenience call that builds the helper, runs check() at once and returns the helper so
         * it can run again later.
         */
        public UpdateHelper check() {
            UpdateHelper updateHelper = builder();
            updateHelper.check();

            return updateHelper;
        }
    }
}
