/*
 * Runs once the raw voice data is saved. It picks an MP3 file name, makes sure the export
 * directory exists and starts the FfmpgeCMD conversion, and Mp3ConvertCallback completes the save.
 * Errors pass straight to the wrapped convertCallback. If starting the conversion throws, the
 * error is tracked, the caller gets "-1", the progress dialog closes, and a dialog offers contact
 * or rename through RenameDialogListener.
 */
package com.my.banana.bl.exportshare;

import android.app.Activity;
import android.text.TextUtils;

import com.my.banana.ImageUtils.PathHelper.DialogHelper;
import com.my.banana.ImageUtils.PathHelper.EventTracker;
import com.my.banana.bl.ffmpeg.FfmpgeCMD;
import com.my.banana.common.utils.AppStorage;

import java.io.File;

import common.naming.util.ExportNameUtil;

class Mp3ExportCallback implements BaseShareExportVoiceDataManage.ResultCallback {

    final BaseShareExportVoiceDataManage.ResultCallback convertCallback;
    final ShareExportManager shareExportManager;

    Mp3ExportCallback(ShareExportManager shareExportManager, BaseShareExportVoiceDataManage.ResultCallback convertCallback) {
        this.shareExportManager = shareExportManager;
        this.convertCallback = convertCallback;
    }

    @Override
    public void onError(String error) {
        convertCallback.onError(error);

    }

    @Override
    public void onSuccess() {
        File file = new File(shareExportManager.getSavePath());


        // The default name, kept only when neither mp3worksName nor title is set.
        String namemp3 = String.format("%s.mp3", ExportNameUtil.getDefaultName());

        if (shareExportManager.ttsData.mp3worksName != null) {
            // A name ending in "mp3" without the dot is repaired, so "songmp3" becomes "song.mp3";
            // a name already ending in ".mp3" is used as is.
            if (!shareExportManager.ttsData.mp3worksName.endsWith(".mp3") && shareExportManager.ttsData.mp3worksName.endsWith("mp3")) {
                namemp3 = shareExportManager.ttsData.mp3worksName.substring(0, shareExportManager.ttsData.mp3worksName.length() - 3) + ".mp3";
            } else {
                namemp3 = shareExportManager.ttsData.mp3worksName;
            }
        } else if (!TextUtils.isEmpty(shareExportManager.ttsData.title)) {
            namemp3 = String.format("%s.mp3", shareExportManager.ttsData.title);
        } else {
            // Only the default name is stored back into mp3worksName; a title-based name is not.
            shareExportManager.ttsData.mp3worksName = namemp3;
        }

        final String parent = AppStorage.getExportDir();
        File exportDir = new File(parent);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        //-----导出mp3文件

        final String savePath = parent + namemp3;
        final String sourcePath = shareExportManager.getSavePath();


        try {
            FfmpgeCMD.convert(sourcePath, savePath, shareExportManager.ttsData.aigc, new Mp3ConvertCallback(this, namemp3, savePath, file));

        } catch (Exception e) {
            EventTracker.track(shareExportManager.context, "export_error", "exception= " + e.getMessage() + ";;;" + e.getCause());

            convertCallback.onError("-1");
            // The dismiss is skipped when the dialog is hidden or the activity is destroyed. Both
            // casts need the context to be an Activity.
            if (shareExportManager.dialog.isShowing() && !((Activity) shareExportManager.context).isDestroyed()) {
                shareExportManager.dialog.dismiss();
            }
            DialogHelper.showDialog((Activity) shareExportManager.context, "可能由于文件名不合规导致文件导出失败,请点击重命名,反复失败请联系客服", "联系客服", "重命名", new RenameDialogListener(this));

        }


    }

}
