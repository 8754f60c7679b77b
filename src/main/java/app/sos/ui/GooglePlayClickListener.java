package app.sos.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import valvadex.ai_jaspery125.SOS.AboutActivity;

/** Opens this app's page in the Play Store app. */
public final class GooglePlayClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    public GooglePlayClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ACTION_VIEW on a market address hands this app's page to the Play Store app.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
