package app.sos.ui;

import android.util.Log;

import valvadex.ai_jaspery125.SOS.MainActivity;

public class InterstitialCallback extends d.b.b.a.a.j {
    public final AdLoadCallback owner;

    public InterstitialCallback(AdLoadCallback adLoadCallback) {
        this.owner = adLoadCallback;
    }

    /**
     * After a dismissal the next interstitial is requested. This is the only place here that asks
     * for a replacement.
     */
    @Override // d.b.b.a.a.j
    public void a() {
        MainActivity.loadInterstitialAd(this.owner.activity);
        Log.d("", "The ad was dismissed.");
    }

    @Override // d.b.b.a.a.j
    public void b(d.b.b.a.a.a_2 adError) {
        Log.d("", "The ad failed to show.");
    }

    /**
     * Clears the activity's stored ad once it has been shown.
     */
    @Override // d.b.b.a.a.j
    public void c() {
        this.owner.activity.interstitialAd = null;
        Log.d("", "The ad was shown.");
    }
}
