/*
 * Supplies TitleActivity the heading "音频合并"; it has no start helper.
 */
package com.my.banana.ui.tools;

import com.my.banana.base.ui.TitleActivity;

public class AudioMergeActivity extends TitleActivity {

    @Override
    protected String getScreenTitle() {
        return "音频合并";
    }
}
