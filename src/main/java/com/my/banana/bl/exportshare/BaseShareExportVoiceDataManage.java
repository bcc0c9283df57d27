package com.my.banana.bl.exportshare;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.banana.ImageUtils.listener.CommandCallback;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.ExportFileUtils;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.ffmpeg.FfmpgeCMD;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.common.utils.FileCleaner;
import com.my.banana.common.utils.TaskExecutor;
import com.my.banana.dialog.DialogUtils;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the export managers share: the work being exported, the mp3 built from its PCM, and the
 * backend's uploads and downloads. Callbacks come on the main thread.
 */
public class BaseShareExportVoiceDataManage {
    protected Context context;
    protected TTSData ttsData;
    /** The waiting dialog while a work's mp3 is built. */
    protected AlertDialog dialog;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The end of a conversion or share step. */
    public interface ResultCallback {
        void onSuccess();

        void onError(String error);
    }

    public interface SuccessCallback {
        void onSuccess();
    }

    /** The mp3 built from the work's PCM, before it is named and marked. */
    public String getSavePath() {
        return AppStorage.getCacheDir() + "export.mp3";
    }

    public String getTempFilePath() {
        return AppStorage.getCacheDir() + "temp.mp3";
    }

    public String getOutputPath() {
        return AppStorage.getCacheDir() + "output.mp4";
    }

    /** PCM to an mp3 at outFile, marked with the aigc text. */
    public void convertMp3(String sourceFile, String outFile, String aigc, ResultCallback callback) {
        FfmpgeCMD.convert(sourceFile, getTempFilePath(), new CommandCallback() {
            @Override
            public void onSuccess(String result) {
                FfmpgeCMD.mix(getTempFilePath(), outFile, aigc, new FfmpgeCMD.Listener() {
                    @Override
                    public void onResult(int returnCode, long executeOutput) {
                        if (returnCode == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onError(String.valueOf(returnCode));
                        }
                    }

                    @Override
                    public void onProgress(int percentage) {
                    }
                });
            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /** Builds the work's mp3 at getSavePath from its PCM, with the waiting dialog up meanwhile. */
    public void exportMp3File(Context context, TTSData ttsData, ResultCallback callback) {
        dialog = DialogUtils.showProgress(context, "正在导出...");
        String pcm = ttsData.mixPcmFileName != null ? ttsData.mixPcmFileName : ttsData.rawPcmFileName;
        FfmpgeCMD.convert(pcm, getSavePath(), new CommandCallback() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                callback.onSuccess();
            }

            @Override
            public void onFailed(String errorMessage) {
                dialog.dismiss();
                callback.onError("-1");
            }
        });
    }

    /** Builds the work's mp3 for a type 5 work, then goes on. */
    public void exportTtsWithCallback(TTSData ttsData, SuccessCallback callback, Context context) {
        exportMp3File(context, ttsData, new ResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                DialogUtils.showMessage(context, null, "导出失败，请重试!");
            }
        });
    }

    /**
     * Downloads a recording from its resulturl into the works dir, with the shared copy in the
     * default dir, and records its name.
     */
    public void downloadRealInfo(Context context, RealInfo realInfo, ResultCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(realInfo.resulturl).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                String name = realInfo.resulturl.substring(realInfo.resulturl.lastIndexOf('/') + 1);
                File file = new File(AppStorage.getWorksDir() + name);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), response.body().bytes());
                FileCleaner.copyFile(file, new File(AppStorage.getDefaultDir() + name));
                realInfo.mp3worksName = name;
                RealInfoDao.getInstance(context).save(realInfo);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(String.valueOf(e.getMessage()));
            }
        });
    }

    /** Uploads a file of the work to the backend's storage and keeps its URL as ossMp3Url. */
    public void uploadToOss(TTSData ttsData, String type, String path, boolean save, ResultCallback callback, Context context) {
        UploadManager.getInstance(context).upload(context, path, type + "_" + ttsData.time + ".mp3", new SaveCallback() {
            @Override
            public void onSuccess(String url) {
                ttsData.ossMp3Url = url;
                if (save) {
                    ExportFileUtils.getInstance(context).saveData(ttsData);
                }
                main.post(callback::onSuccess);
            }

            @Override
            public void onFailed(String message) {
                main.post(() -> callback.onError(message));
            }
        });
    }
}
