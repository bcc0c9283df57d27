/*
 * Draws generated anchor avatars and writes bitmaps to disk. loadAnchorHead builds a 96-pixel
 * bitmap itself and sets it straight on the ImageView; saveBitmap writes a PNG, creating the
 * parent folders first.
 */
package com.my.banana.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.my.banana.bl.tts.Anchor;

public class ImageUtils {
    /**
     * The avatar palette; a name's hash picks the entry, so reordering it changes every anchor's
     * colour.
     */
    private static final int[] HEAD_COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8};

    /** An anchor's head: the first character of its name on a circle in a colour of its own. */
    public static void loadAnchorHead(Activity activity, ImageView view, Anchor anchor) {
        String name = anchor.getDetail().getAnchor().getName();
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // hashCode is fixed for a given string, so the same name gets the same colour each time.
        paint.setColor(HEAD_COLORS[Math.abs(name.hashCode()) % HEAD_COLORS.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only the first character is drawn, centred on the circle by the ascent/descent shift.
        canvas.drawText(name.substring(0, 1), size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        view.setImageBitmap(bitmap);
    }

    /** Writes the bitmap as a PNG file. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value; an IOException is only
            // printed and the caller isn't told.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
