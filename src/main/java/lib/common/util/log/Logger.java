/*
 * Thin wrapper over android.util.Log at debug level: d takes the caller's tag, log always uses
 * TAG.
 */
package lib.common.util.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "banana";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
