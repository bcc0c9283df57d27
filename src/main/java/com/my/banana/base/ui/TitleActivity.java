package com.my.banana.base.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.my.banana.R;

/**
 * A screen with its title bar only: the home screen's tools and voice screens, whose own work
 * lies outside this part of the app.
 */
public abstract class TitleActivity extends BaseActivity {

    protected abstract String getScreenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        ((TextView) findViewById(R.id.m_title_tv)).setText(getScreenTitle());
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        setupTitleBar(findViewById(R.id.title_layout));
    }
}
