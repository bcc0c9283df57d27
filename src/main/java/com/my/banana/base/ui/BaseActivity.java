package com.my.banana.base.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    /** Gives the status bar the colour of the screen's title bar. */
    public void setupTitleBar(View titleBar) {
        if (titleBar != null && titleBar.getBackground() instanceof ColorDrawable) {
            getWindow().setStatusBarColor(((ColorDrawable) titleBar.getBackground()).getColor());
        }
    }
}
