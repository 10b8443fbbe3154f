// Stand-in for Google Mobile Ads' load error: every load ends with one ("No fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError() {
        super("No fill: ads are not served here");
    }
}
