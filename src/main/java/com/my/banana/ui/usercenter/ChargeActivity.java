/*
 * Shows a membership purchase screen and handles the coupon offer made when the user backs out of
 * it. Products come from a cached list or from a network request, which falls back to a local file
 * if it fails. Each source posts message 1000, which sorts the products by type and builds the
 * pager. After 600 ms, message 2000 loads a coupon from a cache file or requests one from the
 * server, then broadcasts it on the RxBus "refresh" tag. The first back press may open a discount
 * dialog whose purchase flow goes through buyProduct; the couponShown flag decides whether a back
 * press finishes at once.
 */
package com.my.banana.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.ImageUtils.PathHelper.PathConfig;
import com.my.banana.ImageUtils.charge.ChargeHelper;
import com.my.banana.ImageUtils.order.OrderHelper;
import com.my.banana.ImageUtils.order.OrderSubmitHelper;
import com.my.banana.ImageUtils.order.StatHelper;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.ChargeListRequest;
import com.my.banana.bl.bizinterface.CouponRequest;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.db.UserManager;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.tools.Player;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.dialog.ChargeDialog;
import com.my.banana.ui.fragment.ChargeFragment;
import com.my.utils.strings.StringUtil;
import com.my.widget.NoSlideViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.core.tools.ToastUtil;
import lib.common.util.log.Logger;
import utilkit.storage.prefs.SpUtils;

