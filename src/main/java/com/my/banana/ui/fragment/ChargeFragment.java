/*
 * newInstance packs the product lists, the bonus and the chosen index into the arguments bundle.
 * onCreateView unpacks them and has addSection append a header row and one row per product, all
 * into one shared LinearLayout. From view creation until onDestroyView the fragment listens on the
 * RxBus "refresh" tag, and onRefresh acts only on "coupon_get". Row clicks post on that same tag,
 * so the fragment also hears its own "coupon_index" posts and passes over them because their
 * action differs.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.rxbus.AnchorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The member centre's page: VIP and SVIP products and the bonus, the vipIndex-th VIP chosen, and
 * the coupon's price once it arrives. Choosing a VIP or SVIP product posts "coupon_index" 0 or 1.
 */
public class ChargeFragment extends BaseFragment {
    /**
     * Assigned in onCreateView before the bus registration, so onRefresh can't reach it unset.
     */
    private TextView couponView;

    /**
     * The lists are copied into ArrayList so the bundle holds a Serializable, and a null list
     * throws NullPointerException at this copy. A null bonus is allowed and is checked when the
     * view is built. A vipIndex outside the VIP list, such as -1, leaves every VIP row unselected.
     */
    public static ChargeFragment newInstance(List<ChargeInfo> vipProducts, List<ChargeInfo> svipProducts, ChargeInfo bonusProduct, int vipIndex) {
        Bundle args = new Bundle();
        args.putSerializable("vip", new ArrayList<>(vipProducts));
        args.putSerializable("svip", new ArrayList<>(svipProducts));
        args.putSerializable("bonus", bonusProduct);
        args.putInt("vip_index", vipIndex);
        ChargeFragment fragment = new ChargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Covers the casts of getSerializable results to List<ChargeInfo>, which the compiler can't
     * check.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_charge, container, false);
        LinearLayout list = root.findViewById(R.id.m_products_ll);
        couponView = root.findViewById(R.id.m_coupon_tv);
        Bundle args = requireArguments();
        // VIP rows start with row vip_index selected and post coupon index 0; SVIP rows start with
        // none selected and post 1.
        addSection(inflater, list, "VIP会员", (List<ChargeInfo>) args.getSerializable("vip"), args.getInt("vip_index"), 0);
        addSection(inflater, list, "超级会员", (List<ChargeInfo>) args.getSerializable("svip"), -1, 1);
        ChargeInfo bonus = (ChargeInfo) args.getSerializable("bonus");
        // A bonus without a product id gets no section, and a shown bonus row posts no coupon
        // index.
        if (bonus != null && bonus.getProductId() != null) {
            List<ChargeInfo> bonusList = new ArrayList<>();
            bonusList.add(bonus);
            addSection(inflater, list, "赠送", bonusList, -1, -1);
        }
        RxBus.get().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(AnchorEvent anchorEvent) {
        if ("coupon_get".equals(anchorEvent.action) && anchorEvent.data != null) {
            // For a CouponInfos with price 5 this shows "优惠券 -¥5".
            couponView.setText("优惠券 -¥" + ((CouponInfos) anchorEvent.data).price);
            couponView.setVisibility(View.VISIBLE);
        }
    }

    /** couponIndex is what choosing one of the products posts as "coupon_index"; -1 posts nothing. */
    private void addSection(LayoutInflater inflater, LinearLayout list, String title, List<ChargeInfo> products, int selected, int couponIndex) {
        TextView head = (TextView) inflater.inflate(R.layout.item_charge_section, list, false);
        head.setText(title);
        list.addView(head);
        for (int i = 0; i < products.size(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_charge_product, list, false);
            // A product named A with promotion price 30 shows as "A  ¥30", with two spaces before
            // the sign.
            item.setText(products.get(i).getProductName() + "  ¥" + products.get(i).getPromotionPrice());
            item.setSelected(i == selected);
            item.setOnClickListener(v -> {
                // Walks every child of the shared list, headers and other sections included, so
                // only the clicked row stays selected on the whole page: picking an SVIP row
                // clears the VIP choice.
                for (int j = 0; j < list.getChildCount(); j++) {
                    list.getChildAt(j).setSelected(list.getChildAt(j) == v);
                }
                if (couponIndex >= 0) {
                    AnchorEvent anchorEvent = new AnchorEvent("coupon_index");
                    anchorEvent.index = couponIndex;
                    RxBus.get().post("refresh", anchorEvent);
                }
            });
            list.addView(item);
        }
    }
}
