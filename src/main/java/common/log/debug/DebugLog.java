/*
 * Both methods do the same: log the message under Logger's fixed tag.
 */
package common.log.debug;

import lib.common.util.log.Logger;

public class DebugLog {

    public static void log(String message) {
        Logger.log(message);
    }

    public static void debug(String message) {
        Logger.log(message);
    }
}
