/*
 * Callbacks from a ColorPickerDialog for a live change, a confirmed colour and a cancel, each
 * given the dialog.
 */
package com.my.banana.ui.view.colorpicker;

import com.my.banana.dialog.ColorPickerDialog;

public interface ColorChangeListener {

    void onColorChanged(ColorPickerDialog dialog, int color);

    void onColorConfirmed(ColorPickerDialog dialog, int color);

    void onCancel(ColorPickerDialog dialog);
}
