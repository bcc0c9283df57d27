// Stand-in for the XXPermissions library (not served by any registry): lets the app act on a
// refused request before its callback hears of it.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    default void deniedPermissionRequest(Activity activity, List<String> denied, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(denied, false);
        }
    }
}
