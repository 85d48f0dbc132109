/*
 * Shows the newest cached location fix once the fine location permission is granted, and asks for
 * the permission when it is missing. showLastLocation runs either directly from onCreate or from
 * the permission callback, and writes its result into the single text view.
 */
package com.cyrito.dexter.cyrito.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;

/**
 * Shows the device's last known location as text, or says it is not available.
 */
public class MapActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's own
     * permission request.
     */
    private static final int LOCATION_REQUEST = 1;

    private TextView mLocationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mLocationText = findViewById(R.id.location_text);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showLastLocation();
        } else {
            mLocationText.setText(R.string.location_permission_needed);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result, as from an interrupted request, leaves the
        // permission-needed text on screen.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showLastLocation();
        }
    }

    /**
     * Only reached after the permission is granted, which is why the lint warning is suppressed.
     */
    @SuppressWarnings("MissingPermission")
    private void showLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the fix with the latest timestamp wins: a GPS fix
        // five minutes old loses to a network fix one minute old. No new fix is requested, so with
        // no cached fix the not-available text is shown.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            mLocationText.setText(R.string.location_not_available);
        } else {
            mLocationText.setText(getString(R.string.last_known_location,
                    best.getLatitude(), best.getLongitude()));
        }
    }
}
