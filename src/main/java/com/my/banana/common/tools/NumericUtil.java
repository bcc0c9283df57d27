/*
 * Gathers small helpers: a permission check and tips, the storage rationale, starting login, the
 * pay confirmation, and encrypted cache files. The dialog helpers need a live Activity and report
 * the choice through the given callback. readFile and writeFile pair through CryptoUtils with a
 * key chosen by the caller, and text written with one key is read back with the same key.
 */
package com.my.banana.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.my.banana.ImageUtils.common.CryptoUtils;
import com.my.banana.common.listener.OnItemSelectListener;
import com.my.banana.common.utils.AppStorage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import common.core.tools.ToastUtil;
import standin.LoginActivity;

public class NumericUtil {

    public static boolean hasPermission(Context context, String permission) {
        // True only if the permission is granted right now; a permission never asked for counts as
        // not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showPermissionTip(Activity activity, String permissionName) {
        // Only shows a toast; it does not open the settings screen.
        ToastUtil.show(activity, "请在系统设置中开启" + permissionName);
    }

    /** Says why storage is needed; "去授权" goes on to the request. */
    public static void showStorageRationale(Activity activity, Runnable onAgree) {
        // The negative button has no handler, so cancelling just closes the dialog and onAgree
        // never runs.
        new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage("音频工具需要读取手机存储权限，用于读取和保存音频文件")
                .setPositiveButton("去授权", (dialog, which) -> onAgree.run())
                .setNegativeButton("取消", null)
                .show();
    }

    /** The app's one way to sign in. */
    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static String getDefaultPath() {
        // Just passes on AppStorage's default dir.
        return AppStorage.getDefaultDir();
    }

    /** Asks to confirm paying by WeChat (type 1) or Alipay; the listener gets 1 to pay, 0 to cancel. */
    public static void showPayDialog(Activity activity, int type, OnItemSelectListener listener) {
        // Any type other than 1 shows the Alipay text. Closing the dialog with back or an outside
        // tap presses neither button, so the listener then hears nothing.
        new AlertDialog.Builder(activity)
                .setTitle("确认支付")
                .setMessage(type == 1 ? "使用微信支付" : "使用支付宝支付")
                .setPositiveButton("去支付", (dialog, which) -> listener.onItemSelected(1))
                .setNegativeButton("取消", (dialog, which) -> listener.onItemSelected(0))
                .show();
    }

    /** Reads a cache file written by writeFile with the same key; null when missing or unreadable. */
    public static String readFile(String path, String key) {
        try {
            // The bytes are read as UTF-8 text and then decrypted. Only IOException is caught
            // here, so anything decrypt throws reaches the caller.
            return CryptoUtils.decrypt(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), key);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The counterpart of readFile: it encrypts the text, writes it as UTF-8 and replaces any
     * existing file.
     */
    public static void writeFile(String path, String key, String content) throws IOException {
        File file = new File(path);
        // Missing parent folders are created; mkdirs' result is not checked, so a folder that
        // can't be made shows up as the IOException from write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), CryptoUtils.encrypt(content, key).getBytes(StandardCharsets.UTF_8));
    }
}
