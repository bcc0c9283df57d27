/*
 * Sends one "anchor_selected" event through MobclickAgent, with the type name, anchor id and
 * anchor name joined by spaces. For example, "A", "7" and "B" give "A 7 B", and a null part
 * appears as "null".
 */
package com.my.banana.common.remote;

import com.my.banana.MyApplication;
import com.umeng.analytics.MobclickAgent;

/** Usage events, handed to the analytics service. */
public class Analytics {

    public static void report(String typeName, String anchorId, String anchorName) {
        MobclickAgent.onEvent(MyApplication.getContext(), "anchor_selected", typeName + " " + anchorId + " " + anchorName);
    }
}
