/*
 * Submits a product order through OrderHelper.pay on the Alipay channel, so Alipay orders get the
 * same success and failure handling as WeChat ones.
 */
package com.my.banana.ImageUtils.order;

import android.app.Activity;
import android.content.Context;

/** Submits an order paid by Alipay. */
public class OrderSubmitHelper {
    private final Context context;

    private OrderSubmitHelper(Context context) {
        this.context = context;
    }

    public static OrderSubmitHelper getInstance(Context context) {
        return new OrderSubmitHelper(context);
    }

    public void submitOrder(String productId, String vipType, double price, double originalPrice, int count, Activity activity) {
        // pay is package-private, so this call works only because both helpers share this package.
        OrderHelper.getInstance(context).pay(activity, "alipay", productId, vipType, price, count);
    }
}
