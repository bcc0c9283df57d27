package com.my.banana.bl.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.my.banana.ImageUtils.listener.CommandCallback;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.utils.TaskExecutor;

import java.io.File;

import standin.FfmpegEngine;

/**
 * The app's ffmpeg commands. They run on a background thread; their callbacks come on the main
 * thread. Works' PCM is 16 kHz mono 16-bit; the aigc text marks a file as generated.
 */
public class FfmpgeCMD {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onResult(int returnCode, long executeOutput);

        void onProgress(int percentage);
    }

    public interface ProgressListener {
        /** progress 0 is success, anything else the command's failure code. */
        void onProgress(int progress, long duration);

        void onStatusChanged(int status);
    }

    /** Runs the command and hands its exit code and run time to done, on the main thread. */
    private static void run(IntLongConsumer done, String outPath, String... args) {
        TaskExecutor.getInstance().execute(() -> {
            new File(outPath).getParentFile().mkdirs();
            long start = System.currentTimeMillis();
            int code = FfmpegEngine.execute(args);
            long took = System.currentTimeMillis() - start;
            MAIN.post(() -> done.accept(code, took));
        });
    }

    private interface IntLongConsumer {
        void accept(int code, long took);
    }

    private static IntLongConsumer toCallback(CommandCallback callback, String outPath) {
        return (code, took) -> {
            if (code == 0) {
                callback.onSuccess(outPath);
            } else {
                callback.onFailed("ffmpeg exited with " + code);
            }
        };
    }

    /** Any audio to mp3 at outPath; the callback gets outPath. */
    public static void convertAudio(String inPath, String outPath, SaveCallback callback) {
        run((code, took) -> {
            if (code == 0) {
                callback.onSuccess(outPath);
            } else {
                callback.onFailed("ffmpeg exited with " + code);
            }
        }, outPath, "-i", inPath, "-vn", "-acodec", "libmp3lame", "-q:a", "4", outPath);
    }

    /** A work's PCM to mp3. */
    public static void convert(String pcmPath, String outPath, CommandCallback callback) {
        run(toCallback(callback, outPath), outPath, "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", pcmPath, "-acodec", "libmp3lame", outPath);
    }

    /**
     * An mp3 copied to outPath with the aigc mark. An output path whose folder doesn't exist
     * (a name with a separator in it) throws at once.
     */
    public static void convert(String inPath, String outPath, String aigc, ProgressListener listener) {
        if (!new File(outPath).getParentFile().isDirectory()) {
            throw new IllegalArgumentException("invalid output name: " + outPath);
        }
        run((code, took) -> listener.onProgress(code, took), outPath, "-i", inPath, "-metadata", "comment=" + mark(aigc), "-codec", "copy", outPath);
    }

    /**
     * Audio or video copied to outPath with the aigc mark. With a null listener it runs on the
     * calling thread and has ended when it returns.
     */
    public static void mix(String inPath, String outPath, String aigc, Listener listener) {
        String[] args = {"-i", inPath, "-metadata", "comment=" + mark(aigc), "-codec", "copy", outPath};
        if (listener == null) {
            new File(outPath).getParentFile().mkdirs();
            FfmpegEngine.execute(args);
            return;
        }
        run(listener::onResult, outPath, args);
    }

    /** An mp4 of the first picture in picDir (black when there is none) for as long as the mp3. */
    public static void composeVideo(String picDir, String mp3Path, String outPath, CommandCallback callback) {
        File[] pictures = new File(picDir).listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
        String[] picture = pictures != null && pictures.length > 0
                ? new String[]{"-loop", "1", "-i", pictures[0].getPath()}
                : new String[]{"-f", "lavfi", "-i", "color=c=black:s=640x360"};
        run(toCallback(callback, outPath), outPath, picture[0], picture[1], picture[2], picture[3], "-i", mp3Path, "-shortest",
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "mpeg4", "-c:a", "aac", outPath);
    }

    private static String mark(String aigc) {
        return aigc == null ? "" : aigc;
    }
}
