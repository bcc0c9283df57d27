/*
 * Computes panel rectangles from a layout number and a bitmap's size in one place, panels, which
 * both the numbering and the cutting use, so drawn numbers line up with cut pieces. Text drawing
 * turns dp sizes and paddings into pixels with the display density. The drawing methods work on a
 * mutable ARGB_8888 copy and return it, leaving the source bitmap as it was.
 */
package com.my.banana.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.my.banana.bl.bizinterface.model.ImagePiece;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws and splits the three-panel covers. Layout 1 (9:4) is three columns, layout 2 (9:8) a big
 * panel on the left with two above each other on the right, layout 3 (3:4) three rows. Sizes are
 * in dp.
 */
public class FaceProcessorHelper {

    /** The three panels of a layout, in order. */
    static Rect[] panels(int type, int w, int h) {
        // Layout 2 gives the left panel two thirds of the width: w=900, h=800 gives left=600 and
        // panels (0,0,600,800), (600,0,900,400) and (600,400,900,800).
        if (type == 2) {
            int left = w * 2 / 3;
            return new Rect[]{new Rect(0, 0, left, h), new Rect(left, 0, w, h / 2), new Rect(left, h / 2, w, h)};
        }
        // Any type other than 2 or 3 takes the columns branch below.
        Rect[] rects = new Rect[3];
        for (int i = 0; i < 3; i++) {
            // Integer division splits the size with no gaps or overlaps: w=100 gives columns 0–33,
            // 33–66 and 66–100, the last edge always reaching w because 3*w/3 is w.
            rects[i] = type == 3 ? new Rect(0, h * i / 3, w, h * (i + 1) / 3) : new Rect(w * i / 3, 0, w * (i + 1) / 3, h);
        }
        return rects;
    }

    private static Paint paint(Context context, int textSizeDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setFakeBoldText(true);
        // dp to pixels: 14 dp at density 3 gives a 42 px text size.
        paint.setTextSize(textSizeDp * context.getResources().getDisplayMetrics().density);
        return paint;
    }

    private static Bitmap addText(Context context, Bitmap source, String text, int textSizeDp, int color, int padX, int padY, boolean right) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = paint(context, textSizeDp, color);
        float density = context.getResources().getDisplayMetrics().density;
        // Right-aligned text ends padX dp from the right edge: width 300, padX 10, density 2, text
        // 80 px wide gives x = 300 - 20 - 80 = 200.
        float x = right ? result.getWidth() - padX * density - paint.measureText(text) : padX * density;
        // ascent is negative, so subtracting it moves the baseline down and puts the top of the
        // text padY dp below the top edge.
        new Canvas(result).drawText(text, x, padY * density - paint.ascent(), paint);
        return result;
    }

    public static Bitmap addLeftText(Context context, Bitmap source, String text, int textSizeDp, int color, int padX, int padY) {
        return addText(context, source, text, textSizeDp, color, padX, padY, false);
    }

    public static Bitmap addRightText(Context context, Bitmap source, String text, int textSizeDp, int color, int padX, int padY) {
        return addText(context, source, text, textSizeDp, color, padX, padY, true);
    }

    /** Numbers each panel at its centre: 1, 2, 3, or 3, 2, 1 when not positive. */
    private static Bitmap applyLayout(Context context, Bitmap source, int type, boolean positive, int textSizeDp, int color) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Panel numbers are drawn at twice the given size.
        Paint paint = paint(context, textSizeDp * 2, color);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect[] rects = panels(type, result.getWidth(), result.getHeight());
        for (int i = 0; i < rects.length; i++) {
            // When not positive, panel 0 shows 3 and panel 2 shows 1.
            String number = String.valueOf(positive ? i + 1 : rects.length - i);
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on the panel's centre rather than sitting on it.
            canvas.drawText(number, rects[i].exactCenterX(), rects[i].exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return result;
    }

    public static Bitmap applyLayoutOne(Context context, Bitmap source, boolean positive, int textSizeDp, int color) {
        return applyLayout(context, source, 1, positive, textSizeDp, color);
    }

    public static Bitmap applyLayoutTwo(Context context, Bitmap source, boolean positive, int textSizeDp, int color) {
        return applyLayout(context, source, 2, positive, textSizeDp, color);
    }

    public static Bitmap applyLayoutThree(Context context, Bitmap source, boolean positive, int textSizeDp, int color) {
        return applyLayout(context, source, 3, positive, textSizeDp, color);
    }

    /** Cuts the picture into the count panels of the layout type. */
    public static List<ImagePiece> splitBitmap(Bitmap source, int count, int type) {
        List<ImagePiece> pieces = new ArrayList<>();
        Rect[] rects = panels(type, source.getWidth(), source.getHeight());
        // A count above three still yields at most three pieces, and a count of 0 gives an empty
        // list.
        for (int i = 0; i < count && i < rects.length; i++) {
            Rect r = rects[i];
            // Each piece's index is its panel order, and the rect lies inside the source because
            // panels was given the source's own size.
            pieces.add(new ImagePiece(i, Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height())));
        }
        return pieces;
    }
}
