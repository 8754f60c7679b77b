/*
 * Follows the full-screen life of an interstitial ad for the activity reached through its
 * AdLoadCallback. Showing the ad clears the activity's stored ad, because an interstitial can be
 * shown only once. Dismissal asks MainActivity to load the next ad.
 */
package app.sos.ui;

import android.util.Log;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialCallback extends FullScreenContentCallback {
    public final AdLoadCallback owner;

    public InterstitialCallback(AdLoadCallback adLoadCallback) {
        this.owner = adLoadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        MainActivity.loadInterstitialAd(this.owner.activity);
        Log.d("", "The ad was dismissed.");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("", "The ad failed to show.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        this.owner.activity.interstitialAd = null;
        Log.d("", "The ad was shown.");
    }
}
