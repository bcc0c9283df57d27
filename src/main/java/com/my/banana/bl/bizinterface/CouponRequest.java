/*
 * Runs the command on a background executor and sends every outcome back through a Handler on the
 * main looper.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.my.banana.ImageUtils.common.RequestUtils;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.common.utils.TaskExecutor;

import java.util.HashMap;

/**
 * Asks the backend for the user's coupons (command getCoupon), caches the first one where
 * ChargeActivity.loadCoupon reads it, and hands on the answer on the main thread.
 */
public class CouponRequest {

    public CouponRequest(Context context) {
    }

    public void request(SaveCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            try {
                String data = RequestUtils.post("getCoupon", "1061", new HashMap<>());
                CouponInfos infos = new Gson().fromJson(data, CouponInfos.class);
                // Only the first coupon is cached; with none, the file written earlier stays as it
                // was and the answer still counts as success.
                if (infos.coupo != null && !infos.coupo.isEmpty()) {
                    NumericUtil.writeFile(AppStorage.getCouponPath(), "banana_coupon", new Gson().toJson(infos.coupo.get(0)));
                }
                // Passes on the raw decrypted text, not the parsed CouponInfos.
                main.post(() -> callback.onSuccess(data));
            } catch (Exception e) {
                // A null answer leaves infos null, so the field access throws and the request ends
                // here as well; a missing message arrives as "null".
                main.post(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }
        });
    }
}
