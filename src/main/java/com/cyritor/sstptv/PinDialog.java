/*
 * Wraps a one-field AlertDialog that asks for a numeric PIN and hands the result to a PinListener.
 * Each dismissal reaches the listener through exactly one callback: OK passes the text, while
 * Cancel, back or a touch outside reports a cancel.
 */
package com.cyritor.sstptv;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the parental PIN. OK hands the typed text to onApplyPin; Cancel or back calls
 * onCancelPin.
 */
public class PinDialog {
    /**
     * The dialog is built once, so calling show again reuses the same field along with whatever
     * text it still holds.
     */
    AlertDialog dialog;

    public PinDialog(Activity activity, final PinListener listener) {
        final EditText pinField = new EditText(activity);
        // The number class with the password variation gives a digit keypad and masks what is
        // typed.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Enter PIN")
                .setView(pinField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed on unchecked and may be empty; comparing it with the
                        // stored PIN is the listener's job.
                        listener.onApplyPin(pinField.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelPin();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside cancels the dialog instead of pressing a button,
                        // so this path is needed for the listener to learn of it.
                        listener.onCancelPin();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
