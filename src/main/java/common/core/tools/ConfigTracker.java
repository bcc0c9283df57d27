package common.core.tools;

import android.content.Context;

import lib.common.util.log.Logger;

/** Export locations for the config statistics; analytics is a stand-in that only logs. */
public class ConfigTracker {

    public static void logEvent(Context context, String value) {
        Logger.d("ConfigTracker", value);
    }
}
