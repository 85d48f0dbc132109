/*
 * Tests that UpgradeActivity removes ads only after StoreBilling reports the remove_ads item as
 * paid. An unpaid purchase shows a toast and leaves remove_ads as "false" in the user's Users
 * record. A paid purchase sets it to "true", changes the status text and disables the button.
 */
package com.cyrito.dexter.cyrito.activity;

import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.StoreBilling;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /**
     * setPaid is a static call, so the paid flag is set back to false after each test and cannot
     * carry into other tests.
     */
    @After
    public void tearDown() {
        StoreBilling.setPaid("remove_ads", false);
    }

    @Test
    public void removeAdsOnlyWhenTheStoreSaysPaid() {
        TestSupport.reset();
        String uid = TestSupport.signInNewUser("Ann Lee");
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        TestSupport.idle();
        // Before any purchase the status shows the remove-ads offer.
        assertEquals(activity.getString(R.string.remove_ads_offer),
                ((TextView) activity.findViewById(R.id.upgrade_status)).getText().toString());

        activity.findViewById(R.id.remove_ads_button).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        // The stored value is the string "false", not a boolean.
        assertEquals("false", read("Users/" + uid + "/remove_ads").getValue());

        // Paid is set before the second click, so the same button now completes the purchase.
        StoreBilling.setPaid("remove_ads", true);
        activity.findViewById(R.id.remove_ads_button).performClick();
        TestSupport.idle();
        assertEquals("true", read("Users/" + uid + "/remove_ads").getValue());
        assertEquals(activity.getString(R.string.ads_removed),
                ((TextView) activity.findViewById(R.id.upgrade_status)).getText().toString());
        assertFalse(activity.findViewById(R.id.remove_ads_button).isEnabled());
    }
}
