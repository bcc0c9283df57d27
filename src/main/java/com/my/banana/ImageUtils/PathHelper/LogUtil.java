/*
 * Passes messages to the shared Logger, so this package has one logging entry point.
 */
package com.my.banana.ImageUtils.PathHelper;

import lib.common.util.log.Logger;

public class LogUtil {

    public static void log(String message) {
        Logger.log(message);
    }
}
