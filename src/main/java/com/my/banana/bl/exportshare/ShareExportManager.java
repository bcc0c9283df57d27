/*
 * Exports a generated voice work (a TTSData) or a recorded item (a RealInfo) and hands the result
 * to QQ, WeChat, the system share sheet, an upload flow, a file-location dialog or the video
 * album. Callers get the singleton, call withData to set ttsData and coinPrice, then startExport;
 * recorded items go through startRealExport instead. startExport applies the clone, purchase, VIP,
 * login and coin-balance gates, then exportByType dispatches on exportType. That dispatch builds
 * an mp3 (prepareMp3File), an mp4 (exportMp4) or an upload (ensureOssUploaded) before sharing. The
 * singleton's exportType, source, coinPrice, ttsData and realInfo are overwritten by each start
 * call, and asynchronous callbacks read whatever values are current when they fire.
 */
package com.my.banana.bl.exportshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.ImageUtils.PathHelper.EventTracker;
import com.my.banana.ImageUtils.PathHelper.JsonUtil;
import com.my.banana.ImageUtils.PathHelper.LogUtil;
import com.my.banana.ImageUtils.export.CoinConsumeCallback;
import com.my.banana.ImageUtils.export.ExportHelper;
import com.my.banana.ImageUtils.listener.CommandCallback;
import com.my.banana.ImageUtils.listener.VipDialogListener;
import com.my.banana.ImageUtils.remote.EventLog;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.CoinDb;
import com.my.banana.bl.db.ExportFileUtils;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserManager;
import com.my.banana.bl.ffmpeg.FfmpgeCMD;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.Constants;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.tools.Player;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.common.utils.FileCleaner;
import com.my.banana.core.config.RemoteConfig;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.dialog.DialogUtils;
import com.my.banana.ui.exportshare.ExportUStorageActivity;
import com.my.banana.ui.exportshare.PayCenterActivity2;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

import common.core.tools.ConfigTracker;
import common.core.tools.TimeFormatter;
import common.core.tools.ToastUtil;
import common.core.tools.logging.InfoLogger;
import common.core.tools.media.MediaChecker;
import common.log.debug.DebugLog;

public class ShareExportManager extends BaseShareExportVoiceDataManage {
    private static final String TAG = "\u6e8c\u930c\u5a73\u5137\u85d4\u582b\u6ef7\u9bfa\u94a0\u7e70\u9710\u5194";
    /**
     * Single shared instance; created on the first getInstance call, after which only its context
     * is replaced.
     */
    private static ShareExportManager instance;
    /**
     * Set by startExport or startRealExport and read by exportByType, shareRealInfo,
     * shareCompletedExport and verifyRemoteUrl, so it must be set before any of them run.
     */
    private ExportType exportType;
    /**
     * Chooses directories, dialog text and some branches: "tools", "tools_video", "tts2" and
     * "real" (set by startRealExport) are compared literally; any other value takes the
     * default-directory paths.
     */
    String source;
    /**
     * Price computed by withData; 0 or less means no coin charge, and checkAndExportMp3 zeroes it
     * for VIP works.
     */
    public int coinPrice;
    /**
     * Recorded item to export; assigned only by startRealExport and read by the Real* paths and
     * verifyRemoteUrl.
     */
    RealInfo realInfo;
    /**
     * Handler built without an explicit Looper, so it binds to the Looper of the thread that
     * constructs the singleton; any message, whatever its code, runs shareRealInfo there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            shareRealInfo();
            return false;
        }
    });
    /**
     * Progress dialog shown while exportMp4 composes a video; both the success and failure
     * callbacks dismiss it.
     */
    AlertDialog progressDialog;

    public ShareExportManager(Context context) {
        this.context = context;
    }

