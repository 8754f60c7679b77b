/*
 * Receives the result of an interstitial ad load. Success stores the ad on the MainActivity and
 * attaches an InterstitialCallback; failure logs the error and clears the stored ad.
 */
package app.sos.ui;

import android.util.Log;

import valvadex.ai_jaspery125.SOS.MainActivity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public AdLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.i("", error.getMessage());
        this.activity.interstitialAd = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        this.activity.interstitialAd = ad;
        // The callback keeps this object so it can reach the same activity once the ad is shown or
        // dismissed.
        ad.setFullScreenContentCallback(new InterstitialCallback(this));
        Log.i("", "AdLoaded");
    }
}
