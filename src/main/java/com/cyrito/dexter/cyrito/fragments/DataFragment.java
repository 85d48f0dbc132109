/*
 * Settings screen whose preference hierarchy comes from the pref_settings XML resource.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.cyrito.dexter.cyrito.R;

public class DataFragment extends PreferenceFragmentCompat{
    public DataFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is not passed on, so the whole resource is always shown as one screen.
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
