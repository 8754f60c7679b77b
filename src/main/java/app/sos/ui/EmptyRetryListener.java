package app.sos.ui;

import android.content.DialogInterface;

import valvadex.ai_jaspery125.SOS.MainActivity;

public class EmptyRetryListener implements DialogInterface.OnClickListener {
    public EmptyRetryListener(MainActivity mainActivity) {
    }

    /**
     * Click handler with no effect; the activity argument is not kept.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
