/*
 * Stand-in for Google Mobile Ads' MobileAds (the ad SDK is not served here): there is nothing to
 * set up, so initialize reports that it is done at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
