/*
 * Passes a tag and message straight to Logger.d at debug level.
 */
package common.core.tools.logging;

import lib.common.util.log.Logger;

public class InfoLogger {

    public static void logInfo(String tag, String message) {
        Logger.d(tag, message);
    }
}
