/*
 * Supplies TitleActivity the heading "主播列表" and adds nothing else.
 */
package com.my.banana.ui.tts;

import com.my.banana.base.ui.TitleActivity;

public class AnchorActivity extends TitleActivity {

    @Override
    protected String getScreenTitle() {
        return "主播列表";
    }
}
