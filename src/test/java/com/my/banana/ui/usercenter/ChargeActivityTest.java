/*
 * Exercises ChargeActivity under Robolectric against the backend TestApp provides. It covers
 * product loading and caching, coupon loading from the file cache or the server, the limited-offer
 * dialog on back, and how payment and product events change what back does. Each test records bus
 * events in a TestApp.Events and launches the activity through launch(). Some tests launch more
 * than once, so the product and coupon caches written by one launch carry over into the next.
 * Assertions read visible texts, dialogs, toasts, the PaymentService log and the recorded events.
 */
package com.my.banana.ui.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.TestApp;
import com.my.banana.ImageUtils.charge.ChargeHelper;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.db.UserManager;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.utils.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LoginActivity;
import utilkit.storage.prefs.SpUtils;

import static android.os.Looper.getMainLooper;
import static com.my.banana.TestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    private ChargeActivity activity;
    private TestApp.Events bus;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // The permission is granted on the application before any activity is built, so the
        // activity's checks see it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // A fresh recorder per test, closed in tearDown, keeps one test's events out of the next
        // test's assertions.
        bus = new TestApp.Events();
    }

    @After
    public void tearDown() {
        bus.close();
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Products arrive asynchronously, and the pager only gets its adapter once they are in.
        // Idling afterwards lets the work that follows run.
        TestApp.waitFor(() -> activity.viewPager.getAdapter() != null);
        TestApp.idle();
    }

    /** Lets the delayed coupon load run and waits for the coupon. */
    private void loadCoupon() throws Exception {
        // The coupon load is posted with a delay. Advancing the main looper by 700 ms runs it, and
        // the wait covers any work that continues after that.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        TestApp.waitFor(() -> activity.coupon != null);
    }

    /**
     * endTime is in epoch seconds, like System.currentTimeMillis()/1000 in the callers. Price 30
     * distinguishes a cached coupon from the server's coupon of 20.
     */
    private static void writeCoupon(long endTime) throws Exception {
        CouponInfos coupon = new CouponInfos();
        coupon.price = "30";
        coupon.end_time = String.valueOf(endTime);
        NumericUtil.writeFile(AppStorage.getCouponPath(), "banana_coupon", new Gson().toJson(coupon));
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks depth-first in layout order. Buttons and other TextView subclasses are collected too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void openingFetchesProductsFromServerAndCachesThem() throws Exception {
        launch();
        List<String> texts = texts();
        assertTrue(texts.contains("会员中心"));
        assertTrue(texts.contains("终身会员  ¥128"));
        assertTrue(texts.contains("超级会员包年  ¥198"));
        assertTrue(texts.contains("新人礼包  ¥0"));
        // Six products are fetched and cached, but the 100-coin product is not shown among the
        // texts.
        assertFalse(texts.contains("100金币  ¥6"));
        assertEquals(6, ChargeHelper.getInstance(activity).getChargeList().size());
    }

    @Test
    public void openingUsesFreshCacheAndFallsBackToOldCacheWhenServerFails() throws Exception {
        String cached = "[{\"productId\":\"com.my.banana.vipyear\",\"productName\":\"年度会员\",\"productType\":\"2\",\"price\":\"99\",\"promotionPrice\":\"68\"}]";
        // The cache is written before launch with one product, and the server is made unavailable.
        // The first launch can therefore only show the cached product.
        ChargeHelper.getInstance(RuntimeEnvironment.getApplication()).saveChargeList(cached);
        TestApp.backend.setAvailable(false);
        launch();
        assertTrue(texts().contains("年度会员  ¥68"));

        // A charge_time of 0 makes the cache count as old, so the activity asks the server. The
        // server fails, and the old cache is still shown.
        SpUtils.put(activity, "charge_time", 0L);
        launch();
        assertTrue(texts().contains("年度会员  ¥68"));
    }

    @Test
    public void validCachedCouponIsPostedAndExpiredOneIsReplacedFromServer() throws Exception {
        // A coupon that expires an hour from now is used straight from the file: it is shown as
        // -¥30, posted as coupon_get, and the last event carries index 0.
        writeCoupon(System.currentTimeMillis() / 1000 + 3600);
        launch();
        loadCoupon();
        assertEquals("30", activity.coupon.price);
        assertTrue(bus.actions().contains("coupon_get"));
        TextView couponView = activity.findViewById(R.id.m_coupon_tv);
        assertEquals(View.VISIBLE, couponView.getVisibility());
        assertEquals("优惠券 -¥30", couponView.getText().toString());
        assertEquals(0, bus.events.get(bus.events.size() - 1).index);

        // This coupon expired a minute ago, so the activity fetches the server's coupon of 20. Its
        // first event carries index 1, and the new coupon replaces the file.
        writeCoupon(System.currentTimeMillis() / 1000 - 60);
        bus.events.clear();
        launch();
        loadCoupon();
        TestApp.waitFor(() -> !bus.actions().isEmpty());
        assertEquals("20", activity.coupon.price);
        assertEquals(1, bus.events.get(0).index);
        CouponInfos cached = new Gson().fromJson(NumericUtil.readFile(AppStorage.getCouponPath(), "banana_coupon"), CouponInfos.class);
        assertTrue(cached.getAvailable());
    }

    @Test
    public void firstBackOffersLimitedTimeDialogAndBuyingPlacesUnpaidOrder() throws Exception {
        UserManager.getInstance().login("local_tester");
        launch();
        loadCoupon();
        // For a logged-in user, the first back shows the offer dialog instead of finishing.
        // Example: the lifetime price of 128 minus the 20 coupon gives 108.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("终身会员限时优惠", text(dialog, R.id.title));
        assertEquals("券后¥108", text(dialog, R.id.m_price_tv));

        dialog.findViewById(R.id.submit).performClick();
        assertFalse(dialog.isShowing());
        // Confirms the purchase. The order of type 1, quantity 1, price 108.0 is logged but not
        // paid, and refresh_vip_index is still posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("PaymentService").get(0).msg.contains("viplife type 1 x1 price 108.0"));
        assertTrue(bus.actions().contains("refresh_vip_index"));

        assertFalse(activity.isFinishing());
        // The offer shows once; the second back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutBackFinishesAndBuyingOpensLogin() throws Exception {
        launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The finished screen still fetches its coupon; a valid cached one would count as shown.
        loadCoupon();
        new File(AppStorage.getCouponPath()).delete();

        UserManager.getInstance().login("local_tester");
        launch();
        loadCoupon();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The user id is cleared after the dialog is shown, so submitting finds no user and opens
        // LoginActivity.
        SpUtils.put(activity, "user_id", "");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void payAndCouponIndexEventsChangeWhatBackDoes() throws Exception {
        UserManager.getInstance().login("local_tester");
        launch();
        loadCoupon();
        // After a pay_vip_success event on the "refresh" tag, back finishes at once without an
        // offer.
        RxBus.get().post("refresh", new AnchorEvent("pay_vip_success"));
        TestApp.idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A valid cached coupon counts as shown already, so the coupon is fetched anew.
        new File(AppStorage.getCouponPath()).delete();
        launch();
        loadCoupon();
        ViewGroup products = activity.findViewById(R.id.m_products_ll);
        // Choosing the super-VIP year product makes the offer about that product: 198 minus the 20
        // coupon gives 178.
        for (int i = 0; i < products.getChildCount(); i++) {
            if (((TextView) products.getChildAt(i)).getText().toString().startsWith("超级会员包年")) {
                products.getChildAt(i).performClick();
            }
        }
        TestApp.idle();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("超级会员包年限时优惠", text(dialog, R.id.title));
        assertEquals("券后¥178", text(dialog, R.id.m_price_tv));
    }
}
