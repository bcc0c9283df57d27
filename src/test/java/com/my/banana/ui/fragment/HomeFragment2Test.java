/*
 * Drives MainActivity's home fragment under Robolectric and checks what users see and trigger: the
 * title, tool grid and anchor rows, anchor filtering, storage-permission handling for tools,
 * header buttons, preview playback, collecting, anchor selection, emotion choice and lifecycle
 * cleanup. Most tests call launch, which builds the activity, waits for the anchor adapter, and
 * then opens a TestApp.Events recorder whose action list is compared against expected event names.
 * Started intents are read in order through nextStarted, and state lives in shared preferences,
 * the collection database, TtsConfig and the RemoteConfig singleton, which setUp resets. The last
 * test holds the AnchorManager lock while the screen is destroyed to check that a late message
 * leaves no adapter behind.
 */
package com.my.banana.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.MainActivity;
import com.my.banana.R;
import com.my.banana.TestApp;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.bl.db.AnchorCollectionDb;
import com.my.banana.bl.db.UserManager;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.tools.TtsConfig;
import com.my.banana.core.config.RemoteConfig;
import com.my.banana.ui.tools.AudioCutActivity;
import com.my.banana.ui.tools.AudioFaceActivity;
import com.my.banana.ui.tts.AnchorActivity;
import com.my.banana.ui.tts.RecordActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.hwangjr.rxbus.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LoginActivity;
import utilkit.storage.prefs.SpUtils;

