/*
 * Builds and at once shows AlertDialogs that cannot be cancelled, so back presses and outside
 * touches do nothing and only a button closes them. Each button's click is forwarded to the
 * caller's listener, which is where the caller learns the choice.
 */
package com.renrilia.android.tvfood.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert (one button) and confirm (two buttons) dialogs.
 */
public class CommAlertMessageBox {

    public interface PositiveClickListener {
        void clickListener();
    }

    public interface ConfirmClickListener {
        void positiveclickListener();

        void negativeClickListener();
    }

    /**
     * listener may be null; OK then only closes the dialog.
     */
    public static void alert(Context context, String msg, final PositiveClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread from the click; the dialog closes itself after
                        // the click.
                        if (listener != null) listener.clickListener();
                    }
                })
                .show();
    }

    /**
     * listener must be non-null, since both buttons call it directly; the button texts are taken
     * as given.
     */
    public static void confirm(Context context, String msg, final ConfirmClickListener listener, String positiveText, String negativeText) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positiveclickListener();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negativeClickListener();
                    }
                })
                .show();
    }
}
