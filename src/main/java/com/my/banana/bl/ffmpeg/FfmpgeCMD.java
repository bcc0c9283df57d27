package com.my.banana.bl.ffmpeg;

import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.utils.TaskExecutor;

import java.io.File;

import standin.FfmpegEngine;

/** The app's ffmpeg commands, run by the ffmpeg engine in the background. */
public class FfmpgeCMD {

    /** Any audio to mp3 at outPath; the callback gets outPath. */
    public static void convertAudio(String inPath, String outPath, SaveCallback callback) {
        run(callback, outPath, "-i", inPath, "-vn", "-acodec", "libmp3lame", "-q:a", "4", outPath);
    }

    private static void run(SaveCallback callback, String outPath, String... args) {
        TaskExecutor.getInstance().execute(() -> {
            new File(outPath).getParentFile().mkdirs();
            int code = FfmpegEngine.execute(args);
            if (code == 0) {
                callback.onSuccess(outPath);
            } else {
                callback.onFailed("ffmpeg exited with " + code);
            }
        });
    }
}
