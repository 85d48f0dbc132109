// Stand-in for Google Mobile Ads' InterstitialAd: the app only declares fields of this type.
package com.google.android.gms.ads;

public final class InterstitialAd {
    private InterstitialAd() {
    }
}
