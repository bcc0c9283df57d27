/*
 * Drives ShareExportManager through its export paths under Robolectric: coin pricing, the pay and
 * login dialogs, saving and rebuilding mp3 files, sharing intents, video composition, cloud upload
 * and verification, recordings, plain conversion and failure handling. Before each test, setUp
 * nulls the ShareExportManager and RemoteConfig singletons, clears FileProvider's cached roots,
 * builds a bare Activity as host and context, and starts recording bus posts. The shared callback
 * appends "true" or "false" from onResult and "data" from onData, so assertions compare the list's
 * toString. Dialogs are driven through ShadowAlertDialog button clicks, and started screens are
 * read with nextStarted.
 */
package com.my.banana.bl.exportshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.TestApp;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.ExportFileUtils;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserManager;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.core.config.RemoteConfig;
import com.my.banana.ui.exportshare.ExportUStorageActivity;
import com.my.banana.ui.exportshare.PayCenterActivity2;
import com.my.banana.ui.usercenter.AddGroupActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.LoginActivity;
import utilkit.storage.prefs.SpUtils;

import static com.my.banana.TestApp.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareExportManagerTest {
    /**
     * A plain Activity built fresh for each test; it hosts the manager's dialogs and serves as
     * context for files and preferences.
     */
    private Activity activity;
    /**
     * Records posts on the "refresh" tag; closed in tearDown so it doesn't outlive the test.
     */
    private TestApp.Events bus;
    /**
     * Callback outcomes in arrival order, for example "[true, false, true, data]".
     */
    private final List<String> results = new ArrayList<>();
    private final ShareExportManager.ExportCallback callback = new ShareExportManager.ExportCallback() {
        @Override
        public void onResult(boolean result) {
            results.add(String.valueOf(result));
        }

        @Override
        public void onData(TTSData data) {
            results.add("data");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // Nulls the static instance fields so state from an earlier test, such as its data or
        // price, isn't reused.
        TestApp.setStatic(ShareExportManager.class, "instance", null);
        TestApp.setStatic(RemoteConfig.class, "instance", null);
        // FileProvider keeps resolved path roots in a static cache that outlives each test's
        // application; clearing it makes the roots resolve again against this test's context.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bus = new TestApp.Events();
    }

    @After
    public void tearDown() {
        bus.close();
    }

    /** A free work of one second of 16 kHz PCM tone. */
    private TTSData work(String title) throws Exception {
        // 32000 bytes hold 16000 16-bit samples, one second at 16 kHz.
        byte[] pcm = new byte[32000];
        for (int i = 0; i < pcm.length / 2; i++) {
            // sin(i/5) repeats every 2π·5 ≈ 31.4 samples, about 509 Hz at 16 kHz, with amplitude
            // 8000 out of 32767.
            short sample = (short) (Math.sin(i / 5.0) * 8000);
            // Little-endian: low byte first, then the high byte.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        File file = new File(activity.getCacheDir(), "work.pcm");
        Files.write(file.toPath(), pcm);
        TTSData data = new TTSData();
        // A fixed time keeps names derived from it the same on every run.
        data.time = 1700000000000L;
        data.type = 1;
        data.title = title;
        data.text = "你好世界";
        data.textLength = 4;
        data.voiceName = "xiaomei";
        data.isVip = true;
        data.rawPcmFileName = file.getPath();
        data.lrcFileName = "lrc";
        data.aigc = "AI生成";
        return data;
    }

    private ShareExportManager manager(TTSData data) {
        // Each call rebinds the shared instance to data and returns it, so coinPrice reflects the
        // data just passed.
        return ShareExportManager.getInstance(activity).withData(data);
    }

    private void waitForResult() throws Exception {
        TestApp.waitFor(() -> !results.isEmpty());
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles after the click so work the button's handler posted to the main thread has run
        // before the next assertion.
        dialog.getButton(button).performClick();
        TestApp.idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void setConfig(String json) throws Exception {
        // RemoteConfig's JSONObject constructor is made accessible and its result installed as the
        // singleton; the test below passes {"showPayCash":true}.
        Constructor<RemoteConfig> config = RemoteConfig.class.getDeclaredConstructor(JSONObject.class);
        config.setAccessible(true);
        TestApp.setStatic(RemoteConfig.class, "instance", config.newInstance(JSONObject.parseObject(json)));
    }

    @Test
    public void pricingByType() throws Exception {
        TTSData data = work("t");
        data.isVip = false;
        data.textLength = 250;
        assertEquals(6, manager(data).coinPrice);
        data.voiceName = "nobody";
        assertEquals(6, manager(data).coinPrice);
        data.type = 3;
        assertEquals(10, manager(data).coinPrice);
        data.type = 5;
        data.coins = 7;
        assertEquals(7, manager(data).coinPrice);
        data.type = 1;
        data.isVip = true;
        assertEquals(0, manager(data).coinPrice);
        assertTrue(manager(data).isAllClone(new String[]{"clone_a", "my_clone"}));
        assertFalse(manager(data).isAllClone(new String[]{"clone_a", "xiaomei"}));
    }

    @Test
    public void shortOfCoinsOffersVipOrPayCentreOrLogin() throws Exception {
        TTSData data = work("t");
        data.isVip = false;
        data.ossMp3Url = "x";
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // nextStarted consumes this intent, so later calls only see screens started afterwards.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[false]", results.toString());

        UserManager.getInstance().login("local_tester");
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[false, false]", results.toString());
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        assertEquals("开通VIP,即可使用此功能!", message(ShadowAlertDialog.getLatestAlertDialog()));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // "export2" is the only "refresh" post in the whole sequence up to here.
        assertEquals("[export2]", bus.actions().toString());

        setConfig("{\"showPayCash\":true}");
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        Intent pay = nextStarted();
        assertEquals(PayCenterActivity2.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getSerializableExtra("data"));
    }

    @Test
    public void cloneFreeVipAndCoinPathsExport() throws Exception {
        TTSData data = work("t");
        data.isVip = false;
        data.ossMp3Url = "x";
        data.anchorid = "clone_1,clone_2";
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        assertEquals(ExportUStorageActivity.class.getName(), nextStarted().getComponent().getClassName());

        data.anchorid = null;
        SpUtils.put(activity, "coin_balance", 100);
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        manager(data).startExport("tts", ExportType.ExportToUStorage, callback);
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(coins).startsWith("需要消耗2金币（余额100）"));
        click(coins, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[true, false, true, data]", results.toString());
        // The int default 0 makes get read the stored int back: 100 minus 2 coins.
        assertEquals(98, SpUtils.get(activity, "coin_balance", 0));
        // The confirmed export saved a record, and loadAll's first entry is marked as purchased.
        assertTrue(ExportFileUtils.getInstance(activity).loadAll().get(0).mp3Purchased);

        TTSData record = work("r");
        record.type = 3;
        record.ossMp3Url = "x";
        manager(record).startExport("tts", ExportType.ExportToUStorage, callback);
        assertTrue(record.mp3Purchased);
        assertEquals(0, ShareExportManager.getInstance(activity).coinPrice);

        TTSData five = work("five");
        five.type = 5;
        five.isVip = false;
        five.coins = 3;
        manager(five).startExport("tts", ExportType.ExportToUStorage, callback);
        // The coin dialog for type 5 may come up only after background work, so this waits until a
        // dialog with a positive button shows the 3-coin message.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("需要消耗3金币"));
    }

    @Test
    public void saveAsMp3NamesMarksCopiesAndShowsLocation() throws Exception {
        TTSData data = work("测试作品");
        manager(data).startExport("tts", ExportType.ExportCardType, callback);
        waitForResult();
        assertEquals("测试作品.mp3", data.mp3worksName);
        assertTrue(new File(AppStorage.getWorksDir() + "测试作品.mp3").length() > 1000);
        assertTrue(new File(AppStorage.getDefaultDir() + "测试作品.mp3").exists());
        assertEquals("存储卡/0_VoiceStudio/banana/测试作品.mp3", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(bus.actions().contains("data"));

        TTSData named = work("x");
        named.mp3worksName = "songmp3";
        results.clear();
        manager(named).startExport("tts", ExportType.ExportCardType, callback);
        waitForResult();
        assertEquals("song.mp3", named.mp3worksName);
    }

    @Test
    public void rebuildRulesAndCachedFormatConversion() throws Exception {
        TTSData data = work("规则");
        manager(data).startExport("tts", ExportType.ExportCardType, callback);
        waitForResult();
        File mp3 = new File(data.getMp3worksPath());
        long built = mp3.length();
        // The first three bytes still match an mp3 start, so only the short length marks this file
        // as incomplete.
        Files.write(mp3.toPath(), new byte[]{'I', 'D', '3', 0, 0});
        results.clear();
        manager(data).startExport("tts", ExportType.ExportCardType, callback);
        waitForResult();
        assertEquals(built, mp3.length());

        TTSData converted = work("格式");
        converted.rawPcmFileName = "格式转化";
        converted.mp3worksName = "conv.mp3";
        converted.mixPcmFileName = mp3.getPath();
        manager(converted).startExport("tools", ExportType.ExportCardType, callback);
        // Same length as the built file: this is a copy, with no re-encoding.
        assertEquals(built, new File(AppStorage.getWorksDir() + "conv.mp3").length());
        assertEquals("存储卡/banana/works/conv.mp3", message(ShadowAlertDialog.getLatestAlertDialog()));
        new File(AppStorage.getToolsDir() + "gone.mp3").createNewFile();
        converted.mp3worksName = "gone.mp3";
        manager(converted).startExport("tools", ExportType.ExportToOther, callback);
        TestApp.idle();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesToQqWeChatAndOthersThroughFileProvider() throws Exception {
        TTSData data = work("分享");
        manager(data).startExport("tts", ExportType.ExportToQQ, callback);
        waitForResult();
        Intent qq = nextStarted();
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        Uri stream = qq.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.my.banana.fileprovider", stream.getAuthority());
        manager(data).startExport("tts", ExportType.ExportToWX, callback);
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        manager(data).startExport("tts", ExportType.ExportToOther, callback);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertEquals("[true, true, true]", results.toString());
    }

    /** The cover picture that videos are composed from. */
    private static void cover() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "banana_face2");
        pictures.mkdirs();
        Files.copy(new File("src/main/res/mipmap-xhdpi/menu_cut.png").toPath(), pictures.toPath().resolve("cover.png"));
    }

    @Test
    public void videoIsComposedMarkedAndAddedToAlbum() throws Exception {
        cover();
        TTSData data = work("视频");
        // Registered before export because the shadow retriever only returns metadata that was
        // added for that exact data source.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(AppStorage.getDefaultDir() + "视频.mp3"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "300000");
        manager(data).startExport("tts", ExportType.ExportVideoType, callback);
        TestApp.waitFor(() -> !results.isEmpty() && new File(AppStorage.getDefaultDir() + "视频.mp4").exists());
        AlertDialog progress = null;
        // Scans every shown dialog and keeps the last one with the progress message, which by now
        // has been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message((AlertDialog) dialog).startsWith("视频处理中")) {
                progress = (AlertDialog) dialog;
            }
        }
        assertEquals("视频处理中，预计需要1分0秒，请稍候", message(progress));
        assertFalse(progress.isShowing());
        assertEquals("存储卡/0_VoiceStudio/banana/视频.mp4", message(ShadowAlertDialog.getLatestAlertDialog()));

        results.clear();
        manager(data).startExport("tts", ExportType.ExportVideoAlbumType, callback);
        TestApp.idle();
        assertEquals("MP4文件已添加到相册", ShadowToast.getTextOfLatestToast());
        assertEquals("[true]", results.toString());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        try (InputStream row = activity.getContentResolver().openInputStream(scan.getData())) {
            assertArrayEquals(Files.readAllBytes(new File(AppStorage.getDefaultDir() + "视频.mp4").toPath()), row.readAllBytes());
        }
    }

    @Test
    public void toolsVideoIsMarkedBeforeItIsAddedToAlbum() throws Exception {
        TTSData data = work("t");
        manager(data).startExport("tts", ExportType.ExportCardType, callback);
        waitForResult();
        data.mixPcmFileName = data.getMp3worksPath();
        data.mp3worksName = "clip.mp3";
        manager(data).startExport("tools_video", ExportType.ExportVideoAlbumType, callback);
        TestApp.idle();
        assertEquals("MP4文件已添加到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(bus.actions().contains("export2"));

        results.clear();
        data.mixPcmFileName = "/none.mp3";
        data.mp3worksName = "none.mp3";
        manager(data).startExport("tools_video", ExportType.ExportVideoAlbumType, callback);
        TestApp.idle();
        assertEquals("[false]", results.toString());
    }

    @Test
    public void vipTypeFiveExportLeavesNoWaitingDialogUp() throws Exception {
        TTSData five = work("五");
        five.type = 5;
        five.coins = 3;
        manager(five).startExport("tts", ExportType.ExportCardType, callback);
        TestApp.waitFor(() -> results.contains("true"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && message((AlertDialog) dialog).equals("正在导出...") && dialog.isShowing());
        }
    }

    @Test
    public void cloudStorageUploadsOpensScreenAndVerifies() throws Exception {
        TTSData data = work("云");
        ShareExportManager manager = manager(data);
        manager.startExport("tts", ExportType.ExportToUStorage, callback);
        waitForResult();
        assertTrue(data.ossMp3Url.startsWith(TestApp.backend.url() + "/files/"));
        assertEquals(ExportUStorageActivity.class.getName(), nextStarted().getComponent().getClassName());
        manager(data).startExport("tts2", ExportType.ExportToUStorage, callback);
        // No screen is started for the "tts2" source.
        assertEquals(null, nextStarted());

        List<Boolean> checks = new ArrayList<>();
        manager.verifyRemoteUrl("云端.mp3", checks::add);
        TestApp.waitFor(() -> checks.size() == 1);
        data.ossMp3Url = TestApp.backend.url() + "/files/none.mp3";
        manager.verifyRemoteUrl("cloud.mp3", checks::add);
        TestApp.waitFor(() -> checks.size() == 2);
        TestApp.backend.setAvailable(false);
        manager.verifyRemoteUrl("云端.mp3", checks::add);
        TestApp.waitFor(() -> checks.size() == 3);
        assertEquals("[true, false, false]", checks.toString());
    }

    @Test
    public void recordingsAreDownloadedOrCopiedThenShared() throws Exception {
        TTSData upload = work("rec");
        manager(upload).startExport("tts", ExportType.ExportToUStorage, callback);
        waitForResult();
        results.clear();
        RealInfo real = new RealInfo();
        real.id = "r1";
        real.resulturl = upload.ossMp3Url;
        RealInfoDao.getInstance(activity).save(real);
        // Consumes the ExportUStorageActivity intent left by the upload, so the chooser check
        // below sees its own intent.
        nextStarted();
        ShareExportManager.getInstance(activity).startRealExport(real, ExportType.RealCardType, callback);
        TestApp.waitFor(() -> !results.isEmpty());
        assertEquals("audio_1700000000000.mp3", RealInfoDao.getInstance(activity).getRealInfoById("r1").mp3worksName);
        File shared = new File(AppStorage.getDefaultDir() + "audio_1700000000000.mp3");
        assertTrue(shared.exists());
        assertEquals("存储卡/0_VoiceStudio/banana/audio_1700000000000.mp3", message(ShadowAlertDialog.getLatestAlertDialog()));

        shared.delete();
        ShareExportManager.getInstance(activity).startRealExport(RealInfoDao.getInstance(activity).getRealInfoById("r1"), ExportType.RealToOther, callback);
        assertTrue(shared.exists());
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        cover();
        ShareExportManager.getInstance(activity).startRealExport(RealInfoDao.getInstance(activity).getRealInfoById("r1"), ExportType.RealVideoType, callback);
        // Waits because composing the video finishes later; the location dialog is the first one
        // whose message ends in ".mp4".
        TestApp.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).endsWith(".mp4"));
        assertEquals("存储卡/0_VoiceStudio/banana/audio_1700000000000.mp4", message(ShadowAlertDialog.getLatestAlertDialog()));

        RealInfo lost = new RealInfo();
        lost.resulturl = TestApp.backend.url() + "/files/none.mp3";
        results.clear();
        ShareExportManager.getInstance(activity).startRealExport(lost, ExportType.RealCardType, callback);
        TestApp.waitFor(() -> !results.isEmpty());
        assertEquals("[false]", results.toString());
    }

    @Test
    public void convertOnlyWritesMp3() throws Exception {
        File out = new File(AppStorage.getCacheDir(), "only.mp3");
        List<String> done = new ArrayList<>();
        ExportVoiceDataManager.getInstance().convertToMp3(work("c").rawPcmFileName, out.getPath(), "AI生成", new BaseShareExportVoiceDataManage.ResultCallback() {
            @Override
            public void onSuccess() {
                done.add("ok");
            }

            @Override
            public void onError(String error) {
                done.add(error);
            }
        });
        TestApp.waitFor(() -> !done.isEmpty());
        assertEquals("[ok]", done.toString());
        assertTrue(out.length() > 1000);
    }

    @Test
    public void failedConversionOffersSupportOrRename() throws Exception {
        TTSData data = work("坏/名字");
        manager(data).startExport("tts", ExportType.ExportCardType, callback);
        TestApp.waitFor(() -> !results.isEmpty());
        assertEquals("[false]", results.toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(AddGroupActivity.class.getName(), nextStarted().getComponent().getClassName());

        manager(data).startExport("tts", ExportType.ExportCardType, callback);
        TestApp.waitFor(() -> results.size() == 2);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's custom view container holds the EditText as its first child.
        EditText input = (EditText) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0);
        // Prefilled with StringUtil.formatTime of the work's time, in "yyyyMMdd_HHmmss" form.
        assertEquals(StringUtil.formatTime(data.time), input.getText().toString());
        input.setText("好名字");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("好名字", ExportFileUtils.getInstance(activity).loadAll().get(0).title);
        assertEquals("[export, export2]", bus.actions().toString());
    }
}
