/*
 * Wraps an AlertDialog: title and message are set at construction, and the two buttons are
 * attached only in show. Each button reads the listener field when pressed, so the listener in
 * place at that moment is the one called.
 */
package com.my.banana.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmDialog {
    private final AlertDialog.Builder builder;
    private final String confirmText;
    private final String cancelText;
    private Listener listener;

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.setPositiveButton(confirmText, (d, which) -> listener.onConfirm())
                .setNegativeButton(cancelText, (d, which) -> listener.onCancel())
                .show();
    }
}
