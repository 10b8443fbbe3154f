// Stand-in for Google Mobile Ads' initialisation status (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
