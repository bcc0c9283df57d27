package com.my.banana.ImageUtils.PathHelper;

/** Where exports are saved; filled with the default path when first needed. */
public class PathConfig {
    public static String savePath;
}
