package com.my.banana.common.remote;

import lib.common.util.log.Logger;

/** Usage events; analytics is a stand-in that only logs. */
public class Analytics {

    public static void report(String typeName, String anchorId, String anchorName) {
        Logger.d("Analytics", "anchor selected: " + typeName + " " + anchorId + " " + anchorName);
    }
}
