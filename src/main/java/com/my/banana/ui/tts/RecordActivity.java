/*
 * Supplies TitleActivity the heading "录音" and adds nothing else.
 */
package com.my.banana.ui.tts;

import com.my.banana.base.ui.TitleActivity;

public class RecordActivity extends TitleActivity {

    @Override
    protected String getScreenTitle() {
        return "录音";
    }
}
