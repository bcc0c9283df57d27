/*
 * Wraps java.io.File and java.nio.file calls to copy, move, size, check and delete files by path.
 */
package com.my.banana.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCleaner {

    public static void copyFile(File source, File target) throws IOException {
        // Creates the target's missing parent folders so Files.copy can write into a new folder;
        // REPLACE_EXISTING lets it overwrite a file already there.
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Moves source over target. */
    public static void replaceFile(String source, String target) {
        new File(source).renameTo(new File(target));
    }

    /** The file's size, 0 when it doesn't exist. */
    public static long getFileSize(Context context, String path) {
        return new File(path).length();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
