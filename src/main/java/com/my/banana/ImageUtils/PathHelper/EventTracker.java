package com.my.banana.ImageUtils.PathHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.my.banana.ImageUtils.listener.VipDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class EventTracker {

    /** Usage events, handed to the analytics service. */
    public static void track(Context context, String event, String message) {
        MobclickAgent.onEvent(context, event, message);
    }

    /** Offers VIP: cancel answers 0, open answers 1. */
    public static void showVipDialog(Context context, String message, String cancel, String open, VipDialogListener listener) {
        DialogHelper.showDialog(context, message, cancel, open, listener::onResult);
    }

    /** The MediaStore row of an mp4 file. */
    public static ContentValues buildMediaValues(File file, long time, long duration, String title) {
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From Android Q apps may not set the file path of a MediaStore row.
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        }
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /** From Android Q the row holds no path, so the file's bytes are written into it. */
    public static void writeMediaBytes(ContentResolver resolver, Uri uri, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
