package com.my.banana.bl.exportshare;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.bl.db.ExportFileUtils;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.dialog.DialogUtils;

class ExportRefreshCallback implements DialogUtils.DialogCallback {

    final RenameDialogListener renameDialogListener;

    ExportRefreshCallback(RenameDialogListener renameDialogListener) {
        this.renameDialogListener = renameDialogListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRefresh() {
        // Saves the ttsData with the title the rename dialog set, then posts "refresh" for both
        // "export" and "export2" listeners.
        ExportFileUtils.getInstance(renameDialogListener.mp3ExportCallback.shareExportManager.context).saveData(renameDialogListener.mp3ExportCallback.shareExportManager.ttsData);
        RxBus.get().post("refresh", new AnchorEvent("export"));
        RxBus.get().post("refresh", new AnchorEvent("export2"));

    }
}
