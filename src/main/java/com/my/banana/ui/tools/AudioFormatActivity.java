/*
 * Titled screen headed "格式转换"; the static start helper launches it from any activity with a plain
 * explicit intent carrying no extras.
 */
package com.my.banana.ui.tools;

import android.app.Activity;
import android.content.Intent;

import com.my.banana.base.ui.TitleActivity;

public class AudioFormatActivity extends TitleActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AudioFormatActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return "格式转换";
    }
}