import static android.os.Looper.getMainLooper;
import static com.my.banana.TestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    /**
     * Permission the tools ask for before opening a tool screen; tests grant it on the application
     * shadow to skip the rationale dialog.
     */
    private static final String STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /**
     * Action of the intent that Android's permission request starts, used to check that a request
     * was actually made.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private MainActivity activity;
    private HomeFragment2 home;
    /**
     * Event recorder opened by launch; tearDown closes whichever one is current.
     */
    private TestApp.Events bus;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        TestApp.setStatic(RemoteConfig.class, "instance", null);
        // Every media source reports a 1000 ms duration and no preparation delay, so playback ends
        // within the 2 s idle used in the preview test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (bus != null) {
            bus.close();
        }
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The anchor adapter is set up after the screen starts, so tests wait for it before
        // touching rows.
        TestApp.waitFor(() -> home.anchorAdapter != null);
        // The recorder is opened only after launch, so the action lists asserted later start from
        // this point.
        bus = new TestApp.Events();
    }

    private View row(int position) {
        // Passing a null convertView inflates a new row on every call, so tests keep one row
        // reference when they need to see that same view change.
        return home.anchorAdapter.getView(position, null, home.mAnchorLV);
    }

    private void clickTool(int position) {
        RecyclerView tools = home.mToolsRv;
        // The RecyclerView has no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        tools.measure(0, 0);
        tools.layout(0, 0, 1000, 1000);
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle();
    }

    private static List<String> ids(List<Anchor> anchors) {
        List<String> ids = new ArrayList<>();
        for (Anchor anchor : anchors) {
            ids.add(anchor.getDetail().getAnchor().getId());
        }
        return ids;
    }

    @Test
    public void openingShowsTitleToolsAndFirstTypeAnchors() throws Exception {
        launch();
        assertEquals("香蕉配音", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(5, home.mToolsRv.getAdapter().getItemCount());
        // With default preferences the first anchor type lists only these two anchors.
        assertEquals(Arrays.asList("xiaomei", "ahao"), ids(home.anchorAdapter.getAnchors()));
        assertEquals("小美", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void filterRulesFollowPreferenceRemoteConfigAndCollections() throws Exception {
        SpUtils.put(RuntimeEnvironment.getApplication(), "isShowYZS", true);
        launch();
        // The isShowYZS preference adds yzs_lele to the first type's list.
        assertEquals(Arrays.asList("xiaomei", "ahao", "yzs_lele"), ids(home.anchorList));

        // filterAnchors is private, so reflection is used to rerun it after preferences or remote
        // config change.
        Method filter = HomeFragment2.class.getDeclaredMethod("filterAnchors", String.class);
        filter.setAccessible(true);
        Constructor<RemoteConfig> config = RemoteConfig.class.getDeclaredConstructor(JSONObject.class);
        config.setAccessible(true);
        // Turning on sbcEnable in remote config makes type "1" also list sbc_anna.
        TestApp.setStatic(RemoteConfig.class, "instance", config.newInstance(JSONObject.parseObject("{\"sbcEnable\":true}")));
        filter.invoke(home, "1");
        assertEquals(Arrays.asList("xiaomei", "ahao", "yzs_lele", "sbc_anna"), ids(home.anchorList));

        SpUtils.put(activity, "isShowYZS", false);
        // The list is cleared before filtering again, so the assertion shows only what this filter
        // run produced.
        home.anchorList = new ArrayList<>();
        filter.invoke(home, "1");
        assertEquals(Arrays.asList("xiaomei", "ahao", "sbc_anna"), ids(home.anchorList));

        AnchorCollectionBean bean = new AnchorCollectionBean();
        bean.setAnchorId("xiaoyu");
        bean.setName("小雨");
        AnchorCollectionDb.getInstance().add(bean);
        // Type "99" lists the anchors stored in the collection database, here only the one just
        // added.
        filter.invoke(home, "99");
        assertEquals(Arrays.asList("xiaoyu"), ids(home.anchorList));
    }

    @Test
    public void toolOpensItsScreenWhenStorageIsGranted() throws Exception {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        clickTool(0);
        assertEquals(AudioCutActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tool 4 starts no screen; it posts a home_index:3 action instead.
        clickTool(4);
        assertEquals(Arrays.asList("home_index:3"), bus.actions());
    }

    @Test
    public void toolAfterRefusalOnlyShowsTip() throws Exception {
        // A stored refusal makes a tool click show only the settings tip toast, with no dialog,
        // request or screen.
        SpUtils.put(RuntimeEnvironment.getApplication(), "refuse_sdcard", true);
        launch();
        clickTool(1);
        assertEquals("请在系统设置中开启读取手机存储权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void toolAsksRationaleThenRequestsPermission() throws Exception {
        launch();
        clickTool(0);
        // Without the permission, the tool first shows a rationale dialog; confirming it requests
        // the permission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A denial stores the refuse flag, shows a toast, and leaves the permission request as the
        // only started intent.
        activity.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TestApp.idle();
        assertTrue((boolean) SpUtils.get(activity, "refuse_sdcard", false));
        assertEquals("授权失败，请允许权限后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(PERMISSION_REQUEST, nextStarted().getAction());
        assertNull(nextStarted());

        SpUtils.put(activity, "refuse_sdcard", false);
        // The old recorder is closed here because the second launch replaces the field, and
        // tearDown closes only the current one.
        bus.close();
        launch();
        clickTool(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The permission is granted on the shadow as well, so the system state agrees with the
        // result reported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse((boolean) SpUtils.get(activity, "refuse_sdcard", true));
        // After a grant, the refuse flag stays false and the pending tool screen opens.
        assertEquals(AudioCutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void headerButtonsOpenScreensAndPostEvents() throws Exception {
        launch();
        activity.findViewById(R.id.recorder_iv).performClick();
        assertEquals(RecordActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.tts_iv).performClick();
        // The dubbing button posts home_index:2, which shows up first in the action list below.
        TestApp.idle();
        activity.findViewById(R.id.vip_iv).performClick();
        assertEquals(ChargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        View row = row(0);
        row.findViewById(R.id.play_layout).performClick();
        TestApp.idle();
        // Opening the anchor screen stops a running preview: the row goes back to the play label,
        // the spinner hides, and stop_play is posted.
        activity.findViewById(R.id.look_anchor_tv).performClick();
        assertEquals(AnchorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("播放", ((TextView) row.findViewById(R.id.play_tv)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(Arrays.asList("home_index:2", "stop_play"), bus.actions());
    }

    @Test
    public void homeIndexShowsItsPageAndBackReturnsHome() throws Exception {
        launch();
        activity.findViewById(R.id.tts_iv).performClick();
        TestApp.idle();
        assertEquals("配音", ((TextView) activity.findViewById(R.id.m_title_tv)).getText().toString());
        // The home_index event hides the home fragment and shows another page; back brings home
        // back and removes that page's title.
        assertTrue(home.isHidden());
        activity.onBackPressed();
        assertFalse(home.isHidden());
        assertNull(activity.findViewById(R.id.m_title_tv));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        clickTool(4);
        assertEquals("更多工具", ((TextView) activity.findViewById(R.id.m_title_tv)).getText().toString());
        activity.findViewById(R.id.m_face_tv).performClick();
        assertEquals(AudioFaceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void previewPlaysPausesAndStopsWithRowLooks() throws Exception {
        launch();
        View row = row(0);
        View play = row.findViewById(R.id.play_layout);
        play.performClick();
        // Right after a click the row shows the loading spinner in place of the play icon, until
        // playback starts.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.play_iv).getVisibility());
        TestApp.idle();

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Losing focus for a moment pauses playback, so the row shows the pause label and the
        // spinner hides.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("暂停", ((TextView) row.findViewById(R.id.play_tv)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.progress_wheel).getVisibility());
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);

        // Clicking again after focus returns stops the preview and restores the play label and
        // icon.
        play.performClick();
        assertEquals("播放", ((TextView) row.findViewById(R.id.play_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_iv).getVisibility());

        play.performClick();
        // Two seconds is longer than the 1000 ms duration set in setUp, so playback finishes and
        // the row goes back to idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, row.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_iv).getVisibility());
    }

    @Test
    public void collectNeedsLoginThenTogglesInDatabase() throws Exception {
        launch();
        View row = row(0);
        row.findViewById(R.id.collection_layout).performClick();
        // Collecting while logged out opens the login screen instead of changing the database.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        UserManager.getInstance().login("local_tester");
        row.findViewById(R.id.collection_layout).performClick();
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.collection_tv)).getText().toString());
        assertTrue(AnchorCollectionDb.getInstance().isCollected("xiaomei", "小美"));
        // A second click on a collected anchor removes it, so the label and the database flip
        // back.
        row.findViewById(R.id.collection_layout).performClick();
        assertEquals("收藏", ((TextView) row.findViewById(R.id.collection_tv)).getText().toString());
        assertFalse(AnchorCollectionDb.getInstance().isCollected("xiaomei", "小美"));
    }

    @Test
    public void selectingAnAnchorSetsTtsConfigAndPostsEvents() throws Exception {
        launch();
        row(0).findViewById(R.id.anchor).performClick();
        assertEquals("xiaomei", TtsConfig.getInstance().getAnchorId());
        // Choosing xiaomei also sets TtsConfig's text limit to 50.
        assertEquals(50, TtsConfig.getInstance().getTextLimit());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.matches("event anchor_selected .* xiaomei 小美"));
        // One selection posts two anchor events and then home_index:2, in that order.
        assertEquals(Arrays.asList("anchor", "anchor", "home_index:2"), bus.actions());
    }

    @Test
    public void emotionalAnchorChoosesEmotionFirst() throws Exception {
        launch();
        // Mode "9" marks row 1 (ahao) as emotional, so choosing it opens an emotion dialog first
        // and posts no events yet.
        home.anchorAdapter.setMode("9");
        row(1).findViewById(R.id.anchor).performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("阿豪(3种情绪)", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(bus.actions().isEmpty());

        RecyclerView emotions = dialog.findViewById(R.id.m_emotion_lv);
        emotions.measure(0, 0);
        emotions.layout(0, 0, 1000, 1000);
        // Emotion at position 1 sets style cheerful with degree 1.5; the anchor and its events are
        // applied only when the dialog's button is clicked.
        emotions.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.tts_play_btn).performClick();
        assertEquals("cheerful", TtsConfig.getInstance().getStyle());
        assertEquals("1.5", TtsConfig.getInstance().getDegree());
        assertEquals("ahao", TtsConfig.getInstance().getAnchorId());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("anchor", "anchor", "home_index:2"), bus.actions());

        View noSamples = row(0);
        // A row in this mode still shows the spinner when its preview is started.
        noSamples.findViewById(R.id.play_layout).performClick();
        assertEquals(View.VISIBLE, noSamples.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void refreshAnchorEventRedrawsRows() throws Exception {
        launch();
        // Laying out the ListView creates real child rows; child 1 is ahao, whose collection label
        // starts out uncollected.
        home.mAnchorLV.measure(0, 0);
        home.mAnchorLV.layout(0, 0, 1000, 2000);
        TextView label = home.mAnchorLV.getChildAt(1).findViewById(R.id.collection_tv);
        assertEquals("收藏", label.getText().toString());
        AnchorCollectionBean bean = new AnchorCollectionBean();
        bean.setAnchorId("ahao");
        bean.setName("阿豪");
        AnchorCollectionDb.getInstance().add(bean);
        RxBus.get().post("refresh", new AnchorEvent("refresh_anchor"));
        TestApp.idle();
        // The refresh event redraws rows, and the held label changes, which shows the same row
        // view was rebound after a second layout.
        home.mAnchorLV.measure(0, 0);
        home.mAnchorLV.layout(0, 0, 1000, 2000);
        assertEquals("已收藏", label.getText().toString());
    }

    @Test
    public void leftScreenGetsNoEventsAndBuildsNoLateList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = (HomeFragment2) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        TestApp.waitFor(() -> home.anchorAdapter != null);
        int[] redraws = {0};
        home.anchorAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Once the screen is destroyed, a refresh event must not redraw the adapter, which the
        // counter confirms.
        controller.pause().stop().destroy();
        RxBus.get().post("refresh", new AnchorEvent("refresh_anchor"));
        TestApp.idle();
        assertEquals(0, redraws[0]);

        // Holding the AnchorManager instance's monitor means any code that synchronizes on it
        // waits until this screen has already been destroyed.
        synchronized (AnchorManager.instance()) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            home = (HomeFragment2) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
            controller.pause().stop().destroy();
        }
        // Polls up to 250 times at 20 ms, about 5 s, for message 1000 to be queued on the
        // fragment's handler.
        for (int i = 0; i < 250 && !home.handler.hasMessages(1000); i++) {
            Thread.sleep(20);
        }
        assertTrue(home.handler.hasMessages(1000));
        TestApp.idle();
        // Handling the late message on a destroyed fragment leaves anchorAdapter null instead of
        // building a list.
        assertNull(home.anchorAdapter);
    }
}
