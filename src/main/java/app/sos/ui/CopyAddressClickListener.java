/*
 * Click handler that copies whatever the activity's location text view currently shows onto the
 * system clipboard as plain text, then confirms with a short toast.
 */
package app.sos.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import valvadex.ai_jaspery125.SOS.MainActivity;
import valvadex.ai_jaspery125.SOS.R;

/** Copies the location address displayed to the user. Shows a toast on copy success. */
public final class CopyAddressClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public CopyAddressClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the view at click time, so a status message shown there instead of an address is
        // copied as it stands.
        String currentLocation = activity.latestLocationText.getText().toString();
        // The same string serves as the clip's label and its content.
        ClipData clip = ClipData.newPlainText(currentLocation, currentLocation);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.address_copied_clipboard), Toast.LENGTH_SHORT).show();
    }
}