/**
 * Listens for clicks only on the back arrow, which is treated the same as the system back key.
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    NoSlideViewPager viewPager;
    /**
     * Receives one ChargeFragment in setupViewPager and is shared by reference with
     * ChargePagerAdapter.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Comes from the cached coupon file in loadCoupon or from the first element of the server's
     * coupo list in requestCoupon; buyProduct subtracts its price.
     */
    CouponInfos coupon;
    private CouponInfos newCoupon;
    int tabIndex;
    /**
     * Can become null when the fallback JSON in requestChargeList does not parse to a list;
     * classifyProducts checks for this.
     */
    private List<ChargeInfo> chargeInfos = new ArrayList<>();
    private List<ChargeInfo> normalProducts = new ArrayList<>();
    private List<ChargeInfo> vipProducts = new ArrayList<>();
    private List<ChargeInfo> svipProducts = new ArrayList<>();
    /**
     * Starts as an empty ChargeInfo, so the fragment gets a non-null value even when no type "4"
     * product exists.
     */
    ChargeInfo bonusProduct = new ChargeInfo();
    /**
     * When true, the next back press finishes immediately. It is set by the first back press, by a
     * valid cached coupon, and by a "pay_vip_success" event.
     */
    boolean couponShown = false;
    /**
     * 0 selects the lifetime VIP product and dialog title; any other value selects the yearly SVIP
     * flow. It is updated by "coupon_index" events.
     */
    int chargeMode;
    int vipIndex;
    /**
     * Defaults to the UserManager value and is then overridden by the "isNewcomerCoupon" intent
     * extra in initView, if that extra is present.
     */
    boolean isNewcomerCoupon = UserManager.getInstance().isNewcomer();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    classifyProducts();
                    setupViewPager();
                    handler.sendEmptyMessageDelayed(2000, 600);
                }
                break;
                case 2000: {
                    loadCoupon();
                }
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        handleBack();
    }

    /**
     * Back handling has two steps: the first press may show the coupon dialog instead of leaving,
     * and any press after couponShown is set finishes.
     */
    private void handleBack() {
        Logger.d("#############", "onBack isShowCoupon==" + couponShown);
        if (couponShown) {
            finish();
            return;
        }
        // Set before deciding, so a second back press always finishes, even if showCoupon returned
        // without showing anything.
        couponShown = true;
        // && binds tighter than ||, so this finishes when the user is not logged in, or when
        // isFirstCharge and isExpired are both true.
        if (ChargeHelper.getInstance(this).isFirstCharge() && ChargeHelper.getInstance(this).isExpired() || !UserManager.getInstance().isLogin()) {
            Logger.d("#############", "onBack 222222222==");
            finish();
        } else {
            Logger.d("#############", "onBack 11111111==");
            showCoupon();
        }
    }

    /**
     * Reads the chargeDialog field, not the dialog parameter; the two refer to the same dialog
     * because the listener is registered on chargeDialog.
     */
    private void onSubmitClick(BaseDialog dialog, View rootView) {
        chargeDialog.dismiss();
    }

    private void onCloseClick(BaseDialog dialog, View rootView) {
        chargeDialog.dismiss();
    }

    /**
     * Sorts chargeInfos by product type string into three lists plus a single bonus item. For
     * example, types "2","3","2","4" give two VIP entries, one SVIP entry and the bonus item; if
     * there are several type "4" entries, the last one wins.
     */
    private void classifyProducts() {
        // Cleared first so products are not duplicated if classification runs again.
        normalProducts.clear();
        vipProducts.clear();
        svipProducts.clear();
        // Null here means the fallback cache could not be parsed; the user sees a toast and the
        // lists stay empty.
        if (chargeInfos == null) {
            ToastUtil.show(ChargeActivity.this, "数据获取失败，请检查网络!");
            return;
        }
        for (int i = 0; i < chargeInfos.size(); i++) {
            if (chargeInfos.get(i).getProductType().equals("1")) {
                normalProducts.add(chargeInfos.get(i));
            } else if (chargeInfos.get(i).getProductType().equals("2")) {
                vipProducts.add(chargeInfos.get(i));
            } else if (chargeInfos.get(i).getProductType().equals("3")) {
                svipProducts.add(chargeInfos.get(i));
            } else if (chargeInfos.get(i).getProductType().equals("4")) {
                bonusProduct = chargeInfos.get(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge2);
        // Registered before loading starts so that "pay_vip_success" and "coupon_index" events
        // reach onRefresh during the whole screen lifetime.
        RxBus.get().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending 1000/2000 messages; nulling the field makes the request callbacks
            // skip sending, since they check for null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        RxBus.get().unregister(this);
    }

    /**
     * Both branches change what the next back press does: one stops the coupon dialog, the other
     * chooses VIP or SVIP in showNewCoupons.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(AnchorEvent anchorEvent) {
        String action = anchorEvent.action;
        if (action.equals("pay_vip_success")) {
            couponShown = true;
        } else if (action.equals("coupon_index")) {
            chargeMode = anchorEvent.index;
        }
    }

    void initView() {
        setupTitleBar(findViewById(R.id.title_layout));
        titleView = findViewById(R.id.m_title_tv);
        titleView.setText("会员中心");

        // Page index and the VIP selection handed on to ChargeFragment; both default to 0.
        tabIndex = getIntent().getIntExtra("index", 0);
        vipIndex = getIntent().getIntExtra("vip_index", 0);
        isNewcomerCoupon = getIntent().getBooleanExtra("isNewcomerCoupon", isNewcomerCoupon);

        backButton = findViewById(R.id.m_back_iv);
        viewPager = findViewById(R.id.viewpager);

        backButton.setOnClickListener(this);

        // Makes sure a save path is set before any product or coupon work starts.
        if (StringUtil.isEmpty(PathConfig.savePath)) {
            PathConfig.savePath = NumericUtil.getDefaultPath();
        }
        // Uses the helper's list when it has entries; a null or empty list triggers a network
        // request, which posts message 1000 asynchronously.
        chargeInfos = ChargeHelper.getInstance(this).getChargeList();
        if (chargeInfos == null || chargeInfos.size() == 0) {
            requestChargeList();
        } else {
            handler.sendEmptyMessage(1000);
        }

        StatHelper.getInstance(this).report("", null);
    }

    private ChargeDialog chargeDialog;

    /**
     * type is the index the user selected in the charge dialog. It decides whether the order goes
     * through OrderHelper.placeOrder (1) or OrderSubmitHelper.submitOrder (any other value). It
     * must only be called after chargeDialog exists, as it is from the dialog's select listener.
     */
    private void buyProduct(int type) {
        if (!UserManager.getInstance().isLogin()) {
            NumericUtil.startLogin(this);
            return;
        }

        // In the lifetime VIP branch, a product priced under 90 does nothing at all; no pay dialog
        // is shown.
        if (chargeMode == 0) {
            //购买终身会员
            final String originalPrice = chargeDialog.getProduct().promotionPrice;
            final String productId = chargeDialog.getProduct().getProductId();
            String finalPrice = chargeDialog.getProduct().getPromotionPrice();
            if (Float.parseFloat(chargeDialog.getProduct().getPromotionPrice()) >= 90) {
                //优惠券
                if (coupon != null) {
                    // Float arithmetic turned into a string. For example, promotionPrice "128" and
                    // coupon price "30" give "98.0", which Double.parseDouble reads later; a
                    // second coupon is subtracted from that result.
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(coupon.price));
                }

                if (newCoupon != null) {
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(newCoupon.price));
                }

                // An unchanging copy so the lambda can capture the discounted price.
                String finalPrice1 = finalPrice;

                NumericUtil.showPayDialog(ChargeActivity.this, type, i -> {
                    if (i == 1) {
                        // The refresh event is posted only when the pay dialog reports 1, before
                        // the order is placed.
                        AnchorEvent anchorEvent = new AnchorEvent("refresh_vip_index");
                        RxBus.get().post("refresh", anchorEvent);
                        if (type == 1) {
                            OrderHelper.getInstance(ChargeActivity.this).placeOrder(productId, "1", Double.parseDouble(finalPrice1), Double.parseDouble(originalPrice), 1, ChargeActivity.this);
                        } else {
                            OrderSubmitHelper.getInstance(ChargeActivity.this).submitOrder(productId, "2", Double.parseDouble(finalPrice1), Double.parseDouble(originalPrice), 1, ChargeActivity.this);
                        }
                    }
                });
            }
        } else {
            //购买超级vip
            final String originalPrice = chargeDialog.getProduct().promotionPrice;
            String finalPrice = chargeDialog.getProduct().getPromotionPrice();
            // Unlike the VIP branch, SVIP products under 90 still go to payment, at full price
            // without coupons.
            if (Float.parseFloat(chargeDialog.getProduct().getPromotionPrice()) < 90) {
                //直接支付,不用优惠券
            } else {
                //优惠券
                if (coupon != null) {
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(coupon.price));
                }

                if (newCoupon != null) {
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(newCoupon.price));
                }
            }

            String finalPrice1 = finalPrice;

            NumericUtil.showPayDialog(ChargeActivity.this, type, i -> {
                if (i == 1) {
                    AnchorEvent anchorEvent = new AnchorEvent("refresh_svip_index");
                    RxBus.get().post("refresh", anchorEvent);

                    if (type == 1) {
                        // The product id is read from the dialog when the callback runs, not
                        // captured when the pay dialog opened.
                        OrderHelper.getInstance(ChargeActivity.this).placeOrder(chargeDialog.getProduct().getProductId(), "2", Double.parseDouble(finalPrice1), Double.parseDouble(originalPrice), 1, ChargeActivity.this);
                    } else {
                        OrderSubmitHelper.getInstance(ChargeActivity.this).submitOrder(chargeDialog.getProduct().getProductId(), "3", Double.parseDouble(finalPrice1), Double.parseDouble(originalPrice), 1, ChargeActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Without a coupon the back press simply closes the screen; otherwise a flag is saved before
     * the dialog attempt.
     */
    private void showCoupon() {
        Logger.d("#############", "showCoupon 11111111==");
        if (coupon == null) {
            finish();
            return;
        }
        Logger.d("#############", "showCoupon 22222==");
        SpUtils.put(ChargeActivity.this, "ShowCoupou", true);
        showNewCoupons();
    }

    /**
     * Does nothing unless the storage permission is granted. Otherwise it validates the cached
     * coupon file and falls back to requestCoupon when the file is missing, unparsable or expired.
     */
    private void loadCoupon() {
        Logger.d("#############", "loadCoupon 11111111==");
        if (NumericUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            File couponFile = new File(AppStorage.getCouponPath());
            if (!couponFile.exists()) {
                // Reset to false so that a coupon fetched from the network can still be offered on
                // the next back press.
                couponShown = false;
                Logger.d("#############", "loadCoupon 222222==");
                requestCoupon();
                return;
            }
            String couponJson = NumericUtil.readFile(AppStorage.getCouponPath(), "banana_coupon");
            coupon = new Gson().fromJson(couponJson, CouponInfos.class);
            if (coupon == null) {
                couponShown = false;
                couponFile.delete();
                Logger.d("#############", "loadCoupon 222222==");
                requestCoupon();
                return;
            } else {
                // An empty end time becomes "0", so 0 minus the current seconds is negative and
                // the coupon counts as expired.
                if (StringUtil.isEmpty(coupon.end_time)) {
                    coupon.end_time = "0";
                }

                // end_time is compared in seconds, so milliseconds are divided by 1000 before
                // subtracting.
                if (Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000 < 0) {
                    couponShown = false;
                    couponFile.delete();
                    Logger.d("#############", "loadCoupon 222222==");
                    requestCoupon();
                    return;
                }
            }
            // A valid cached coupon marks the offer as already shown, so handleBack finishes
            // without opening the dialog.
            couponShown = true;
            Logger.d("#############", "loadCoupon 222222==");
            // Broadcasts the cached coupon with the default index; requestCoupon sets index 1 so
            // listeners can tell a network coupon apart.
            AnchorEvent anchorEvent = new AnchorEvent("coupon_get");
            anchorEvent.setData(coupon);
            RxBus.get().post("refresh", anchorEvent);
        }
    }

    /**
     * Failure is ignored, so coupon keeps its earlier value, possibly null. On success an empty
     * coupo list also leaves coupon unchanged, and the event is posted even when it is null.
     */
    private void requestCoupon() {
        new CouponRequest(this).request(new SaveCallback() {
            @Override
            public void onSuccess(String result) {
                CouponInfos couponInfos = new Gson().fromJson(result, CouponInfos.class);
                if (couponInfos.coupo != null && couponInfos.coupo.size() > 0) {
                    coupon = couponInfos.coupo.get(0);
                }
                Logger.d("#############", "requestCoupon result==" + result);
                AnchorEvent anchorEvent = new AnchorEvent("coupon_get");
                anchorEvent.setData(coupon);
                anchorEvent.index = 1;
                RxBus.get().post("refresh", anchorEvent);
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    /**
     * Both outcomes store the list and post message 1000, so classification and pager setup run
     * whether or not the network succeeded.
     */
    private void requestChargeList() {
        new ChargeListRequest(ChargeActivity.this).request(new ChargeListRequest.Callback() {
            @Override
            public void onFailed(String e) {
                // fall back to the locally cached product list
                String chargeJson = NumericUtil.readFile(AppStorage.getChargeDir(), "charge_key^");
                Gson gson = new Gson();
                chargeInfos = gson.fromJson(chargeJson, new TypeToken<List<ChargeInfo>>() {
                }.getType());

                // The activity may already be destroyed, in which case onDestroy set handler to
                // null.
                if (handler != null) {
                    handler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onSuccess(List<ChargeInfo> result) {
                ChargeActivity.this.chargeInfos = result;

                if (handler != null) {
                    handler.sendEmptyMessage(1000);
                }
            }
        });
    }

    /**
     * The pager holds a single ChargeFragment built from the VIP, SVIP and bonus products plus
     * vipIndex, and opens at the tab given by the "index" extra.
     */
    private void setupViewPager() {
        fragments.add(ChargeFragment.newInstance(vipProducts, svipProducts, bonusProduct, vipIndex));
        ChargePagerAdapter mPagerAdapter = new ChargePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(tabIndex);
        // Keeps one neighbouring page alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Chooses the discounted product for the dialog: the first VIP product whose id contains
     * ".viplife" when chargeMode is 0. Otherwise it picks the first SVIP product containing
     * ".svipyear"; that path is also used when chargeMode is 0 but the VIP list is empty.
     */
    private void showNewCoupons() {
        Logger.d("#############", "showNewCoupons 1111111==");
        ChargeInfo chargeInfo = null;
        if (chargeMode == 0 && vipProducts != null && !vipProducts.isEmpty()) {
            for (ChargeInfo info : vipProducts) {
                if (info.productId.contains(".viplife")) {
                    chargeInfo = info;
                    break;
                }
            }
        } else if (svipProducts != null && !svipProducts.isEmpty()) {
            for (ChargeInfo info : svipProducts) {
                if (info.productId.contains(".svipyear")) {
                    chargeInfo = info;
                    break;
                }
            }
        }

        // Returns without finishing, so the screen stays open; couponShown is already true, so the
        // next back press leaves.
        if (chargeInfo == null || Float.parseFloat(chargeInfo.promotionPrice) < 90) {
            return;
        }

        // The dialog and its listeners are created once and reused on later calls.
        if (chargeDialog == null) {
            UserManager.getInstance().setNewcomerShown(false);
            chargeDialog = new ChargeDialog(this);
            chargeDialog.setOnItemSelectListener(i -> {
                int index = chargeDialog.getSelectedIndex();
                buyProduct(index);
            });
            chargeDialog.setText(R.id.title, chargeMode == 0 ? "终身会员限时优惠" : "超级会员包年限时优惠");
            chargeDialog.setOnCloseAction(dialog -> Player.isVip());
            chargeDialog.setOnClickListener(R.id.close, (dialog, rootView) -> onCloseClick(dialog, rootView));
            chargeDialog.setOnClickListener(R.id.submit, (dialog, rootView) -> onSubmitClick(dialog, rootView));
        }

        if (coupon == null) {
            // Only a valid cache file fills coupon synchronously here; the network path is
            // asynchronous, so coupon may still be null below.
            loadCoupon();
        }

        chargeDialog.setCoupon(coupon);
        chargeDialog.setNewCoupon(newCoupon);
        chargeDialog.setChargeInfo(chargeInfo);

        // A missing or unavailable coupon closes the screen instead of showing the dialog.
        if (coupon == null || !coupon.getAvailable()) {
            finish();
            return;
        }
        chargeDialog.show(ChargeActivity.this);
        chargeDialog.showCoupon();
        SpUtils.put(MyApplication.getInstance(), "new_coupons_show", true);
    }

    /**
     * getItem and getCount read the activity's fragments list directly, so the list must not
     * change after the adapter is set.
     */
    public class ChargePagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        private ChargePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can track time spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
