package com.my.banana;

import android.os.Bundle;

import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.fragment.HomeFragment2;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment2()).commit();
        }
    }
}
