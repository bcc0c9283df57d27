package com.my.banana.permission;

import android.app.Activity;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import common.core.tools.ToastUtil;

/** Tells the user that a refused permission stops the feature. */
public class PermissionInterceptor implements IPermissionInterceptor {

    /**
     * Shows a toast first, then hands the same arguments to the interface's default handling, so
     * whatever that default does still happens.
     */
    @Override
    public void deniedPermissionRequest(Activity activity, List<String> denied, OnPermissionCallback callback) {
        ToastUtil.show(activity, "授权失败，请允许权限后再试");
        IPermissionInterceptor.super.deniedPermissionRequest(activity, denied, callback);
    }
}
