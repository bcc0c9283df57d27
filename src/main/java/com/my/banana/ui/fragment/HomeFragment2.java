/*
 * Builds a home screen fragment with a five-cell grid of audio tools above an anchor list that
 * loads on a background thread. onCreateView binds views, registers with RxBus and calls
 * initTools. initTools fills the grid and starts a thread that reads anchor types, filters anchors
 * for the first type and messages the handler, which builds the anchor adapter on its own looper.
 * A tool tap goes through storage-permission checks before openTool starts a screen or posts a bus
 * event. An anchor tap writes it into the shared TtsConfig, either at once or after an emotion
 * dialog, and announces the choice through "refresh" events on RxBus.
 */
package com.my.banana.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.bizinterface.model.ToolsBean;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.remote.Analytics;
import com.my.banana.core.config.RemoteConfig;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.tools.PermissionHelper;
import com.my.banana.common.tools.Player;
import com.my.banana.common.tools.TtsConfig;
import com.my.banana.common.utils.ImageUtils;
import com.my.banana.permission.PermissionInterceptor;
import com.my.banana.ui.adapter.AnchorAdapter;
import com.my.banana.ui.adapter.EmotionAdapter;
import com.my.banana.ui.adapter.ToolsAdapter;
import com.my.banana.ui.tools.AudioCutActivity;
import com.my.banana.ui.tools.AudioFormatActivity;
import com.my.banana.ui.tools.AudioMergeActivity;
import com.my.banana.ui.tools.AudioMixActivity;
import com.my.banana.ui.tts.AnchorActivity;
import com.my.banana.ui.tts.RecordActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import utilkit.storage.prefs.SpUtils;

/**
 * Registered on RxBus from onCreateView until onDestroyView, so onRefresh only receives events
 * while the view exists.
 */
public class HomeFragment2 extends BaseFragment {

    /**
     * Bound by ButterKnife in onCreateView, so it is null before the view is created.
     */
    @BindView(R.id.m_tools_rv)
    RecyclerView mToolsRv;
    @BindView(R.id.m_anchor_lv)
    ListViewForScrollView mAnchorLV;

    ToolsAdapter toolsAdapter;
    AnchorAdapter anchorAdapter;
    View rootView;
    /**
     * Parallel arrays filled by the loader thread, where index i of names, types and tags
     * describes the same type item; each has one more slot than there are items, and the loop
     * leaves that slot unfilled.
     */
    String[] names;
    String[] types;
    String[] tags;
    private final List<ToolsBean> toolsList = new ArrayList<>();
    /**
     * Never reassigned in this class, so openAnchorTts reports names[0] to analytics.
     */
    int currentIndex = 0;
    /**
     * Written by filterAnchors on the loader thread and read on the handler's looper once message
     * 1000 arrives; filterAnchors may also replace it with the showAnchors list itself.
     */
    List<Anchor> anchorList = new ArrayList<>();
    /**
     * Unfiltered result of AnchorManager for the last non-"99" type passed to filterAnchors.
     */
    List<Anchor> showAnchors;
    private AnchorTypes anchorTypes;

    /**
     * This handler is bound to the looper of the thread that constructs the fragment. Message 1000
     * is sent by the loader thread in initTools once anchorList is filled, so the adapter is
     * always built on that looper and not on the loader thread. A fragment that has left its
     * screen by then builds none.
     */
    Handler handler = new Handler(msg -> {
        if (msg.what == 1000 && isAdded()) {
            initAnchorAdapter();
        }
        return false;
    });

    /**
     * Runs only from the handler, after the loader thread has filled types and anchorList, so
     * types[0] is set by the time it is read here.
     */
    private void initAnchorAdapter() {
        anchorAdapter = new AnchorAdapter(requireContext());
        anchorAdapter.setData(anchorList, 0);
        // The mode is the same first type that the loader thread used to filter anchorList.
        anchorAdapter.setMode(types[0]);//默认接口返回第一个
        anchorAdapter.setPlayListener((index, position, mode) -> {
            // The row position is an index into anchorList. Mode "9" opens the emotion picker
            // first; every other mode applies the anchor at once.
            Anchor anchor = anchorList.get(position);
            // The id is read before the branch but is used only by the openAnchorTts path.
            String anchorId = anchor.getDetail().getAnchor().getId();
            if ("9".equals(mode)) {
                showEmotionDialog(anchor);
            } else {
                openAnchorTts(index, "tts", anchor, anchorId);
            }

        });
        mAnchorLV.setAdapter(anchorAdapter);
    }

