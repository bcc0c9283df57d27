/*
 * Keeps the running Application in a static field so code without a Context can reach one; all
 * three getters return that same object, which is null until onCreate runs.
 */
package com.my.banana;

import android.app.Application;
import android.content.Context;

import com.my.banana.common.utils.AppStorage;

import java.io.File;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Creates the folders the tools and exports write to. Called once storage access is granted.
     */
    public void initDirectories() {
        for (String dir : AppStorage.getDirectories()) {
            // mkdirs also creates missing parents, and its result is ignored, so a folder that
            // already exists causes no trouble.
            new File(dir).mkdirs();
        }
    }
}
