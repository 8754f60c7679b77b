package app.sos.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertController;

import valvadex.ai_jaspery125.SOS.R;

public class StatusExplainDialogFragment extends b.l.b.l {
    @Override
    public Dialog C0(Bundle bundle) {
        b.b.c.g.a_2 builder = new b.b.c.g.a_2(j());
        // The view is inflated without a parent, so the dialog supplies its container.
        View inflate = n0().getLayoutInflater().inflate(R.layout.status_explain_dialog, null);
        AlertController.b_2 params = builder.a;
        // custom view, cancelable and title of the dialog
        params.o = inflate;
        params.k = true;
        params.d = E(R.string.status_explain_title);
        // The yes button has no action of its own.
        builder.c(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return builder.a();
    }
}
