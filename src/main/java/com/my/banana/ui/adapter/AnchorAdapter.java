/*
 * Binds a list of Anchor entries to list rows. Each row shows a name, a description, a badge, an
 * avatar, an optional emotion count, a play toggle and a collect toggle. One PlayController
 * previews one anchor's audio at a time. The adapter listens to that controller and remembers the
 * playing row's view, position and page, so its callbacks can switch that row between the loading,
 * paused and stopped looks. Callers supply the list and page through setData, plus the mode and
 * play listener, before rows are drawn, because getView reads the list and card taps call the play
 * listener directly. Collect taps need a logged-in user. They toggle an entry in the collection
 * store and then notify the action listener.
 */
package com.my.banana.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.meetsl.scardview.SCardView;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.tools.Player;
import com.my.banana.common.utils.ImageUtils;
import com.my.banana.ImageUtils.PathHelper.PlayConfig;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.play.PlayController;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.db.AnchorCollectionDb;
import com.my.banana.bl.db.UserManager;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.tts.Anchor;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorAdapter extends BaseAdapter implements PlayController.PlayStateListener {
    Context context;
    /**
     * Page that the current data belongs to. It is compared with playingPageIndex so that a
     * playing row looks playing only on its own page.
     */
    int pageIndex = 0;
    /**
     * Reported, together with selectedPage, to the action listener after each collect toggle. -1
     * means no selection, and onPlayClick resets it to -1 in emotion mode.
     */
    int selectedIndex = -1;
    int selectedPage = -1;
    private int itemLayout = R.layout.adapter_anchor2;
    private List<Anchor> anchors;
    /**
     * With "99", a row counts as emotional only when its type contains ",9" or "9,". For example,
     * "1,9" and "9,3" match, while a type of just "9" does not.
     */
    String mode; //9：情感主播或部分带情感情况的普通主播
    /**
     * The play_layout view that was last tapped. Controller callbacks redraw this view directly
     * instead of rebinding the row.
     */
    private View playingView;
    /**
     * Set from the tapped view's tag, which holds the row position.
     */
    private int playingPosition = -1;
    private int playingPageIndex = -1;

    public interface OnAnchorActionListener {
        public void onSelect(int index, int page, String mode);
    }
    public interface OnPlayListener {
        public void onSelect(int index, int position, String mode);
    }

    OnAnchorActionListener actionListener;
    OnPlayListener playListener;

    private PlayController playController;
    /**
     * Set true by onStart and cleared by onStop and onStopped. onPlayClick stops the controller
     * only while this is true and a view is recorded.
     */
    private boolean started = false;

    /**
     * Notified from onStart when non-null.
     */
    private PlaybackCallback playCallback;

    public interface PlaybackCallback {

        void onStopped();
    }

    /**
     * The context must be an Activity, because avatar loading and the login screen both cast it.
     */
    public AnchorAdapter(Context context) {
        this.context = context;
        playController = new PlayController();
        playController.setListener(this);
    }

    @Override
    public int getCount() {
        return anchors != null ? anchors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Anchor; getAnchors gives the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            // Inflated without a parent, so the row's root layout params come from the list when
            // it is attached.
            convertView = LayoutInflater.from(MyApplication.getContext()).inflate(itemLayout, null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.emotionCount = convertView.findViewById(R.id.emotional_quantity_tv);
            viewHolder.playLayout = convertView.findViewById(R.id.play_layout);
            viewHolder.collectionLayout = convertView.findViewById(R.id.collection_layout);
            viewHolder.desc = convertView.findViewById(R.id.desc);
            viewHolder.avatar = convertView.findViewById(R.id.icon);
            viewHolder.newIcon = convertView.findViewById(R.id.m_new_iv);
            viewHolder.recommendIcon = convertView.findViewById(R.id.m_recomment_iv);
            viewHolder.emotionList = convertView.findViewById(R.id.m_emotion_lv);
            viewHolder.card = convertView.findViewById(R.id.anchor);
            viewHolder.rootLayout = convertView.findViewById(R.id.m_root_ll);
            viewHolder.playIcon = convertView.findViewById(R.id.play_iv);
            viewHolder.playText = convertView.findViewById(R.id.play_tv);
            viewHolder.collectionIcon=convertView.findViewById(R.id.collection_iv);
            viewHolder.collectionText=convertView.findViewById(R.id.collection_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every branch resets the icon and its text. Only the recorded row on
        // the current page, while the controller is playing or paused, gets anchor_play and "暂停".
        // Every other row gets anchor_pause and "播放", and the loading wheel is always hidden here.
        if (pageIndex == playingPageIndex && position == playingPosition && (playController.isPlaying() || playController.isPaused())) {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIcon.setBackgroundResource(R.drawable.anchor_play);
            viewHolder.playText.setText("暂停");
        } else {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIcon.setBackgroundResource(R.drawable.anchor_pause);
            viewHolder.playText.setText("播放");
        }
        // Reached only while getCount is above zero, so the list is non-null and the position is
        // in range.
        AnchorDetail anchorDetail = anchors.get(position).getDetail();
        String type = anchorDetail.getAnchor().getType();
        if (StringUtil.isNotEmpty(anchorDetail.getAnchor().getName())) {
            viewHolder.name.setText(anchorDetail.getAnchor().getName());
        } else {
            viewHolder.name.setText("");
        }
        if (StringUtil.isNotEmpty(anchorDetail.getAnchor().getCharacter())) {
            viewHolder.desc.setText(anchorDetail.getAnchor().getCharacter());
        } else {
            viewHolder.desc.setText("");
        }
        // Badge precedence: SVIP first, then an empty tag shows the tag icon, "1" shows the new
        // icon, and "2" shows the recommend corner. Any other tag value leaves both icons as the
        // recycled row had them.
        if (null != anchorDetail.getAnchor().getIssvip() && anchorDetail.getAnchor().getIssvip().equals("1")) {
            viewHolder.recommendIcon.setVisibility(View.GONE);
            //SVIP人物
            viewHolder.newIcon.setVisibility(View.VISIBLE);
            viewHolder.newIcon.setImageResource(R.mipmap.icon_anchor_svip);
        } else if (StringUtil.isEmpty(anchorDetail.getAnchor().getTag())) {
            viewHolder.recommendIcon.setVisibility(View.GONE);
            viewHolder.newIcon.setVisibility(View.VISIBLE);
            viewHolder.newIcon.setImageResource(R.mipmap.icon_anchor_tag);
        } else if (anchorDetail.getAnchor().getTag().equals("1")) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
            viewHolder.newIcon.setImageResource(R.mipmap.icon_anchor_new);
            viewHolder.recommendIcon.setVisibility(View.GONE);
        } else if (anchorDetail.getAnchor().getTag().equals("2")) {
            viewHolder.newIcon.setVisibility(View.GONE);
            viewHolder.recommendIcon.setVisibility(View.VISIBLE);
        }
        // 人物头像
        if (anchors.get(position) != null) {
            ImageUtils.loadAnchorHead((Activity) context, viewHolder.avatar, anchors.get(position));
        } else {
            viewHolder.avatar.setImageResource(R.drawable.avatar_default);
        }
        // The count text is written only when samples exist; for example, 3 samples give "3种情绪".
        // With no samples, the view is shown but keeps whatever text it had.
        if ("9".equals(mode) || ("99".equals(mode) && (type.contains(",9") || type.contains("9,")))) {
            viewHolder.emotionCount.setVisibility(View.VISIBLE);
            if (anchors.get(position).getDetail().getSample() != null) {
                viewHolder.emotionCount.setText(String.format("%d种情绪", anchors.get(position).getDetail().getSample().size()));
            }
        } else {
            viewHolder.emotionCount.setVisibility(View.GONE);
        }

        final ViewHolder holder = viewHolder;
        // Looked up by id and name on every bind, so a toggle from another row or screen shows up
        // on the next redraw.
        if (AnchorCollectionDb.getInstance().isCollected(anchorDetail.getAnchor().getId(), anchorDetail.getAnchor().getName())) {

            holder.collectionIcon.setImageResource(R.mipmap.anchor_collectioned);
            holder.collectionText.setText("已收藏");
        } else {
            holder.collectionIcon.setImageResource(R.mipmap.anchor_collection);
            holder.collectionText.setText("收藏");
        }

        // The emotion list and root layout are hidden on every bind; only the card content and the
        // play area stay visible.
        viewHolder.emotionList.setVisibility(View.GONE);
        viewHolder.rootLayout.setVisibility(View.GONE);
        viewHolder.playLayout.setVisibility(View.VISIBLE);
        // The position is stored as the tag so that the click handlers and the playing-row
        // comparison can read it back.
        viewHolder.playLayout.setTag(position);
        viewHolder.playLayout.setOnClickListener(v -> onPlayClick(type, v));
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared play settings before the card selection is reported.
                PlayConfig.getInstance().setAutoPlay(false);
                PlayConfig.getInstance().setUrl("");
                PlayConfig.getInstance().setTitle("");
                // Maps "99" with an emotional type to "9", and passes any other mode through
                // unchanged. For example, mode "99" with type "2,9" gives "9", and with type "2"
                // it stays "99".
                String currentMode = (("99".equals(mode) && (type.contains(",9") || type.contains("9,"))) ? "9" : mode);
                // -1 in the index slot; the tapped row goes through position.
                playListener.onSelect(-1, position, currentMode);
            }
        });

        viewHolder.collectionLayout.setTag(position);
        viewHolder.collectionLayout.setOnClickListener(v -> onCollectClick(anchorDetail,holder,v));
        return convertView;
    }
    private void onCollectClick(AnchorDetail anchorDetail, ViewHolder holder, View v) {
        // A logged-out user is sent to login and nothing is toggled.
        if (!UserManager.getInstance().isLogin()){
            NumericUtil.startLogin((Activity)this.context);
            return;
        }
        // Re-reads the row from the list through the tag's position, which can throw if the tag is
        // not numeric.
        int index = Integer.parseInt(v.getTag().toString());
        // Removes the entry when it is already collected and adds it otherwise. The stored bean
        // carries id, name and type, and the row's icon and text flip at once without a rebind.
        if (AnchorCollectionDb.getInstance().isCollected(anchorDetail.getAnchor().getId(), anchorDetail.getAnchor().getName())) {
            AnchorDetail fulldetail = anchors.get(index).getDetail();
            AnchorCollectionBean collection=new AnchorCollectionBean();
            collection.setAnchorId(fulldetail.getAnchor().getId());
            collection.setName(fulldetail.getAnchor().getName());
            collection.setType(fulldetail.getAnchor().getType());

            AnchorCollectionDb.getInstance().remove(collection);
            holder.collectionIcon.setImageResource(R.mipmap.anchor_collection);
            holder.collectionText.setText("收藏");
        } else {
            AnchorDetail fulldetail = anchors.get(index).getDetail();
            AnchorCollectionBean collection=new AnchorCollectionBean();
            collection.setAnchorId(fulldetail.getAnchor().getId());
            collection.setName(fulldetail.getAnchor().getName());
            collection.setType(fulldetail.getAnchor().getType());

            AnchorCollectionDb.getInstance().add(collection);
            holder.collectionIcon.setImageResource(R.mipmap.anchor_collectioned);
            holder.collectionText.setText("已收藏");
        }
        // Reports the stored selectedIndex and selectedPage, not the tapped row.
        if (actionListener != null)
            actionListener.onSelect(selectedIndex, selectedPage, mode);
    }

    /**
     * Broadcasts "stop_play" on the "refresh" topic and stops PlayerService first. It then records
     * the tapped row, restores the previous row's idle look, and either stops a running preview or
     * starts one from the tapped anchor's URL.
     */
    private void onPlayClick(String type, View v) {
        RxBus.get()
                .post("refresh", new AnchorEvent("stop_play"));
        Intent serviceIntent = new Intent(context, PlayerService.class);
        context.stopService(serviceIntent);

        playingPosition = Integer.parseInt(v.getTag().toString());
        Anchor anchor = anchors.get(playingPosition);

        // Emotion rows clear the selection before anything else.
        if ("9".equals(mode) || ("99".equals(mode) && (type.contains(",9") || type.contains("9,")))) {
            selectedIndex = -1;
            Player.play();
        }

        // The previous row is reset to "播放" before deciding anything, so a toggle-off also leaves
        // it idle.
        if (playingView != null) {
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            ((TextView) playingView.findViewById(R.id.play_tv)).setText("播放");
            ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_pause);
        }
        if (started && playingView != null) {
            if (playController != null) {
                playController.stop();
            }
            // Tapping the same row of the same page while a preview is running only stops it. This
            // works as a toggle, and nothing new is played.
            if (v.getTag().equals(playingView.getTag()) && playingPageIndex == pageIndex) {
                return;
            }
        }
        // Recorded only when a new preview is about to start, so onStart's loading wheel appears
        // on this row.
        playingView = v;
        playingPageIndex = pageIndex;

        // 判断是情感主播还是普通主播
        String url = "";
        // 情感主播或部分带情感的普通主播
        if ("9".equals(mode) || ("99".equals(mode) && (type.contains(",9") || type.contains("9,")))) {
            // The first sample named "默认情绪" supplies the URL. An anchor with no samples has none.
            for (int i = 0; anchor.getDetail().getSample() != null && i < anchor.getDetail().getSample().size(); i++) {
                if (anchor.getDetail().getSample().get(i).getName().equals("默认情绪")) {
                    url = anchor.getDetail().getSample().get(i).getUrl();
                    break;
                }
            }
        } else {
            // Plain anchors play the URL on the anchor itself.
            url = anchor.getDetail().getAnchor().getUrl();
        }
        // With an emotional anchor lacking a "默认情绪" sample, the URL stays empty here.
        playController.play(url);
        Player.play();
    }

    /**
     * 开始播放时显示loading条，等待加载
     */
    @Override
    public void onStart() {
        // Marks a preview as running, so the next tap stops it first.
        started = true;
        if (playingView != null) {
            // 显示loading条
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
            playingView.findViewById(R.id.play_iv).setVisibility(View.GONE);
        }
        // Forwards the start to the callback through its onStopped method.
        if (playCallback != null) {
            playCallback.onStopped();
        }
    }

    @Override
    public void onStop() {
        // Only clears the flag; the row's look is left to onStopped or the next tap.
        started = false;
    }

    @Override
    public void onPaused() {
        // Shows "暂停" with anchor_play, the same look getView gives a playing or paused row.
        if (playingView != null) {
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            ((TextView) playingView.findViewById(R.id.play_tv)).setText("暂停");
            ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_play);
        }
    }

    /**
     * 播放器停止时的状态处理
     */
    @Override
    public void onStopped() {
        // Returns the recorded row to its idle look and hides the wheel, but keeps playingView so
        // the next tap can compare against it.
        this.started = false;
        if (playingView != null) {
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            ((TextView) playingView.findViewById(R.id.play_tv)).setText("播放");
            ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_pause);
        }
    }

    public void setActionListener(OnAnchorActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Read on each bind and each tap, so a change affects rows drawn or tapped afterward.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Stores the list reference and page only. The rows redraw when the caller triggers a
     * data-change notification.
     */
    public void setData(List<Anchor> anchors, int pageIndex) {
        this.anchors = anchors;
        this.pageIndex = pageIndex;
    }

    public void setPlayListener(OnPlayListener playListener) {
        this.playListener = playListener;
    }

    private static class ViewHolder {
        TextView name;
        // 情绪数量
        TextView emotionCount;
        RelativeLayout playLayout;
        ImageView playIcon;
        TextView playText;
        RelativeLayout collectionLayout;
        ImageView collectionIcon;
        TextView collectionText;
        ImageView avatar;
        // 描述
        TextView desc;
        // 推荐新人
        ImageView newIcon;
        // 推荐角标
        ImageView recommendIcon;
        // 情绪列表
        RecyclerView emotionList;
        SCardView card;
        LinearLayout rootLayout;
    }

    /**
     * Acts only while the controller reports playing. A paused preview is left as is, and the
     * loading wheel is not touched here.
     */
    public void resetPlayingView() {
        if (playController.isPlaying()) {
            playController.stop();
            if (null != playingView) {
                playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
                ((TextView) playingView.findViewById(R.id.play_tv)).setText("播放");
                ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_pause);
            }
        }
    }

    /**
     * Returns the same list reference that setData received.
     */
    public List<Anchor> getAnchors() {
        return anchors;
    }
}
