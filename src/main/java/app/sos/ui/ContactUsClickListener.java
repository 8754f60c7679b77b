/*
 * Click handler for the about screen that opens the contact page's fixed web address through a
 * view intent, letting the system choose the app that shows it.
 */
package app.sos.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import valvadex.ai_jaspery125.SOS.AboutActivity;

/** Opens the contact us webpage of app in a browser. */
public final class ContactUsClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    public ContactUsClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The address is parsed anew on each click; no chooser is forced.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.maker-site.example/contact-us")));
    }
}
