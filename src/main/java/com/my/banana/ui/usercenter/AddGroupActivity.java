/*
 * Supplies TitleActivity the heading "联系客服" and adds nothing else.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.base.ui.TitleActivity;

public class AddGroupActivity extends TitleActivity {

    @Override
    protected String getScreenTitle() {
        return "联系客服";
    }
}
