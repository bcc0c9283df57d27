package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.ChargeInfo;

import java.util.ArrayList;
import java.util.List;

/** The member centre's page: VIP and SVIP products and the bonus, the vipIndex-th VIP chosen. */
public class ChargeFragment extends BaseFragment {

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

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_charge, container, false);
        LinearLayout list = root.findViewById(R.id.m_products_ll);
        Bundle args = requireArguments();
        addSection(inflater, list, "VIP会员", (List<ChargeInfo>) args.getSerializable("vip"), args.getInt("vip_index"));
        addSection(inflater, list, "超级会员", (List<ChargeInfo>) args.getSerializable("svip"), -1);
        ChargeInfo bonus = (ChargeInfo) args.getSerializable("bonus");
        if (bonus != null && bonus.getProductId() != null) {
            List<ChargeInfo> bonusList = new ArrayList<>();
            bonusList.add(bonus);
            addSection(inflater, list, "赠送", bonusList, -1);
        }
        return root;
    }

    private void addSection(LayoutInflater inflater, LinearLayout list, String title, List<ChargeInfo> products, int selected) {
        TextView head = (TextView) inflater.inflate(R.layout.item_charge_section, list, false);
        head.setText(title);
        list.addView(head);
        for (int i = 0; i < products.size(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_charge_product, list, false);
            item.setText(products.get(i).getProductName() + "  ¥" + products.get(i).getPromotionPrice());
            item.setSelected(i == selected);
            list.addView(item);
        }
    }
}
