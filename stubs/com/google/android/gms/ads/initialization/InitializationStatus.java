/* Stand-in for Google Mobile Ads' start-up status; the app reads nothing from it. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
