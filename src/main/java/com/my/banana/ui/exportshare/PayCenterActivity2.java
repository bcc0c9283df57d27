/*
 * Supplies TitleActivity with the fixed screen heading "充值中心" and nothing more.
 */
package com.my.banana.ui.exportshare;

import com.my.banana.base.ui.TitleActivity;

public class PayCenterActivity2 extends TitleActivity {

    @Override
    protected String getScreenTitle() {
        return "充值中心";
    }
}
