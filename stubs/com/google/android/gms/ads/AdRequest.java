// Stand-in for Google Mobile Ads' AdRequest: a request for an ad, with its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code a request gets when no ad is served for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
