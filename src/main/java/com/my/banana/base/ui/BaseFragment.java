package com.my.banana.base.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /** Gives the status bar the colour of the fragment's head. */
    public void setHeadColor(View headView) {
        ((BaseActivity) requireActivity()).setupTitleBar(headView);
    }
}
