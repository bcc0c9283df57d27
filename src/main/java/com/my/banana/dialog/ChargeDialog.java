/*
 * Collects texts, listeners, product and coupons through setters, then builds the view from them
 * in show. view is set only in show, so selectPay and showCoupon need show to have run first. The
 * submit button first passes selectedIndex to the item listener, then runs the listener stored for
 * its id; close runs the close action first, then its id listener. dismiss does nothing if the
 * dialog was never shown.
 */
package com.my.banana.dialog;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.common.listener.OnItemSelectListener;

/**
 * The member centre's limited-time offer: one product, its price less the coupons, and the way
 * to pay (1 WeChat, 2 Alipay). The submit button buys with the chosen way, then runs its own
 * click listener.
 */
public class ChargeDialog {
    private final Activity activity;
    private BaseDialog dialog;
    private View view;
    private OnItemSelectListener onItemSelectListener;
    private OnCloseAction onCloseAction;
    /**
     * Click listeners keyed by view id; only the close and submit ids are ever looked up, in
     * clicked.
     */
    private final SparseArray<BaseDialog.OnClickListener> clickListeners = new SparseArray<>();
    /**
     * Texts keyed by view id, applied in show before the product line, so a text set for
     * m_product_tv is written over.
     */
    private final SparseArray<CharSequence> texts = new SparseArray<>();
    private ChargeInfo chargeInfo;
    private CouponInfos coupon;
    private CouponInfos newCoupon;
    /**
     * Starts at 1, so WeChat is the chosen way when the dialog opens.
     */
    private int selectedIndex = 1;

    public interface OnCloseAction {
        void onClose(BaseDialog dialog);
    }

    public ChargeDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setOnCloseAction(OnCloseAction action) {
        onCloseAction = action;
    }

    public void setOnClickListener(int id, BaseDialog.OnClickListener listener) {
        clickListeners.put(id, listener);
    }

    public void setText(int id, CharSequence text) {
        texts.put(id, text);
    }

    public void setCoupon(CouponInfos coupon) {
        this.coupon = coupon;
    }

    public void setNewCoupon(CouponInfos newCoupon) {
        this.newCoupon = newCoupon;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public ChargeInfo getProduct() {
        return chargeInfo;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void show(Activity activity) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder(activity);
        builder.setContentView(R.layout.dialog_charge);
        view = builder.getView();
        for (int i = 0; i < texts.size(); i++) {
            builder.setText(texts.keyAt(i), texts.valueAt(i));
        }
        // A product "年卡" priced "198" shows as "年卡  原价¥198".
        builder.setText(R.id.m_product_tv, chargeInfo.getProductName() + "  原价¥" + chargeInfo.getPrice());
        builder.setOnClick(R.id.m_wx_pay_tv, (d, v) -> selectPay(1));
        builder.setOnClick(R.id.m_ali_pay_tv, (d, v) -> selectPay(2));
        builder.setOnClick(R.id.close, (d, v) -> {
            if (onCloseAction != null) {
                onCloseAction.onClose(d);
            }
            clicked(R.id.close, d, v);
        });
        builder.setOnClick(R.id.submit, (d, v) -> {
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelected(selectedIndex);
            }
            clicked(R.id.submit, d, v);
        });
        // Marks the stored choice on the two pay views; this needs view, which was set a few lines
        // above.
        selectPay(selectedIndex);
        dialog = builder.show();
    }

    private void clicked(int id, BaseDialog d, View v) {
        BaseDialog.OnClickListener listener = clickListeners.get(id);
        if (listener != null) {
            listener.onClick(d, v);
        }
    }

    /**
     * Stores the way and marks exactly one of the two views as selected; an index other than 1 or
     * 2 clears both.
     */
    private void selectPay(int index) {
        selectedIndex = index;
        view.findViewById(R.id.m_wx_pay_tv).setSelected(index == 1);
        view.findViewById(R.id.m_ali_pay_tv).setSelected(index == 2);
    }

    /** Shows the coupons taken off and the price left to pay. */
    public void showCoupon() {
        // Reads the promotion price, not the list price; coupons that are null add nothing.
        // Promotion "68" with coupons "10" and "5" gives off=15, shown as "优惠券 -¥15" and "券后¥53",
        // with no decimals.
        float price = Float.parseFloat(chargeInfo.getPromotionPrice());
        float off = 0;
        if (coupon != null) {
            off += Float.parseFloat(coupon.price);
        }
        if (newCoupon != null) {
            off += Float.parseFloat(newCoupon.price);
        }
        ((TextView) view.findViewById(R.id.m_coupon_tv)).setText(String.format("优惠券 -¥%.0f", off));
        ((TextView) view.findViewById(R.id.m_price_tv)).setText(String.format("券后¥%.0f", price - off));
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
