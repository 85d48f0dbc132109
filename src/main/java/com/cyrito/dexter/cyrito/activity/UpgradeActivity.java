/*
 * Shows whether ads are removed for the signed-in user by watching their remove_ads node, and
 * offers a purchase button that stays enabled only while that node does not read "true". A click
 * starts a store purchase, and a paid result writes "true" to the same node. The value listener
 * then picks up that write and updates the status text and button, so the purchase callback does
 * no UI work itself. The listener is attached in onCreate and detached in onDestroy, and both
 * steps use the two fields.
 */
package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import billing.StoreBilling;

/**
 * Removing the ads: a purchase through the store's billing; only a paid purchase sets
 * Users/<uid>/remove_ads to "true", which the ad banners read.
 */
public class UpgradeActivity extends AppCompatActivity {

    /**
     * Users/<uid>/remove_ads, kept so that the purchase callback writes to, and onDestroy detaches
     * from, the same node the listener watches.
     */
    private DatabaseReference mDatabaseRemoveAds;
    /**
     * The object returned by addValueEventListener, kept only so onDestroy can remove it.
     */
    private ValueEventListener mRemoveAdsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        final TextView status = findViewById(R.id.upgrade_status);
        final Button removeAds = findViewById(R.id.remove_ads_button);

        // The path is built from the signed-in user's uid, so each account has its own flag.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mDatabaseRemoveAds = FirebaseDatabase.getInstance().getReference()
                .child(Constants.USERS_LOCATION).child(uid).child(Constants.REMOVE_ADS);
        mRemoveAdsListener = mDatabaseRemoveAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Compares the value's string form, so both a stored boolean true and the string
                // "true" count as removed. A missing node gives null, String.valueOf turns it into
                // "null", and the offer is shown.
                boolean adsRemoved = "true".equals(String.valueOf(dataSnapshot.getValue()));
                status.setText(adsRemoved ? R.string.ads_removed : R.string.remove_ads_offer);
                // Once ads are removed the button is disabled, so this screen cannot start a
                // second purchase.
                removeAds.setEnabled(!adsRemoved);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreBilling.purchase(Constants.REMOVE_ADS, new StoreBilling.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        if (paid) {
                            // Only writes the flag; the value listener above reacts to the change
                            // and switches the text and the button.
                            mDatabaseRemoveAds.setValue("true");
                        } else {
                            Toast.makeText(UpgradeActivity.this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops database callbacks from touching the views of a destroyed activity.
        mDatabaseRemoveAds.removeEventListener(mRemoveAdsListener);
    }
}
