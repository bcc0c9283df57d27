package com.my.banana.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.ui.tools.AudioFaceActivity;

/**
 * A page of the main screen that belongs to the larger app: its title only. The 更多工具 page
 * also holds the 三联封面 entry, which opens the three-panel cover tool.
 */
public class TitlePageFragment extends BaseFragment {

    public static TitlePageFragment newInstance(String title, boolean withTools) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("tools", withTools);
        TitlePageFragment fragment = new TitlePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_title_page, container, false);
        ((TextView) root.findViewById(R.id.m_title_tv)).setText(requireArguments().getString("title"));
        root.findViewById(R.id.m_back_iv).setOnClickListener(v -> requireActivity().onBackPressed());
        View face = root.findViewById(R.id.m_face_tv);
        face.setVisibility(requireArguments().getBoolean("tools") ? View.VISIBLE : View.GONE);
        face.setOnClickListener(v -> startActivity(new Intent(requireActivity(), AudioFaceActivity.class)));
        return root;
    }
}
