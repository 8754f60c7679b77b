/*
 * Click handler for the about screen that starts a mailto view intent, so the system opens a mail
 * app addressed to the developers.
 */
package app.sos.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import valvadex.ai_jaspery125.SOS.AboutActivity;

/** Opens the email app with a new email to the developers. */
public final class EmailClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    public EmailClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ACTION_VIEW with a mailto URI lets any app handling that scheme respond, not only email
        // clients.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:contact@maker-site.example")));
    }
}
