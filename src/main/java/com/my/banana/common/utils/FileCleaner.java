package com.my.banana.common.utils;

import java.io.File;

public class FileCleaner {

    /** Deletes a folder and all it holds. */
    public static void clearDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
