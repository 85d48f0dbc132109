/*
 * Checks what the location screen shows in three situations: no permission, permission without a
 * fix, and a GPS last-known location. A fresh MapActivity is built for each, after the permission
 * and location state it should pick up have been set.
 */
package com.cyrito.dexter.cyrito.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheLastKnownLocationOnceAllowed() {
        MapActivity denied = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(app.getString(R.string.location_permission_needed), text(denied));

        // Granting fine location before the second build moves the screen from the permission
        // message to the "not available" message.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(app.getString(R.string.location_not_available),
                text(Robolectric.buildActivity(MapActivity.class).setup().get()));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.65);
        here.setLongitude(-79.38);
        // The fix is stamped with the current time, so it is a recent last-known location.
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given that fix, so the third screen can read it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The coordinates are formatted through the same string resource the screen uses, so the
        // test does not depend on the exact wording.
        assertEquals(app.getString(R.string.last_known_location, 43.65, -79.38), text(map));
    }

    private static String text(MapActivity activity) {
        return ((TextView) activity.findViewById(R.id.location_text)).getText().toString();
    }
}
