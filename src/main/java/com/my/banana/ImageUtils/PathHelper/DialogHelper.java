/*
 * Shows a two-button alert and reports the tapped button to an OnItemSelectListener as an index,
 * so callers such as the VIP offer can branch on 0 or 1.
 */
package com.my.banana.ImageUtils.PathHelper;

import android.app.AlertDialog;
import android.content.Context;

import com.my.banana.common.listener.OnItemSelectListener;

public class DialogHelper {

    /** A message with two choices: left is item 0, right is item 1. */
    public static void showDialog(Context context, String message, String left, String right, OnItemSelectListener listener) {
        // The dialog appears at once, but the listener runs only when a button is tapped, so
        // closing it another way reports nothing.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(left, (d, which) -> listener.onItemSelected(0))
                .setPositiveButton(right, (d, which) -> listener.onItemSelected(1))
                .show();
    }
}
