/*
 * Base for the app's activities: status-bar tinting, one non-cancellable loading dialog, toasts,
 * and an album rescan of saved images.
 */
package com.my.banana.base.ui;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.my.banana.common.utils.AppStorage;

import java.io.File;

import common.core.tools.ToastUtil;

public class BaseActivity extends FragmentActivity {
    private AlertDialog loadingDialog;

    /** Gives the status bar the colour of the screen's title bar. */
    public void setupTitleBar(View titleBar) {
        // Only a plain colour background can be copied; a null bar or any other drawable leaves
        // the status bar as it was.
        if (titleBar != null && titleBar.getBackground() instanceof ColorDrawable) {
            getWindow().setStatusBarColor(((ColorDrawable) titleBar.getBackground()).getColor());
        }
    }

    public void showLoading(String message) {
        // Runs on the UI thread, so background tasks may call it; any earlier dialog is closed
        // first, so only one loading dialog exists at a time.
        runOnUiThread(() -> {
            hideLoadingNow();
            loadingDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).show();
        });
    }

    public void hideLoading() {
        runOnUiThread(this::hideLoadingNow);
    }

    private void hideLoadingNow() {
        // Skips dismiss once the activity is destroyed; the field is cleared either way, so a
        // second hide does nothing.
        if (loadingDialog != null && !isDestroyed()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** Shows a toast; callable from any thread. */
    public void toast(String message) {
        ToastUtil.show(this, message);
    }

    /** Lets the album see the images saved in the image dir. */
    public void refreshAlbum() {
        File[] files = new File(AppStorage.getImageDir()).listFiles();
        // listFiles returns null when the folder is missing or unreadable; then nothing is
        // scanned.
        if (files == null) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        // Null MIME types let the scanner infer each file's type, and no completion callback is
        // asked for.
        MediaScannerConnection.scanFile(this, paths, null, null);
    }
}
