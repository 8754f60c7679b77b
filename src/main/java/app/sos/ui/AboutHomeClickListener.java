/*
 * Click handler for the about screen that hands a fixed web address to the system as a view
 * intent, so a browser or other matching app opens it.
 */
package app.sos.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import valvadex.ai_jaspery125.SOS.AboutActivity;

/** Opens the developer website in a browser. */
public final class AboutHomeClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    public AboutHomeClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // No chooser is forced; the system picks or asks for the handling app.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.maker-site.example/")));
    }
}
