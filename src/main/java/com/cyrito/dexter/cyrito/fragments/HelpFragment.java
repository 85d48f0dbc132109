/*
 * Shows a preference screen built from the pref_help XML resource, with no handlers or values of
 * its own.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.cyrito.dexter.cyrito.R;

public class HelpFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_help);
    }

}
