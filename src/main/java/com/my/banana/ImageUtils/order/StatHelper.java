/*
 * Reports member-centre events to Umeng analytics, all under the one event id "page_open".
 */
package com.my.banana.ImageUtils.order;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Member-centre statistics, handed to the analytics service. */
public class StatHelper {
    private final Context context;

    private StatHelper(Context context) {
        this.context = context;
    }

    public static StatHelper getInstance(Context context) {
        return new StatHelper(context);
    }

    public void report(String event, Object data) {
        // Joins the context's class name, the event and the data's text; e.g. ChargeActivity
        // reporting "buy" with 3 sends "ChargeActivity buy 3".
        MobclickAgent.onEvent(context, "page_open", context.getClass().getSimpleName() + " " + event + " " + data);
    }
}
