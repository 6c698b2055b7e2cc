/*
 * Builds and shows a one-message AlertDialog with an optional positive button and an optional
 * negative button, each of which closes the dialog and then runs its own callback.
 */
package com.cytato.myeyegym2.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertsController {

    public static void showAlert(Context context, String message, String ok_button_title, final AlertCallbackInterface ok_callback, String cancel_button_title, final AlertCallbackInterface cancel_callback ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage(message);
        // Back or a tap outside closes the dialog without calling either callback.
        builder.setCancelable(true);

        // A null or empty title leaves the button out; if both are left out, the dialog can only
        // be cancelled.
        if (ok_button_title != null && ok_button_title.length() > 0) {
            builder.setPositiveButton(
                    ok_button_title,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is closed before the callback runs, so it is gone
                            // whatever the callback does.
                            dialog.cancel();
                            if (ok_callback != null) {
                                ok_callback.onButtonClicked();
                            }
                        }
                    });
        }

        if (cancel_button_title  != null && cancel_button_title .length() > 0) {
            builder.setNegativeButton(
                    cancel_button_title,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (cancel_callback != null) {
                                cancel_callback.onButtonClicked();
                            }
                        }
                    });
        }
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Run when its button is clicked; either callback may be null.
     */
    public interface AlertCallbackInterface {
        void onButtonClicked();
    }
}
