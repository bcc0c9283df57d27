package com.my.banana.ImageUtils.order;

import android.content.Context;

import lib.common.util.log.Logger;

/** Member-centre statistics; analytics is a stand-in that only logs. */
public class StatHelper {
    private final Context context;

    private StatHelper(Context context) {
        this.context = context;
    }

    public static StatHelper getInstance(Context context) {
        return new StatHelper(context);
    }

    public void report(String event, Object data) {
        Logger.d("StatHelper", context.getClass().getSimpleName() + " opened " + event + " " + data);
    }
}
