/*
 * Builds an AlertDialog whose content is a horizontal row of swatch views, one per entry in
 * COLORS, each 40 dp square with equal weight. The chosen colour lives in the color field: a tap
 * updates it and the title, and the positive button passes that field to onColorConfirmed, so
 * confirming without a tap returns the initial colour.
 */
package com.my.banana.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.my.banana.ui.view.colorpicker.ColorChangeListener;

/**
 * Picks a colour from a row of swatches. Each tap reports the colour; "确定" confirms the last
 * one. With showHex the title shows the chosen colour's code.
 */
public class ColorPickerDialog {
    static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFFD11F, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    private final Context context;
    private final boolean showHex;
    private final ColorChangeListener listener;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, boolean showHex, ColorChangeListener listener) {
        this.context = context;
        this.color = initialColor;
        this.showHex = showHex;
        this.listener = listener;
    }

    public void showPicker() {
        LinearLayout row = new LinearLayout(context);
        // 40 dp in pixels: 120 at density 3.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title())
                .setView(row)
                .setPositiveButton("确定", (d, which) -> listener.onColorConfirmed(this, color))
                .setNegativeButton("取消", (d, which) -> listener.onCancel(this))
                .create();
        for (int swatch : COLORS) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(v -> {
                color = swatch;
                // The title is rebuilt so the shown code follows the tapped swatch.
                dialog.setTitle(title());
                listener.onColorChanged(this, swatch);
            });
            row.addView(view, new LinearLayout.LayoutParams(size, size, 1));
        }
        dialog.show();
    }

    private String title() {
        // Masking with 0xFFFFFF drops alpha, so opaque white 0xFFFFFFFF shows as #FFFFFF; %06X
        // pads with zeros, so black shows as #000000.
        return showHex ? String.format("选择颜色 #%06X", color & 0xFFFFFF) : "选择颜色";
    }
}
