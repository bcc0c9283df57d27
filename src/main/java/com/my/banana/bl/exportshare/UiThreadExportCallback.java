/*
 * Moves a success notice onto the UI thread, where ExportSuccessRunnable calls checkAndExportMp3
 * with the stored callback and output name.
 */
package com.my.banana.bl.exportshare;

import android.app.Activity;

//ui线程转换为mp3
class UiThreadExportCallback implements BaseShareExportVoiceDataManage.SuccessCallback {
    final ShareExportManager.ExportCallback exportCallback;
    final String outputName;
    final ShareExportManager shareExportManager;

    UiThreadExportCallback(ShareExportManager shareExportManager, ShareExportManager.ExportCallback exportCallback, String outputName) {
        this.shareExportManager = shareExportManager;
        this.exportCallback = exportCallback;
        this.outputName = outputName;
    }

    @Override
    public void onSuccess() {
        // The cast needs the manager's context to be an Activity, or a ClassCastException is
        // thrown.
        Activity activity = (Activity) shareExportManager.context;
        activity.runOnUiThread(new ExportSuccessRunnable(this));
    }
}
