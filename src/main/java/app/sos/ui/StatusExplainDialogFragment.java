/*
 * Builds the status explanation dialog each time the fragment creates its dialog; its only button
 * uses the platform's yes label, and the back key can also close it.
 */
package app.sos.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import valvadex.ai_jaspery125.SOS.R;

public class StatusExplainDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A null parent is used because AlertDialog supplies the container, so root layout params
        // from the XML are not applied.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.status_explain_dialog, null);
        // custom view, cancelable and title of the dialog
        builder.setView(view);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.status_explain_title));
        // The listener is empty, because an AlertDialog button dismisses the dialog by itself
        // after the click.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return builder.create();
    }
}
