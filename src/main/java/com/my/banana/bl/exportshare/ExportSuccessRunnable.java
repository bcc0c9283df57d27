/*
 * Once a conversion succeeds, this runnable hands the stored export callback and output name to
 * checkAndExportMp3 on the shared manager, always writing to the default file path.
 */
package com.my.banana.bl.exportshare;

import com.my.banana.common.Constants;

class ExportSuccessRunnable implements Runnable {

    final UiThreadExportCallback uiThreadExportCallback;

    ExportSuccessRunnable(UiThreadExportCallback uiThreadExportCallback) {
        this.uiThreadExportCallback = uiThreadExportCallback;
    }

    @Override
    public void run() {
        uiThreadExportCallback.shareExportManager.checkAndExportMp3(uiThreadExportCallback.exportCallback, uiThreadExportCallback.outputName, Constants.DEFAULT_FILE_PATH);

    }
}
