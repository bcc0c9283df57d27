package com.my.banana.bl.exportshare;

import android.content.Intent;

import com.my.banana.common.listener.OnItemSelectListener;
import com.my.banana.dialog.DialogUtils;
import com.my.banana.ui.usercenter.AddGroupActivity;
import com.my.utils.strings.StringUtil;

class RenameDialogListener implements OnItemSelectListener {
    final Mp3ExportCallback mp3ExportCallback;

    RenameDialogListener(Mp3ExportCallback mp3ExportCallback) {
        this.mp3ExportCallback = mp3ExportCallback;
    }

    @Override
    public void onItemSelected(int itemPosition) {
        // Position 0 opens AddGroupActivity. Any other position renames.
        if (itemPosition == 0) {
            mp3ExportCallback.shareExportManager.context.startActivity(new Intent(mp3ExportCallback.shareExportManager.context, AddGroupActivity.class));
        } else {
            //进行重命名操作

            mp3ExportCallback.shareExportManager.ttsData.title = "" + StringUtil.formatTime(mp3ExportCallback.shareExportManager.ttsData.time);
            // The title is first reset to the formatted ttsData.time, so the rename dialog starts
            // from a time-based name. A confirmed rename saves the work and posts the refresh events.
            DialogUtils.show(mp3ExportCallback.shareExportManager.context, mp3ExportCallback.shareExportManager.ttsData,
                    new ExportRefreshCallback(this));

        }
    }
}