    /**
     * Replaces the stored context on every call so intents and dialogs use the latest caller; the
     * dialog methods cast context to Activity, so callers are expected to pass an Activity.
     */
    public static synchronized ShareExportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareExportManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Gates run in order: works whose anchors are all clones export free; purchased works or a
     * zero price export free; a non-VIP work whose balance is below the price opens a pay, VIP or
     * login UI and stops; everything else is charged. Type 5 works are charged through the base
     * class's exportTtsWithCallback and the rest through checkAndExportMp3.
     */
    public void startExport(String source, ExportType type, ExportCallback callback) {
        this.exportType = type;
        this.source = source;
        // Works that only use cloned voices skip the coin check
        if (null != ttsData && !TextUtils.isEmpty(ttsData.anchorid)) {
            String anchorIds[] = ttsData.anchorid.split(",");
            if ((!TextUtils.isEmpty(ttsData.anchorid) && isAllClone(anchorIds))) {
                exportByType(callback);
                return;
            }
        }
        // mp3Purchased is persisted by saveData on the charge paths, so exporting the same work
        // again skips the charge.
        if (ttsData.mp3Purchased || coinPrice == 0) {
            exportByType(callback);
            return;
        }
        // Uses the title when it has non-blank text, otherwise the description; a title of "   "
        // falls back to desc.
        String voiceName = ttsData.title == null || !StringUtil.isNotEmpty(ttsData.title) || StringUtil.isBlank(ttsData.title) ? ttsData.desc : ttsData.title;
        // VIP works never enter this branch even with a low balance; they reach checkAndExportMp3,
        // which sets their price to zero.
        if (!ttsData.isVip && CoinDb.getInstance(context).getCoinBalance() < coinPrice) {
            if (UserManager.getInstance().isLogin()) {
                // A remote flag decides between the pay center, which receives the whole TTSData
                // as the "data" extra, and the VIP dialog.
                boolean isShowPayCash = RemoteConfig.getInstance().isShowPayCash();
                Intent intent = new Intent();
                if (isShowPayCash) {
                    intent.setClass(context, PayCenterActivity2.class);
                    intent.putExtra("data", ttsData);
                    context.startActivity(intent);
                    // Returns without calling the callback; the caller gets no result from this
                    // path.
                    return;
                }
                // Flag 0 reports false; flag 1 opens the charge screen at index 0 and posts a
                // "refresh" AnchorEvent with "export2" without calling the callback; other flags
                // do nothing.
                EventTracker.showVipDialog(context, "开通VIP,即可使用此功能!", "取消", "去开通", new VipDialogListener() {
                    @Override
                    public void onResult(int flag) {
                        if (flag == 0) {
                            callback.onResult(false);
                        } else if (flag == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ChargeActivity.class);
                            intent.putExtra("index", 0);
                            context.startActivity(intent);
                            RxBus.get().post("refresh", new AnchorEvent("export2"));
                        }
                    }
                });
            } else {
                // Shown when the user is not logged in; cancelling reports false, confirming leads
                // to login or charging.
                ConfirmDialog confirmDialog = new ConfirmDialog(context, "温馨提示", "您还没有登录，请先去登录!",
                        "登录", "取消");
                confirmDialog.setListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        // Login state is checked again here because it can change while the dialog
                        // is open; the login path casts context to Activity.
                        if (UserManager.getInstance().isLogin()) {
                            Intent intent = new Intent(context, ChargeActivity.class);
                            intent.putExtra("index", 0);
                            context.startActivity(intent);
                        } else {
                            NumericUtil.startLogin((Activity) context);
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onResult(false);
                    }
                });
                confirmDialog.show();
            }
            // Every insufficient-balance path ends here without exporting anything.
            return;
        }
        if (ttsData.type != 5) {
            // Non-type-5 works go through the coin-consumption flow with the global export flag
            // from ExportHelper.
            checkAndExportMp3(callback, voiceName, ExportHelper.exportFlag);
        } else {
            // Type 5 works, which are priced by their own coins field in withData, are exported by
            // the base class with a callback wrapper that receives the voice name.
            exportTtsWithCallback(ttsData, new UiThreadExportCallback(this, callback, voiceName), context);
        }
    }

    /**
     * Returns true only when every id contains "clone"; an empty array also returns true. e.g.
     * {"clone1","clone2"} gives true and {"clone1","x"} gives false at the second id.
     */
    public boolean isAllClone(String[] anchorIds) {
        for (String anchor : anchorIds) {
            if (!anchor.contains("clone")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing, and never calls the callback, when coinPrice is zero or less. A VIP work is
     * marked purchased at price zero and exported at once. A non-VIP work goes through
     * ExportHelper.exportData, which calls back onConfirm or onCancel. In both charged branches
     * exportByType runs before onData, so onData fires while asynchronous export steps may still
     * be pending.
     */
    final void checkAndExportMp3(final ExportCallback callback, final String voiceName, String exportFlag) {
        if (coinPrice > 0) {
            ExportHelper.getInstance(context).loadTtsData();
            if (ttsData.isVip) {
                coinPrice = 0;
                ttsData.mp3Purchased = true;
                ExportFileUtils.getInstance(context).saveData(ttsData);
                exportByType(callback);
                // The event value is the text length as a decimal string; e.g. textLength 350 logs
                // "350".
                EventLog.logEvent(context, "Export_MP3_File_Coin_Consume", String.format("%d", ttsData.textLength));
                callback.onData(ttsData);
            } else {
                ExportHelper.getInstance(context).exportData(ttsData, coinPrice, voiceName, exportFlag, new CoinConsumeCallback() {
                    @Override
                    public void onConfirm() {
                        // Picks a name in priority order: a non-blank description other than the
                        // fixed default text, then a non-blank title, then a cut of the body text.
                        String fileName = ttsData.mp3worksName;

                        if (ttsData.desc != null && StringUtil.isNotEmpty(ttsData.desc) && !StringUtil.isBlank(ttsData.desc) && !ttsData.desc.equals("VoiceStudio-专业配音服务软件")) {
                            fileName = ttsData.desc;
                        } else if (ttsData.title != null && StringUtil.isNotEmpty(ttsData.title) && !StringUtil.isBlank(ttsData.title)) {
                            fileName = ttsData.title;
                        } else if (ttsData.desc != null && StringUtil.isNotEmpty(ttsData.desc) && !StringUtil.isBlank(ttsData.desc)) {
                            // Text longer than 20 characters is cut to its first 20, trimmed, then
                            // cut to its first 10; shorter text is only trimmed.
                            if (ttsData.text.length() > 20) {
                                fileName = StringUtil.trimString(ttsData.text.substring(0, 20)).substring(0, 10);
                            } else {
                                fileName = StringUtil.trimString(ttsData.text);
                            }
                        }
                        // The purchased flag is saved before the export starts, so a failed or
                        // repeated export does not charge again.
                        ttsData.mp3Purchased = true;
                        ExportFileUtils.getInstance(context).saveData(ttsData);
                        exportByType(callback);
                        EventLog.logEvent(context, "Export_MP3_File_Coin_Consume", String.format("%d", ttsData.textLength));
                        callback.onData(ttsData);
                    }

                    @Override
                    public void onCancel() {
                        callback.onResult(false);
                    }
                });
            }
        }
    }


    /**
     * onResult reports final success or failure; onData hands back the TTSData after a charge has
     * been confirmed.
     */
    public interface ExportCallback {
        void onResult(boolean result);

        void onData(TTSData data);
    }

    /**
     * Makes sure the tools directory exists, then dispatches on exportType, which must already be
     * set because a switch on null throws NullPointerException. For every Export* type, a
     * rawPcmFileName equal to the fixed conversion marker routes to exportCachedMp3 instead of
     * building anything. rawPcmFileName must be non-null for those types, since equals is called
     * on it.
     */
    private void exportByType(ExportCallback callback) {
        File toolsDir = new File(AppStorage.getToolsDir());
        if (!toolsDir.exists()) {
            toolsDir.mkdirs();
        }
        switch (exportType) {
            case ExportCardType:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    exportVideoTarget(callback, "card");
                }
                break;
            case ExportVideoType:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    exportVideoTarget(callback, "video");
                }
                break;
            case ExportVideoAlbumType:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    exportVideoTarget(callback, "album");
                }
                break;
            case ExportToQQ:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    // The mp3 is built or validated first; the QQ share uses the works path only
                    // after preparation succeeds, and any preparation error reports false.
                    prepareMp3ForShare(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            shareToQq(ttsData.getMp3worksPath());
                            callback.onResult(true);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onResult(false);
                        }

                    });
                }
                break;
            case ExportToWX:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    prepareMp3ForShare(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // The work's mp3worksName becomes the WeChat title, description and
                            // tag on the SDK path.
                            shareToWeChat(ttsData.getMp3worksPath(), ttsData.mp3worksName);
                            callback.onResult(true);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onResult(false);
                        }
                    });
                }
                break;
            case ExportToOther:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    prepareMp3ForShare(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            shareBySystem(ttsData.getMp3worksPath());
                            callback.onResult(true);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onResult(false);
                        }

                    });
                }
                break;
            case ExportToUStorage:
                if (ttsData.rawPcmFileName.equals("格式转化")) {
                    exportCachedMp3(callback);
                } else {
                    // The mp3 must have an uploaded URL before the storage screen opens; the
                    // "tts2" source skips the screen but still reports success.
                    ensureOssUploaded(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            if (!source.equals("tts2")) {
                                openUStorageActivity();
                            }
                            callback.onResult(true);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onResult(false);
                        }

                    });
                }
                break;
            // All seven Real* types share one entry; the difference between them is resolved later
            // in shareRealInfo.
            case RealCardType:
            case RealToQQ:
            case RealToWX:
            case RealToOther:
            case RealToUStorage:
            case RealVideoType:
            case RealAlbumType:
                exportRealRecord(callback);
                break;
            default:
                break;
        }
    }

    /**
     * Recorded items without a local file name are downloaded; others are shared from a local
     * copy.
     */
    private void exportRealRecord(ExportCallback callback) {
        // With no local name, the recording is downloaded first. Sharing then happens through the
        // handler. A download error reports false.
        if (StringUtil.isEmpty(realInfo.mp3worksName)) {
            downloadRealInfo(context, realInfo, new ResultCallback() {
                @Override
                public void onSuccess() {
                    // The message code is not read by the handler callback; the message only moves
                    // shareRealInfo onto the handler's thread after the download.
                    handler.sendEmptyMessage(1000);
                    callback.onResult(true);
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onResult(false);
                }
            });
            return;
        }
        // The shared copy lives in the default directory; the works directory is only the copy
        // source. If that copy throws, the stack trace is printed and false is reported.
        String filePath = AppStorage.getDefaultDir() + realInfo.mp3worksName;
        File file = new File(filePath);
        // An existing copy in the default directory is shared directly; otherwise the
        // works-directory file is copied there first.
        if (file.exists()) {
            shareRealInfo();
            callback.onResult(true);
        } else {
            String sourcePath = AppStorage.getWorksDir() + realInfo.mp3worksName;
            try {
                FileCleaner.copyFile(new File(sourcePath), file);
                shareRealInfo();
                callback.onResult(true);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onResult(false);
            }
        }
    }

    private void shareRealInfo() {
        // Re-reads the record by id so the stored mp3worksName is used, which matters after a
        // download; the lookup must return a row, since its fields are read without a null check.
        RealInfo savedInfo = RealInfoDao.getInstance(context).getRealInfoById(realInfo.id);
        if (exportType == ExportType.RealCardType) {
            showSavedCardDialog(savedInfo.mp3worksName);
        } else if (exportType == ExportType.RealToQQ) {
            shareToQq(AppStorage.getWorksDir() + savedInfo.mp3worksName);
        } else if (exportType == ExportType.RealToWX) {
            String content = savedInfo.mp3worksName;
            // Drops the last four characters for the WeChat title; e.g. "talk.mp3" becomes "talk".
            content = content.substring(0,content.length()-4);
            shareToWeChat(AppStorage.getWorksDir() + savedInfo.mp3worksName, content);
        } else if (exportType == ExportType.RealToUStorage) {
            // Storage exports only open the storage screen; the "tts2" check never matches here
            // because startRealExport sets source to "real".
            if (!source.equals("tts2")) {
                openUStorageActivity();
            }
        } else if (exportType == ExportType.RealToOther) {
            shareBySystem(AppStorage.getWorksDir() + savedInfo.mp3worksName);
        } else if (exportType == ExportType.RealVideoType) {
            exportMp4(null, savedInfo.mp3worksName, "video");
        } else if (exportType == ExportType.RealAlbumType) {
            exportMp4(null, savedInfo.mp3worksName, "album");
        }
    }

    /**
     * Counterpart of shareRealInfo for TTS works, used by exportCachedMp3 once the file is in
     * place.
     */
    private void shareCompletedExport() {
        if (exportType == ExportType.ExportCardType) {
            showSavedCardDialog(ttsData.mp3worksName);
        } else if (exportType == ExportType.ExportToQQ) {
            shareToQq(AppStorage.getWorksDir() + ttsData.mp3worksName);
        } else if (exportType == ExportType.ExportToWX) {
            String content = ttsData.mp3worksName;
            // Strips the length of lrcFileName plus one from the end; e.g. mp3worksName
            // "hello.mp3" with lrcFileName "abc" keeps 9 − 3 − 1 = 5 characters, giving "hello".
            content = content.substring(0, content.length() - ttsData.lrcFileName.length() - 1);
            shareToWeChat(AppStorage.getWorksDir() + ttsData.mp3worksName, content);
        } else if (exportType == ExportType.ExportToUStorage) {
            if (!source.equals("tts2")) {
                openUStorageActivity();
            }
        } else if (exportType == ExportType.ExportToOther) {
            shareBySystem(AppStorage.getWorksDir() + ttsData.mp3worksName);
        } else if (exportType == ExportType.ExportVideoType) {
            exportMp4(null, ttsData.mp3worksName, "video");
        } else if (exportType == ExportType.ExportVideoAlbumType) {
            exportMp4(null, ttsData.mp3worksName, "album");
        }
    }

    /**
     * Sends the file straight to the QQ app through an explicit component; any exception, such as
     * the activity not being found when the app is absent, shows a toast and is logged.
     */
    private void shareToQq(String path) {
        try {
            File file = new File(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            } else
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setType("audio/mpeg");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(comp);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            ToastUtil.show(MyApplication.getAppContext(), "未安装QQ");
            InfoLogger.logInfo(TAG, "Sent to qq exception: " + e.getMessage());
        }
    }

    /**
     * From Android 7.0 the file goes to WeChat's share screen through an explicit intent; older
     * versions send it with the WeChat open SDK as a file message to a chat session.
     */
    private void shareToWeChat(String filePath, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            context.startActivity(shareIntent);
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");

            WXFileObject fileObject = new WXFileObject();
            fileObject.setFilePath(filePath);
            WXMediaMessage message = new WXMediaMessage();
            message.description = fileName;
            message.mediaObject = fileObject;
            message.mediaTagName = fileName;
            message.title = fileName;
            // Repairs a title ending in "mp3" without the dot; e.g. "songmp3" becomes "song" +
            // ".mp3" = "song.mp3".
            if (!fileName.endsWith(".mp3") && message.title.endsWith("mp3")) {
                message.title = fileName.substring(0, fileName.length() - 3) + ".mp3";
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Millisecond timestamp keeps each request's transaction string distinct.
            req.transaction = "file" + System.currentTimeMillis();

            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = message;
            boolean result = api.sendReq(req);
            // When the SDK refuses the request, a dialog offers the export help page; its negative
            // button only dismisses the dialog.
            if (!result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                builder.setTitle("微信导出失败");
                builder.setMessage("导出文件过大，需要直接从微信应用里面导出，是否查看导出教程?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.voicestudio.example/app/android/help/zh_hans/export_help.html?app=banana"));
                        context.startActivity(intent);
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * With no uploaded URL the mp3 is prepared and then uploaded, and the caller's callback goes
     * to uploadToOss so the upload reports the result; an existing URL reports success at once.
     */
    private void ensureOssUploaded(ResultCallback callback) {
        if (ttsData.ossMp3Url == null || ttsData.ossMp3Url.length() == 0) {
            prepareMp3File(new ResultCallback() {
                @Override
                public void onSuccess() {
                    uploadToOss(ttsData, "audio", ttsData.getMp3worksPath(), true, callback, context);
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }

            });
        } else {
            callback.onSuccess();
        }
    }

    private void openUStorageActivity() {
        Intent intent = new Intent(context, ExportUStorageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the mp3 when its name is null or empty or the file is not playable. For a playable
     * file, non-type-5 works get a size check and type 5 works succeed immediately. The "tools"
     * source rebuilds with FFmpeg: raw PCM is converted to a temp file, then mixed into the works
     * path. Other sources use the base class's exportMp3File.
     */
    private void prepareMp3File(ResultCallback callback) {
        if (ttsData.mp3worksName == null || ttsData.mp3worksName.isEmpty() ||
                !MediaChecker.isPlayable(ttsData.getMp3worksPath())) {
            if (source.equals("tools")) {
                // Creates AppStorage.getWorksDir() if absent, despite the variable's name.
                File toolsDir = new File(AppStorage.getWorksDir());
                if (!toolsDir.exists()) {
                    toolsDir.mkdirs();
                }
                // Any leftover temp file is removed before conversion writes to the same path.
                File tmp = new File(getTempFilePath());
                if (tmp.exists()) {
                    tmp.delete();
                }
                DebugLog.log("saveToCard::" + JsonUtil.toJson(ttsData));
                FfmpgeCMD.convert(ttsData.rawPcmFileName, getTempFilePath(), new CommandCallback() {
                    @Override
                    public void onSuccess(String result) {
                        FfmpgeCMD.mix(getTempFilePath(), ttsData.getMp3worksPath(), ttsData.aigc, new FfmpgeCMD.Listener() {
                            @Override
                            public void onResult(int returnCode, long executeOutput) {
                                try {
                                    // If the mix returns nonzero, the unmixed temp file is moved
                                    // into place instead. Success is reported either way. An
                                    // exception here reports "-1" as an error.
                                    if (returnCode != 0)
                                        FileCleaner.replaceFile(getTempFilePath(), ttsData.getMp3worksPath());
                                    callback.onSuccess();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onError("-1");
                                }
                            }

                            @Override
                            public void onProgress(int percentage) {
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        callback.onError("-1");
                        // A failed conversion reports "-1" and also shows an error dialog.
                        DialogUtils.showMessage(context, null, "导出失败，请重试!");
                    }
                });
            } else {

                File tmp = new File(getTempFilePath());
                if (tmp.exists()) {
                    tmp.delete();
                }

                exportMp3File(context, ttsData, new Mp3ExportCallback(this, callback));
            }
        } else if (ttsData.type != 5) {
            // Rebuild the mp3 when it is too small for its PCM source or the export copy is missing
            long mp3Size = FileCleaner.getFileSize(this.context, ttsData.getMp3worksPath());
            long pcmSize = ttsData.mixPcmFileName != null ? FileCleaner.getFileSize(this.context, ttsData.mixPcmFileName) : FileCleaner.getFileSize(this.context, ttsData.rawPcmFileName);
            boolean exportCopyExists = FileCleaner.fileExists(ttsData.getExportWorksPath());
            // An mp3 smaller than a fifteenth of its PCM source counts as incomplete; e.g.
            // 3,000,000 PCM bytes gives 200,000, so a 150,000-byte mp3 is deleted and rebuilt. The
            // mix PCM is measured when present, otherwise the raw PCM. A missing export copy also
            // forces a rebuild.
            if (pcmSize / 15 > mp3Size || !exportCopyExists) {
                FileCleaner.deleteFile(ttsData.getMp3worksPath());
                // Calls itself again after deleting the mp3, so this pass reports nothing and the
                // callback is answered by the repeated call.
                prepareMp3File(callback);
                return;
            }
            callback.onSuccess();
        } else {
            callback.onSuccess();
        }
    }

    /**
     * A copy that throws reports an error, and the new name is not saved. Otherwise the name is
     * saved, success reported and the refresh event posted.
     */
    final void saveRenamedMp3(ResultCallback callback, String mp3worksName, String sourcePath) {
        // Uses the same one-fifteenth size rule as prepareMp3File, measured on sourcePath; a
        // too-small file triggers a rebuild through prepareMp3File with the same callback, and the
        // rename is not applied on that path.
        if (ttsData.type != 5) {
            long mp3Size = FileCleaner.getFileSize(context, sourcePath);
            long pcmSize = ttsData.mixPcmFileName != null ? FileCleaner.getFileSize(context, ttsData.mixPcmFileName) : FileCleaner.getFileSize(context, ttsData.rawPcmFileName);
            if (pcmSize / 15 > mp3Size) {
                FileCleaner.deleteFile(ttsData.getMp3worksPath());
                prepareMp3File(callback);
                return;
            }
        }
        // The renamed copy goes to the default directory; the source file is left in place.
        String targetPath = AppStorage.getDefaultDir() + mp3worksName;
        try {
            FileCleaner.copyFile(new File(sourcePath), new File(targetPath));
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        // The name changes only after the copy succeeded, then it is persisted before listeners
        // are told.
        ttsData.mp3worksName = mp3worksName;
        ExportFileUtils.getInstance(context).saveData(ttsData);
        callback.onSuccess();
        AnchorEvent event = new AnchorEvent("data");
        event.setData(ttsData);
        RxBus.get().post("refresh", event);
    }

    private void prepareMp3ForShare(ResultCallback callback) {
        prepareMp3File(callback);
    }

    /**
     * The "tools_video" source skips mp3 preparation and goes straight to exportMp4, handling only
     * "album" and "video". Other sources prepare the mp3 first, then show the card dialog or build
     * the mp4.
     */
    private void exportVideoTarget(ExportCallback callback, String type) {
        if ("tools_video".equals(source)) {
            if (type.equals("album")) {
                exportMp4(callback, ttsData.mp3worksName, "album");
            } else if (type.equals("video")) {
                exportMp4(callback, ttsData.mp3worksName, "video");
            }
        } else {
            prepareMp3File(new ResultCallback() {
                @Override
                public void onSuccess() {
                    if (type.equals("card")) {
                        showSavedCardDialog(ttsData.mp3worksName);
                        callback.onResult(true);
                    } else if (type.equals("album")) {
                        exportMp4(callback, ttsData.mp3worksName, "album");
                    } else if (type.equals("video")) {
                        exportMp4(callback, ttsData.mp3worksName, "video");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onResult(false);
                }

            });
        }
    }

    /**
     * Looks for the file in the tools directory first. Otherwise it fills the works copy from
     * mixPcmFileName when that copy is absent, then shares it. A failed copy prints a trace and
     * reports false.
     */
    private void exportCachedMp3(ExportCallback callback) {
        String filePath = AppStorage.getToolsDir() + ttsData.mp3worksName;
        File file = new File(filePath);
        if (file.exists()) {
            shareCompletedExport();
            callback.onResult(true);
        } else {
            String sourcePath = AppStorage.getWorksDir() + ttsData.mp3worksName;
            try {
                File sourceFile = new File(sourcePath);
                // The copy from mixPcmFileName is made only when the works file is missing; either
                // way the share runs, driven by exportType.
                if (!sourceFile.exists()) {
                    FileCleaner.copyFile(new File(ttsData.mixPcmFileName), sourceFile);
                }
                shareCompletedExport();
                callback.onResult(true);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onResult(false);
            }
        }
    }


    /**
     * Derives the mp4 path from the mp3 name by dropping its last four characters; e.g. "demo.mp3"
     * with source "tools" gives the tools dir + "demo.mp4". "tools" reads the mp3 from the work's
     * path, "tools_video" from the tools dir, and other sources from the default dir. A missing
     * mp4 is composed and then marked; an existing one is published directly.
     */
    private void exportMp4(ExportCallback callback, String fileName, String type) {
        String mp4Url, mp3File;
        if (source.equals("tools")) {
            mp4Url = AppStorage.getToolsDir() + fileName.substring(0, fileName.length() - 4).trim() + ".mp4";
            mp3File = ttsData.getMp3worksPath();
        } else if (source.equals("tools_video")) {
            mp4Url = AppStorage.getToolsDir() + fileName.substring(0, fileName.length() - 4).trim() + ".mp4";
            mp3File = AppStorage.getToolsDir() + fileName;
            // For "tools_video" the mix PCM is mixed into the mp4 path here with no listener.
            FfmpgeCMD.mix(ttsData.mixPcmFileName, mp4Url, ttsData.aigc, null);
        } else {
            mp4Url = AppStorage.getDefaultDir() + fileName.substring(0, fileName.length() - 4).trim() + ".mp4";
            mp3File = AppStorage.getDefaultDir() + fileName;
        }
        File mp4File = new File(mp4Url);
        DebugLog.debug("exportToMP4 exists==" + mp4File.exists() + "  " + mp4File.length());
        // A missing or zero-length mp4 must be made first. The "tools_video" source never composes
        // here; it shows a toast and reports false.
        if (!mp4File.exists() || mp4File.length() <= 0) {
            if (source.equals("tools_video")) {
                ToastUtil.show(context, "导出失败，请重试！！！");
                if (null != callback) {
                    callback.onResult(false);
                }
                return;
            }
            // The wait estimate is one fifth of the audio length in seconds; e.g. 150,000 ms gives
            // 150 × 0.2 = 30 seconds.
            int seconds = (int) (Player.getDuration(mp3File) / 1000 * 0.2);
            String tip = "视频处理中，预计需要" + TimeFormatter.format(seconds) + "，请稍候";
            progressDialog = DialogUtils.showProgress(context, tip);
            // Composes a video from a fixed folder in external storage plus the mp3 into
            // getOutputPath(), then mixes that output into the final mp4 path.
            FfmpgeCMD.composeVideo(Environment.getExternalStorageDirectory() + "/banana_face2", mp3File, getOutputPath(), new CommandCallback() {
                @Override
                public void onSuccess(String result) {
                    FfmpgeCMD.mix(getOutputPath(), mp4Url, ttsData.aigc, new FfmpgeCMD.Listener() {
                        @Override
                        public void onResult(int returnCode, long executeOutput) {
                            DebugLog.debug("AddAigcMark returnCode11==" + returnCode + "  executeOutput==" + executeOutput);
                            // A nonzero mix result moves the unmarked composed video into place,
                            // and success is still reported below.
                            if (returnCode != 0)
                                FileCleaner.replaceFile(getOutputPath(), mp4Url);
                            DebugLog.debug("AddAigcMark returnCode22==" + returnCode + "  type==" + type);
                            // Album exports insert a new MediaStore video row, copy the file bytes
                            // into it and broadcast a scan; other types show the file-location
                            // dialog.
                            boolean isAlbum = (type.equals("album"));
                            if (isAlbum) {
                                File mp4File = new File(mp4Url);
                                DebugLog.debug("AddAigcMark mp4Url==" + mp4Url + "  isExist==" + FileCleaner.fileExists(mp4Url));
                                long dur = Player.getDuration(mp4Url);
                                DebugLog.debug("AddAigcMark dur==" + dur);
                                ContentResolver contentResolver = context.getContentResolver();
                                long currentTimeMillis = System.currentTimeMillis();
                                ContentValues contentValues = EventTracker.buildMediaValues(mp4File, currentTimeMillis,
                                        dur, fileName.substring(0, fileName.length() - 4).trim());
                                Uri mp4Uri = contentResolver.insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        contentValues
                                );
                                EventTracker.writeMediaBytes(contentResolver, mp4Uri, mp4File);
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mp4Uri));
                                ToastUtil.show(context, "MP4文件已添加到相册");
                            } else {
                                DebugLog.debug("AddAigcMark showMp4Url--------");
                                showFileLocationDialog(fileName);
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        }

                        @Override
                        public void onProgress(int percentage) {
                        }
                    });
                }

                @Override
                public void onFailed(String errorMessage) {
                    // On failure the dialog is dismissed, false is reported and the error text is
                    // shown as a toast.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (null != callback) {
                        callback.onResult(false);
                    }
                    ToastUtil.show(context, errorMessage);
                }
            });
        } else {
            // An existing mp4 for an album export updates the MediaStore row found by its path, or
            // inserts a row and writes the bytes when none exists.
            if (type.equals("album")) {
                long dur = Player.getDuration(mp4Url);
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = EventTracker.buildMediaValues(mp4File, System.currentTimeMillis(),
                        dur, fileName.substring(0, fileName.length() - 4).trim());
                Uri videoUri = queryVideoUri(context, mp4File.getAbsolutePath());
                if (videoUri != null) {
                    contentResolver.update(videoUri, contentValues, null, null);
                } else {
                    videoUri = contentResolver.insert(
                            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                            contentValues
                    );
                    EventTracker.writeMediaBytes(contentResolver, videoUri, mp4File);
                }

                if (videoUri != null) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));
                }

                // From Android 10 IS_PENDING is cleared to 0 so the item becomes visible to other
                // apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.clear();
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                    contentResolver.update(videoUri, contentValues, null, null);
                }
                contentResolver.notifyChange(videoUri, null);
                ToastUtil.show(context, "MP4文件已添加到相册");
                // For "tools_video" the mp4 path is posted as a "refresh" event with "export2".
                if (source.equals("tools_video")) {
                    AnchorEvent event = new AnchorEvent("export2");
                    event.setPath(mp4Url);
                    RxBus.get().post("refresh", event);
                }
                if (null != callback) {
                    callback.onResult(true);
                }
            } else {
                // Passes the mp4 name relative to its directory; showFileLocationDialog then swaps
                // the last four characters for ".mp4", so "demo.mp4" stays "demo.mp4".
                if (source.equals("tools") || source.equals("tools_video")) {
                    showFileLocationDialog(mp4Url.replace(AppStorage.getToolsDir(), ""));
                } else {
                    showFileLocationDialog(mp4Url.replace(AppStorage.getDefaultDir(), ""));
                }
                if (null != callback) {
                    callback.onResult(true);
                }
            }
        }
    }

    /**
     * Looks up a video row whose DATA column equals the absolute path; the first match's _ID is
     * appended to the base URI, e.g. id 42 gives ".../42". It returns null when the query returns
     * no cursor or no rows.
     */
    private Uri queryVideoUri(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = {path};

        Cursor cursor = contentResolver.query(videoUri, projection, selection, selectionArgs, null);
        Uri result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = Uri.withAppendedPath(videoUri, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The message shows a storage path that depends on the source, with the name's last four
     * characters replaced by ".mp4". The dialog is skipped when the Activity is finishing or
     * destroyed; context must be an Activity because of the casts.
     */
    private void showFileLocationDialog(String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("文件位置");
        if (source.equals("tools") || source.equals("tools_video")) {
            builder.setMessage(String.format("存储卡/VoiceStudioTools/数字人配音/%s", fileName.substring(0, fileName.length() - 4) + ".mp4"));
        } else {
            builder.setMessage(String.format("存储卡/0_VoiceStudio/banana/%s", fileName.substring(0, fileName.length() - 4) + ".mp4"));
        }
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.voicestudio.example/app/android/help/zh_hans/export_help.html?app=texttospeech"));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For "tools_video", closing the dialog posts the mp4 path in the tools dir as a
                // "refresh" event with "export2".
                if (source.equals("tools_video")) {
                    AnchorEvent event = new AnchorEvent("export2");
                    event.setPath(AppStorage.getToolsDir() + fileName.substring(0, fileName.length() - 4).trim() + ".mp4");
                    RxBus.get().post("refresh", event);
                }
            }
        });
        if (context == null || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            return;
        }
        builder.show();
    }

    /**
     * Logs the file's path under both the works and tools directories before showing where the
     * file was saved.
     */
    private void showSavedCardDialog(String fileName) {
        ConfigTracker.logEvent(context, String.format("/%s/%s", AppStorage.getWorksDir(), fileName));
        ConfigTracker.logEvent(context, String.format("/%s/%s", AppStorage.getToolsDir(), fileName));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("文件位置");
        if (source.equals("tools") || source.equals("tools_video")) {
            builder.setMessage(String.format("存储卡/banana/works/%s", fileName));
        } else {
            builder.setMessage(String.format("存储卡/0_VoiceStudio/banana/%s", fileName));
        }
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.voicestudio.example/app/android/help/zh_hans/export_help.html?app=voicestudio"));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (context == null || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            return;
        }
        builder.show();
    }

    /**
     * Opens the system chooser for an audio file; a missing file or a failure to start the chooser
     * only shows a toast, and the caller has already been told success.
     */
    private void shareBySystem(String path) {
        File file = new File(path);
        LogUtil.log("系统分享的文件:" + path);
        if (file.exists()) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                Intent chooser = Intent.createChooser(intent, "分享到:");
                context.startActivity(chooser);
            } catch (Exception e) {
                ToastUtil.show(context.getApplicationContext(), "分享失败: " + e.getMessage());
            }
        } else {
            ToastUtil.show(context.getApplicationContext(), "文件不存在");
        }
    }

    /**
     * Sets the work and its price. Type 3 uses the remote recording price, and type 5 uses the
     * work's own coins, whatever its VIP flag. Other non-VIP works look up the anchor price table
     * by voice name and text length, and other VIP works are free. When the table returns null,
     * coinPrice keeps the value left by the previous withData call on this shared instance.
     */
    public ShareExportManager withData(TTSData ttsData) {
        this.ttsData = ttsData;
        if (ttsData.type == 3) {
            coinPrice = RemoteConfig.getInstance().getRecordPrice();
        } else if (ttsData.type == 5) {
            coinPrice = ttsData.coins;
        } else if (!ttsData.isVip) {
            int[] price = AnchorManager.instance().getAnchorPriceById(ttsData.voiceName, ttsData.textLength);
            if (null != price) {
                // Only price[0] is charged.
                coinPrice = price[0];
            }
        } else {
            coinPrice = 0;
        }
        return this;
    }

    /**
     * Runs on a new thread, so the callback fires off the main thread. Only a body with "code"
     * equal to 1 counts as success. A non-200 response reports false.
     */
    public void verifyRemoteUrl(final String fileName, UrlCheckCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request path comes from a string resource filled with the file name, the
                    // user id and a result URL. That URL is the item's resulturl for
                    // RealToUStorage, the mix PCM name for converted works and the uploaded mp3
                    // URL otherwise. For any other export type urlStr stays empty, new URL("")
                    // throws MalformedURLException, and the catch reports false.
                    String urlStr = "";
                    if (exportType == ExportType.RealToUStorage) {
                        UserManager.getInstance();
                        urlStr = String.format(context.getString(R.string.export_us_result),
                                fileName, UserManager.userId, realInfo.resulturl);
                    } else if (exportType == ExportType.ExportToUStorage) {
                        if (ttsData.rawPcmFileName.equals("格式转化")) {
                            UserManager.getInstance();
                            urlStr = String.format(context.getString(R.string.export_us_result),
                                    fileName, UserManager.userId, ttsData.mixPcmFileName);
                        } else {
                            UserManager.getInstance();
                            urlStr = String.format(context.getString(R.string.export_us_result),
                                    fileName, UserManager.userId, ttsData.ossMp3Url);
                        }
                    }
                    // Non-ASCII characters, such as a Chinese file name, are percent-encoded.
                    URL url = new URL(urlStr.isEmpty() ? urlStr : new URI(Constants.API_HOST + urlStr).toASCIIString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect timeout is set, at 10,000 ms.
                    conn.setConnectTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                        String back = sb.toString();
                        JSONObject retObj = new JSONObject(back);
                        // getInt throws JSONException when the body has no "code"; the catch then
                        // reports false.
                        int retCode = retObj.getInt("code");
                        if (1 == retCode) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    } else {
                        callback.onResult(false);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false);
                }
            }
        }).start();
    }

    /**
     * Single-result callback for verifyRemoteUrl, invoked on its background thread.
     */
    public interface UrlCheckCallback {
        void onResult(boolean success);
    }

    /**
     * Recorded items skip every coin and login gate and go straight to dispatch, with source fixed
     * to "real".
     */
    public void startRealExport(RealInfo realInfo, ExportType type, ExportCallback callback) {
        this.exportType = type;
        this.source = "real";
        this.realInfo = realInfo;
        exportByType(callback);
    }

}
