/*
 * Runs an order through PaymentService and acts on whether it completed. placeOrder uses the
 * WeChat channel, and OrderSubmitHelper reuses pay for Alipay, so both channels share one result
 * path.
 */
package com.my.banana.ImageUtils.order;

import android.app.Activity;
import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.bl.rxbus.AnchorEvent;

import common.core.tools.ToastUtil;
import standin.PaymentService;
import utilkit.storage.prefs.SpUtils;

/** Places an order paid by WeChat. */
public class OrderHelper {
    private final Context context;

    private OrderHelper(Context context) {
        // Keeps the application context, so the helper does not hold on to the calling activity
        // while it writes preferences.
        this.context = context.getApplicationContext();
    }

    public static OrderHelper getInstance(Context context) {
        return new OrderHelper(context);
    }

    public void placeOrder(String productId, String vipType, double price, double originalPrice, int count, Activity activity) {
        pay(activity, "wechat", productId, vipType, price, count);
    }

    /** Hands the order to the payment service; paid posts "pay_vip_success", else says so. */
    void pay(Activity activity, String channel, String productId, String vipType, double price, int count) {
        if (PaymentService.pay(activity, channel, productId, vipType, price, count)) {
            // Storing "charged" as true is what turns ChargeHelper.isFirstCharge to false for
            // later calls.
            SpUtils.put(context, "charged", true);
            // Posted on the "refresh" tag, the same tag MainActivity.onRefresh listens on; its
            // action is not "home_index", so MainActivity ignores it.
            RxBus.get().post("refresh", new AnchorEvent("pay_vip_success"));
        } else {
            ToastUtil.show(activity, "支付未完成");
        }
    }
}
