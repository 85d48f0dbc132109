/*
 * An AsyncTask whose background step does no work and returns a fixed message.
 */
package com.cyrito.dexter.cyrito.utils;

import android.os.AsyncTask;

public class MJobExecuter extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {

        return "Background Long Running Task finishes...";
    }

}
