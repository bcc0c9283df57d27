/*
 * Titled screen headed "加背景音"; the static start helper launches it from any activity with a plain
 * explicit intent carrying no extras.
 */
package com.my.banana.ui.tools;

import android.app.Activity;
import android.content.Intent;

import com.my.banana.base.ui.TitleActivity;

public class AudioMixActivity extends TitleActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AudioMixActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return "加背景音";
    }
}
