package app.sos.ui;

import android.util.Log;

import valvadex.ai_jaspery125.SOS.MainActivity;

public class AdLoadCallback extends d.b.b.a.a.x.b_2 {
    public final MainActivity activity;

    public AdLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * A failed load leaves the activity with no ad and logs the error text.
     */
    @Override
    public void a(d.b.b.a.a.k error) {
        Log.i("", error.b);
        this.activity.interstitialAd = null;
    }

    @Override
    public void b(Object obj) {
        // Throws ClassCastException if the loaded object is not this ad type.
        d.b.b.a.a.x.a_2 ad = (d.b.b.a.a.x.a_2) obj;
        this.activity.interstitialAd = ad;
        // The callback holds this object so it can reach the activity.
        ad.b(new InterstitialCallback(this));
        Log.i("", "AdLoaded");
    }
}