    /**
     * The position indexes toolsList, whose ids equal their positions because initTools adds ids 0
     * to 4 in order. The pref flag "refuse_sdcard" records an earlier refusal: once it is true, a
     * tap only shows a tip and asks for nothing.
     */
    private void onToolItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (NumericUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // Clearing the flag means that if the permission is later missing, the
            // rationale-and-request path runs again instead of the tip.
            SpUtils.put(getActivity(), "refuse_sdcard", false);
            openTool(toolsList.get(position).getId());
        } else {
            boolean refuseStorage = (boolean) SpUtils.get(getActivity(), "refuse_sdcard", false);
            if (refuseStorage) {
                NumericUtil.showPermissionTip(getActivity(), "读取手机存储权限");
                return;
            }
            // PermissionHelper gets the pref key so the request can record the outcome, and the
            // tool opens only from its success callback.
            NumericUtil.showStorageRationale(getActivity(), () -> PermissionHelper.requestPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE", "refuse_sdcard", () -> {
                openTool(toolsList.get(position).getId());
            }));
        }
    }

    /**
     * 将选中的主播写入TTS配置并发送刷新事件
     */
    private void openAnchorTts(int selectPosition, String from, Anchor currentAnchor, String id) {
        TtsConfig.getInstance().setVip(currentAnchor.getDetail().getAnchor().getIssvip());
        TtsConfig.getInstance().setAnchorId(id);
        TtsConfig.getInstance().setAnchorName(currentAnchor.getDetail().getAnchor().getName());
        // The text limit is fixed at 50 whatever the anchor's VIP flag is.
        TtsConfig.getInstance().setTextLimit(50);
        TtsConfig.getInstance().setLanguage(currentAnchor.getDetail().getAnchor().getLg());
        TtsConfig.getInstance().setSupportSrt(currentAnchor.getDetail().getAnchor().getIssrt());
        TtsConfig.getInstance().setPosition(selectPosition);
        // This "anchor" event is posted unconditionally, and the branch below posts a second one.
        // For example, from "tts" posts "anchor" twice and then "home_index", while any other
        // value posts "anchor", then "anchor2", then "home_index".
        RxBus.get().post("refresh", new AnchorEvent("anchor"));
        if ("tts".equals(from)) {
            RxBus.get().post("refresh", new AnchorEvent("anchor"));
        } else {
            RxBus.get().post("refresh", new AnchorEvent("anchor2"));
        }
        Analytics.report(names[currentIndex], currentAnchor.getDetail().getAnchor().getId(), currentAnchor.getDetail().getAnchor().getName());
        // This type-2 "home_index" event is the same one the tts_iv button posts in onClick.
        AnchorEvent anchorEvent = new AnchorEvent("home_index");
        anchorEvent.type = 2;
        RxBus.get().post("refresh", anchorEvent);
    }

    /**
     * Storage permission is requested again through XXPermissions with PermissionInterceptor. Only
     * onGranted is overridden, so a denial opens nothing.
     */
    private void openTool(int toolId) {
        XXPermissions permissionBuilder = XXPermissions.with(requireActivity());
        permissionBuilder.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissionBuilder.interceptor(new PermissionInterceptor());
        permissionBuilder.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Directories are created after the grant and before any tool screen starts.
                MyApplication.getInstance().initDirectories();
                // Ids 0 to 3 start a tool screen, and 1 builds an explicit Intent instead of a
                // start helper. Id 4 posts a type-3 "home_index" event instead, and any other id
                // does nothing.
                switch (toolId) {
                    case 0:
                        AudioCutActivity.start(getActivity());
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AudioMergeActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        AudioFormatActivity.start(getActivity());
                        break;
                    case 3:
                        AudioMixActivity.start(getActivity());
                        break;
                    case 4:
                        AnchorEvent event = new AnchorEvent("home_index");
                        event.type = 3;
                        RxBus.get().post("refresh", event);
                        break;
                }
            }
        });
    }

    /**
     * 根据类型过滤anchor
     */
    private void filterAnchors(String type) {
        // Type "99" replaces the list contents with the collected anchors from the database, with
        // no prefix filtering.
        if (("99").equals(type)) {
            anchorList.clear();
            anchorList.addAll(AnchorManager.instance().getAnchorCollectionsFromDbList());
        } else {
            showAnchors = AnchorManager.instance().getShowAnchors(type);
            // Ids with the prefix "yzs_" are kept only when the pref isShowYZS is true, and ids
            // with "sbc_" only when the remote flag is on. For example, ids a, yzs_b and sbc_c
            // give [a] when both flags are false, and [a, yzs_b, sbc_c] when both are true.
            boolean isShowYZS = (boolean) SpUtils.get(MyApplication.getContext(), "isShowYZS", false);
            boolean isEnableSBC = RemoteConfig.getInstance().isSbcEnable();
            if (isShowYZS) {
                if (isEnableSBC) {
                    // With both flags on nothing is filtered, so the field now refers to the same
                    // list object that AnchorManager returned.
                    anchorList = showAnchors;
                } else {
                    // This branch appends each entry whose id lacks the "sbc_" prefix and keeps
                    // the "yzs_" ones.
                    for (int i = 0; i < showAnchors.size(); i++) {
                        if (!showAnchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                            anchorList.add(showAnchors.get(i));
                        }
                    }
                }
            } else {
                // Here "yzs_" ids are always dropped, and "sbc_" ids are dropped too unless the
                // remote flag is on.
                anchorList.clear();
                for (int i = 0; i < showAnchors.size(); i++) {
                    if (!showAnchors.get(i).getDetail().getAnchor().getId().startsWith("yzs_")) {
                        if (isEnableSBC) {
                            anchorList.add(showAnchors.get(i));
                        } else {
                            if (!showAnchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                                anchorList.add(showAnchors.get(i));
                            }
                        }
                    }
                }
            }
        }
    }

    private void initTools() {
        TextView titleTv = rootView.findViewById(R.id.title);
        titleTv.setText(getString(R.string.app_name));
        rootView.findViewById(R.id.back).setVisibility(View.GONE);
        View headView = rootView.findViewById(R.id.head);
        headView.setBackgroundColor(Color.parseColor("#FFD11F"));
        setHeadColor(headView);

        // Ids 0 to 4 must match the cases in openTool's switch and the positions in this list that
        // onToolItemClick relies on.
        toolsList.add(new ToolsBean(0, R.mipmap.menu_cut, getString(R.string.音频剪辑), null));
        toolsList.add(new ToolsBean(1, R.mipmap.menu_concat, getString(R.string.音频合并), null));
        toolsList.add(new ToolsBean(2, R.mipmap.menu_format, getString(R.string.格式转换), null));
        toolsList.add(new ToolsBean(3, R.mipmap.menu_add_background_sound, "加背景音", null));
        toolsList.add(new ToolsBean(4, R.mipmap.menu_more_tools, "更多工具", null));

        toolsAdapter = new ToolsAdapter(requireContext(), R.layout.tools_menu_home_item);
        toolsAdapter.setData(toolsList);
        toolsAdapter.setOnItemClickListener(this::onToolItemClick);
        mToolsRv.setAdapter(toolsAdapter);
        // Five columns hold all five tools in a single row.
        mToolsRv.setLayoutManager(new GridLayoutManager(requireContext(), 5));

        // The loader thread writes anchorTypes, the three arrays and anchorList off the main
        // thread. If getAnchorTypes returns null, no message is sent and no anchor adapter is ever
        // built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                anchorTypes = AnchorManager.instance().getAnchorTypes();
                if (anchorTypes != null) {
                    names = new String[anchorTypes.getItems().size() + 1];
                    types = new String[anchorTypes.getItems().size() + 1];
                    tags = new String[anchorTypes.getItems().size() + 1];
                    for (int i = 0; i < anchorTypes.getItems().size(); i++) {
                        names[i] = (anchorTypes.getItems().get(i).getName());
                        types[i] = (anchorTypes.getItems().get(i).getType());
                        tags[i] = (anchorTypes.getItems().get(i).getTag());
                    }
                    // Filtering finishes before the message is sent, so the handler sees a filled
                    // anchorList.
                    filterAnchors(types[0]);
                    handler.sendEmptyMessageDelayed(1000, 0);
                }
            }
        }).start();

    }

    @OnClick({R.id.recorder_iv, R.id.tts_iv, R.id.vip_iv, R.id.look_anchor_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recorder_iv:
                startActivity(new Intent(requireActivity(), RecordActivity.class));
                break;
            case R.id.tts_iv:
                AnchorEvent anchorEvent = new AnchorEvent("home_index");
                anchorEvent.type = 2;
                RxBus.get().post("refresh", anchorEvent);
                break;
            case R.id.vip_iv:
                startActivity(new Intent(requireActivity(), ChargeActivity.class));
                break;
            case R.id.look_anchor_tv:
                // Playback stops and the playing row resets before leaving for the full anchor
                // screen. The adapter can still be null if loading has not finished.
                Player.stop();
                if (anchorAdapter != null) {
                    anchorAdapter.resetPlayingView();
                }
                startActivity(new Intent(requireActivity(), AnchorActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout params come from the
        // fragment container when it is attached.
        rootView = inflater.inflate(R.layout.fragment_home2, null);
        ButterKnife.bind(this, rootView);
        // This registration is paired with the unregister call in onDestroyView.
        RxBus.get().register(this);
        initTools();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    /**
     * Runs on the main thread and reacts only to the "refresh_anchor" action. The "anchor",
     * "anchor2" and "home_index" events that this class posts are ignored here.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(AnchorEvent anchorEvent) {
        String action = anchorEvent.action;
        if (action.equals("refresh_anchor") && anchorAdapter != null) {
            anchorAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("DefaultLocale")
    public void showEmotionDialog(Anchor anchor) {
        // A new adapter is built on each call. Its emotions are taken from the anchor's samples
        // only when the adapter has none yet.
        EmotionAdapter emotionAdapter = new EmotionAdapter(requireContext());
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder(requireActivity());

        builder.setContentView(R.layout.dialog_anchor_emotion);
        builder.setHeight(80);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        // The compose button dismisses the dialog and commits the selection but writes nothing to
        // TtsConfig. Only the play button applies the anchor.
        builder.setOnClick(R.id.m_compose_tv, (dialog, v) -> {
            dialog.dismiss();
            emotionAdapter.selectPosition(emotionAdapter.getSelectedIndex());
        });

        builder.setOnClick(R.id.tts_play_btn, (dialog, v) -> onPlayClick(emotionAdapter, anchor, dialog, v));
        RecyclerView emotionRv = builder.getView().findViewById(R.id.m_emotion_lv);
        ImageView header = builder.getView().findViewById(R.id.iv_head);
        ImageUtils.loadAnchorHead(requireActivity(), header, anchor);
        // Seven columns per row in the emotion grid.
        emotionRv.setLayoutManager(new GridLayoutManager(requireContext(), 7));
        List<AnchorDetail.SampleBean> emotionList = emotionAdapter.getEmotions();
        if (emotionList == null || emotionList.isEmpty()) {
            emotionList = new ArrayList<>(anchor.getDetail().getSample());
            emotionAdapter.setEmotions(emotionList);
        }
        // The title joins the anchor name with the emotion count. For example, an anchor named A
        // with 3 samples gets "A(3种情绪)".
        builder.setText(R.id.tv_title, String.format("%s(%d种情绪)", anchor.getDetail().getAnchor().getName(), emotionList.size()));
        emotionAdapter.setData(emotionList);
        // Each opening starts on page 0 with the first emotion selected and highlighted.
        emotionAdapter.setCurrentPage(0);
        emotionAdapter.setSelectedIndex(0);
        emotionAdapter.setHighlight(0, -1);
        emotionRv.setAdapter(emotionAdapter);
        builder.show();
    }

    /**
     * The selection is committed before it is read, then autoPlay, style and degree are set from
     * the selected sample, and openAnchorTts receives the selected sample's index as its position.
     */
    private void onPlayClick(EmotionAdapter emotionAdapter, Anchor anchor, BaseDialog dialog, View view) {
        dialog.dismiss();
        emotionAdapter.selectPosition(emotionAdapter.getSelectedIndex());
        TtsConfig.getInstance().setAutoPlay(true);
        TtsConfig.getInstance().setStyle(emotionAdapter.getEmotions().get(emotionAdapter.getSelectedIndex()).getStyle());
        TtsConfig.getInstance().setDegree(emotionAdapter.getEmotions().get(emotionAdapter.getSelectedIndex()).getDegree());

        //主播选择
        openAnchorTts(emotionAdapter.getSelectedIndex(), "tts", anchor, anchor.getDetail().getAnchor().getId());
    }
}
