/*
 * A TitleActivity screen whose only addition is the title 云存储.
 */
package com.my.banana.ui.exportshare;

import com.my.banana.base.ui.TitleActivity;

public class ExportUStorageActivity extends TitleActivity {

    @Override
    protected String getScreenTitle() {
        return "云存储";
    }
}
