/*
 * Tests of the payment screen, reached either from the cart at checkout or from an unpaid order in
 * the order list. From the cart, the first pay tap creates the order and later taps pay that same
 * order again. The order's goods, sum and receiver are checked on the backend after each method. A
 * Robolectric shadow of UnionPay, switched by a static flag that is reset after each test, lets
 * one test report a successful payment. The last test checks that paying without a user sends the
 * user to log in first.
 */
package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.activity.GoodsDetailActivityTest.channels;
import static com.bradetro.zunyi.activity.GoodsDetailActivityTest.checkout;
import static com.bradetro.zunyi.fragment.MallFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.Serializable;
import java.util.List;

/** Paying, from the cart (the order is made first) and from an existing order. */
public class PayActivityTest extends AppTestBase {

    /**
     * UnionPay as a paying user meets it, set by the test alone: while paid, startPay answers
     * success the way the plug-in does; otherwise it runs the stand-in, which answers unpaid.
     */
    @Implements(UPPayAssistEx.class)
    public static class ShadowUnionPay {
        /**
         * Shared across the shadow and reset to false after each test by unpaid().
         */
        static boolean paid;

        @Implementation
        public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
            // Unless paid is set, the call goes straight to the real UPPayAssistEx.startPay
            // through the reflector.
            if (!paid) return reflector(UnionPay.class).startPay(activity, spId, sysProvider, tn, mode);
            // The success result is posted to the main looper, so it reaches the activity only
            // after startPay has returned, with request code 10 and pay_result "success".
            new Handler(Looper.getMainLooper()).post(() -> ((PayActivity) activity).onActivityResult(10, Activity.RESULT_OK,
                    new Intent().putExtra("pay_result", "success")));
            return 0;
        }
    }

    @ForType(UPPayAssistEx.class)
    interface UnionPay {
        @Static
        @Direct
        int startPay(Activity activity, String spId, String sysProvider, String tn, String mode);
    }

    @After
    public void unpaid() {
        ShadowUnionPay.paid = false;
    }

    static String newest() {
        // The first order of page 1 is taken as the newest.
        return orders(1).getJSONObject(0).getString("orderid");
    }

    static String reported() {
        // Null until a dialog has been shown; otherwise the dialog's message.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void fromTheCartTheOrderIsMadeOnceAndEachMethodGetsItUnpaid() {
        login("zhangsan", "123456");
        List<Goods> shop = page(channels().get(1), 1);
        BaseApplication.addGoods(shop.get(2));
        // The cart holds goods 2 twice and goods 0 once.
        BaseApplication.addGoods(shop.get(2));
        BaseApplication.addGoods(shop.get(0));
        GoodsCarActivity cart = start(GoodsCarActivity.class);
        checkout(cart, "李四", "遵义市红花岗区老城街5号", "13800000002");
        // Checkout starts the payment screen for a result, and that same intent is fed back to the
        // cart at the end.
        Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
        PayActivity pay = start(PayActivity.class, intent);
        // Each entry of reports belongs to the method at the same index; only the bank (index 1)
        // answers in a dialog.
        String[] reports = {"正在进行支付", "用户取消了支付", "支付失败,用户取消"};
        int[] methods = {R.id.rb_weixin, R.id.rb_bank, R.id.rb_alipay};
        int count = orders(1).size();
        for (int m = 0; m < 3; m++) {
            String report = reports[m];
            boolean dialog = m == 1;
            // Toasts are cleared so that an earlier toast cannot satisfy the wait.
            ShadowToast.reset();
            click(pay, methods[m]);
            click(pay, R.id.bt_topay);
            // the first tap makes the order (WeChat then answers nothing), a retry pays it again:
            // UnionPay answers in a dialog, Alipay in a toast
            waitFor(() -> report.equals(dialog ? reported() : ShadowToast.getTextOfLatestToast()));
            settle();
            // Across all three methods the backend holds exactly one new order.
            assertEquals(count + 1, orders(1).size());
            JSONObject order = orders(1).getJSONObject(0);
            List<Goods> items = order.getJSONArray("goodsinfo").toJavaList(Goods.class);
            // Ids and counts are joined into one string, e.g. "a2b1" for goods a twice and goods b
            // once.
            assertEquals(shop.get(2).getContentid() + 2 + shop.get(0).getContentid() + 1, items.get(0).getContentid()
                    + items.get(0).getCount() + items.get(1).getContentid() + items.get(1).getCount());
            // The sum is twice the price of goods 2 plus that of goods 0; for example 2 × 10 + 5 =
            // 25.
            assertEquals(2 * shop.get(2).getPricing() + shop.get(0).getPricing(), order.getDoubleValue("moneysum"), 0.001);
            assertEquals("李四 遵义市红花岗区老城街5号 13800000002", order.getString("receiveusername") + " "
                    + order.getString("receiveaddress") + " " + order.getString("receivephone"));
            // No attempt may mark the order paid; its orderflag stays 0.
            assertEquals(0, orders(1).getJSONObject(0).getIntValue("orderflag"));
            assertTrue(!pay.isFinishing());
        }
        // The screen has set result code 1; handing it to the cart empties the cart and finishes
        // it.
        assertEquals(1, shadowOf(pay).getResultCode());
        shadowOf(cart).receiveResult(intent, 1, null);
        assertEquals(0, BaseApplication.getGoodsCar().size());
        assertTrue(cart.isFinishing());
    }

    @Test
    @Config(shadows = ShadowUnionPay.class, instrumentedPackages = "com.unionpay")
    public void fromAnOrderItPaysThatOrder() {
        login("zhangsan", "123456");
        OrderListActivity list = OrderListActivityTest.startList();
        JSONObject unpaid = orders(1).getJSONObject(0);
        assertEquals(0, unpaid.getIntValue("orderflag"));
        // Tapping the pay button of the unpaid row starts payment with request code 1.
        OrderListActivityTest.row(list, unpaid.getString("orderid")).findViewById(R.id.tv_commit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        PayActivity pay = start(PayActivity.class, started.intent);
        assertEquals("¥" + unpaid.getDouble("moneysum"), text(pay, R.id.tv_price_all));
        int count = orders(1).size();
        click(pay, R.id.bt_topay);
        // the backend knows the order: UnionPay gets its serial number and answers unpaid
        waitFor(() -> "用户取消了支付".equals(reported()));
        // Paying an existing order must not create another one.
        assertEquals(count, orders(1).size());
        // With paid set, the next attempt is answered with success, which closes the screen with a
        // toast.
        ShadowUnionPay.paid = true;
        click(pay, R.id.bt_topay);
        waitFor(() -> pay.isFinishing());
        assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswersAfterLoggingIn() {
        Goods goods = page(channels().get(0), 1).get(3);
        BaseApplication.addGoods(goods);
        // Payment is started directly with a price and the cart's goods while no user is logged
        // in.
        PayActivity pay = start(PayActivity.class, new Intent(BaseApplication.getApplication(), PayActivity.class)
                .putExtra("price", goods.getPricing()).putExtra("list", (Serializable) BaseApplication.getGoodsCar()));
        String before = newest();
        click(pay, R.id.bt_topay);
        // Waits until the screen has started another activity, which must be the login screen.
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        login("zhangsan", "123456");
        click(pay, R.id.bt_topay);
        // After logging in, the same tap creates a new order holding those goods.
        waitFor(() -> !newest().equals(before));
        assertEquals(goods.getContentid(), orders(1).getJSONObject(0).getJSONArray("goodsinfo").getJSONObject(0).getString("contentid"));
    }
}
