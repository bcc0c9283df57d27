/*
 * Static helpers for simple AlertDialogs: a rename prompt that edits a work's title in place, a
 * one-button message box, and a waiting dialog returned to the caller. None keeps a reference
 * after showing.
 */
package com.my.banana.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.my.banana.bl.db.TTSData;

public class DialogUtils {

    public interface DialogCallback {
        void onCancel();

        void onRefresh();
    }

    /** Lets the user rename a work: confirm takes the new title and calls onRefresh. */
    public static void show(Context context, TTSData ttsData, DialogCallback callback) {
        EditText input = new EditText(context);
        input.setText(ttsData.title);
        new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(input)
                .setPositiveButton("确定", (d, which) -> {
                    // The title is trimmed and written into the passed object itself; nothing here
                    // saves it, and an all-blank entry becomes an empty title.
                    ttsData.title = input.getText().toString().trim();
                    callback.onRefresh();
                })
                .setNegativeButton("取消", (d, which) -> callback.onCancel())
                .show();
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("知道了", null).show();
    }

    /** A waiting dialog with the tip; the caller dismisses it. */
    public static AlertDialog showProgress(Context context, String tip) {
        // setCancelable(false) stops back presses and outside taps from closing it.
        return new AlertDialog.Builder(context).setMessage(tip).setCancelable(false).show();
    }
}
