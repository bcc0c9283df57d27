package com.my.banana.common.utils;

import com.my.banana.MyApplication;

import java.io.File;

/**
 * Where the app keeps its files, all under the app's own external files folder. Every dir ends
 * with a separator, so callers append a file name directly.
 */
public class AppStorage {

    private static String root() {
        File base = MyApplication.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = MyApplication.getContext().getFilesDir();
        }
        return base.getAbsolutePath() + File.separator;
    }

    public static String getCacheDir() {
        return root() + "cache" + File.separator;
    }

    /** The exported files, shown to the user as 存储卡/0_VoiceStudio/banana. */
    public static String getDefaultDir() {
        return root() + "banana" + File.separator;
    }

    /** The works' mp3 files. */
    public static String getWorksDir() {
        return root() + "works" + File.separator;
    }

    /** Exports are built in the works dir. */
    public static String getExportDir() {
        return getWorksDir();
    }

    /** What the audio tools write. */
    public static String getToolsDir() {
        return root() + "tools" + File.separator;
    }

    public static String getImageDir() {
        return root() + "image" + File.separator;
    }

    /** The cached charge list (one file in the cache dir). */
    public static String getChargeDir() {
        return getCacheDir() + "charge.dat";
    }

    /** The cached coupon (one file in the cache dir). */
    public static String getCouponPath() {
        return getCacheDir() + "coupon.dat";
    }

    public static String[] getDirectories() {
        return new String[]{getCacheDir(), getDefaultDir(), getWorksDir(), getToolsDir()};
    }
}
