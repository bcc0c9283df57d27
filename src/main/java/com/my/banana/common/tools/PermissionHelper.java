package com.my.banana.common.tools;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.banana.permission.PermissionInterceptor;

import java.util.List;

import utilkit.storage.prefs.SpUtils;

public class PermissionHelper {

    /**
     * Requests one permission. Granted runs onGranted and clears the refusal flag under
     * refuseKey; refused sets it, so the caller only shows a tip next time.
     */
    public static void requestPermission(Activity activity, String permission, String refuseKey, Runnable onGranted) {
        XXPermissions.with(activity)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        SpUtils.put(activity, refuseKey, false);
                        onGranted.run();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        SpUtils.put(activity, refuseKey, true);
                    }
                });
    }
}
