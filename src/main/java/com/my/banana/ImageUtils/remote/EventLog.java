package com.my.banana.ImageUtils.remote;

import android.content.Context;

import lib.common.util.log.Logger;

/** Usage events; analytics is a stand-in that only logs. */
public class EventLog {

    public static void logEvent(Context context, String event, String value) {
        Logger.d("EventLog", event + " " + value);
    }
}
