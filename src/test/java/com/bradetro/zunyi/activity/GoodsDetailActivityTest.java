/*
 * Exercises the goods detail and cart screens with goods read from the backend through
 * MallFragmentTest.page. The first test opens one goods item and checks its name, price and
 * picture pager, then adds it to the cart. It shares first without a user and then as lisi, checks
 * the backend scored the share, and buys. The second test seeds the cart through BaseApplication,
 * changes counts with row buttons and compares the formatted total. It then tries three bad
 * delivery forms, a good one and an empty cart. BaseApplication's goods cart is the state that the
 * screens and the assertions both read.
 */
package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.MallFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.List;

/** The goods detail (pictures, add, buy, share) and the cart (counts, delete, total, checks). */
public class GoodsDetailActivityTest extends AppTestBase {

    /** The backend's goods channels, as WelcomActivity reads them. */
    public static List<Channel> channels() {
        // The goods channels are the "goods" array of the backend's channel answer.
        return getJson(UrlUtils.CHANNEL).getJSONArray("goods").toJavaList(Channel.class);
    }

    static String money(double sum) {
        // Formats a sum the way the screens show prices, a yen sign with exactly two decimals; for
        // example 12.5 gives "¥12.50" and 3 gives "¥3.00".
        return "¥" + new DecimalFormat("#0.00").format(sum);
    }

    @Test
    public void picturesAddBuyAndShare() {
        // The second goods item on the first page of the third goods channel.
        Goods goods = page(channels().get(2), 1).get(1);
        GoodsDetailActivity detail = start(GoodsDetailActivity.class,
                new Intent(BaseApplication.getApplication(), GoodsDetailActivity.class).putExtra("content", goods));
        assertEquals(goods.getName(), text(detail, R.id.tv_name));
        assertEquals(money(goods.getPricing()), text(detail, R.id.tv_price));
        // The pictures come as one semicolon-separated string, so their count is the pager's page
        // count; for example "a.jpg;b.jpg;c.jpg" gives 3 pages, and the last one reads "3/3".
        int n = goods.getImgsrc().split(";").length;
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(n, pager.getAdapter().getCount());
        pager.setCurrentItem(n - 1);
        assertEquals(n + "/" + n, text(detail, R.id.tv_page));
        click(detail, R.id.tv_car);
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());

        // sharing needs a user; a share done scores on the backend
        click(detail, R.id.iv_share);
        // With no user logged in, the share button sends the user to the login screen instead of
        // sharing.
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        login("lisi", "654321");
        long shares = score("lisi").getLongValue("sharecount"), points = score("lisi").getLongValue("score");
        click(detail, R.id.iv_share);
        Intent sent = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the goods' share link and a code built from ZHHC, the current
        // year minus 1900, and the user name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(goods.getShareLink() + "?tjm=ZHHC"
                + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1900) + "lisi"));
        // The share is scored on the backend asynchronously, so the test waits for the share count
        // to rise by one and then expects 2 more points.
        waitFor(() -> score("lisi").getLongValue("sharecount") == shares + 1);
        assertEquals(points + 2, score("lisi").getLongValue("score"));

        click(detail, R.id.tv_jiesuan);
        assertEquals(GoodsCarActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // After the buy button, the first cart line holds a count of 2, and the detail screen
        // finishes with result code 3.
        assertEquals(2, BaseApplication.getGoodsCar().get(0).getCount());
        assertEquals(3, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cartCountsTotalAndChecks() {
        login("zhangsan", "123456");
        List<Goods> shop = page(channels().get(0), 1);
        // The cart is seeded directly, one of each of the first two goods, so the total starts at
        // a + b.
        BaseApplication.addGoods(shop.get(0));
        BaseApplication.addGoods(shop.get(1));
        GoodsCarActivity cart = start(GoodsCarActivity.class);
        ListView rows = cart.findViewById(R.id.listview);
        double a = shop.get(0).getPricing(), b = shop.get(1).getPricing();
        assertEquals(money(a + b), total(cart));
        // Adding to row 0 doubles its share of the total, giving 2a + b. After two decrements on
        // row 1, that goods no longer counts, leaving 2a.
        tap(rows, 0, R.id.tv_add);
        assertEquals(money(2 * a + b), total(cart));
        tap(rows, 1, R.id.tv_decret);
        tap(rows, 1, R.id.tv_decret);
        assertEquals(money(2 * a), total(cart));
        // Deleting row 1 leaves one cart line.
        tap(rows, 1, R.id.tv_delete);
        assertEquals(1, BaseApplication.getGoodsCar().size());

        // Each row holds a name, an address, a phone and the expected toast: an empty name, a
        // ten-digit phone, and a short address.
        String[][] refused = {{"", "遵义市汇川区上海路8号", "13800000001", "请填写收货信息"},
                {"张三", "遵义市汇川区上海路8号", "1380000000", "请输入正确的手机号"},
                {"张三", "汇川区", "13800000001", "请输入正确的地址"}};
        for (String[] r : refused) {
            checkout(cart, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms started the payment screen.
        assertEquals(null, shadowOf(cart).getNextStartedActivityForResult());
        checkout(cart, "张三", "遵义市汇川区上海路8号", "13800000001");
        Intent pay = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Payment receives the cart total, 2a, as "price", along with the cart list itself.
        assertEquals(2 * a, pay.getDoubleExtra("price", 0), 0);
        assertEquals(BaseApplication.getGoodsCar(), pay.getSerializableExtra("list"));

        // Deleting the last line empties the cart, and a valid form is then refused with its own
        // toast and no payment start.
        tap(rows, 0, R.id.tv_delete);
        checkout(cart, "张三", "遵义市汇川区上海路8号", "13800000001");
        assertEquals("购物车内没有商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(cart).getNextStartedActivityForResult());
    }

    /** Taps a button of a cart row, as the list shows it. */
    private static void tap(ListView rows, int row, int id) {
        // Builds a fresh row view from the adapter instead of using a shown child, so the click
        // reaches the listener the adapter binds for that position.
        rows.getAdapter().getView(row, null, rows).findViewById(id).performClick();
    }

    /** The cart's total (the rows have their own tv_price). */
    private static String total(GoodsCarActivity cart) {
        // Rows use the same tv_price id, so the total is looked up among the siblings of the
        // checkout button rather than from the whole screen.
        return ((TextView) ((View) cart.findViewById(R.id.tv_jiesuan).getParent()).findViewById(R.id.tv_price)).getText().toString();
    }

    /**
     * Fills receiver, address and phone, then taps checkout. The result is read afterwards from
     * the toast or the started activity.
     */
    static void checkout(GoodsCarActivity cart, String name, String address, String phone) {
        type(cart, R.id.et_shouhuoren, name);
        type(cart, R.id.et_adress, address);
        type(cart, R.id.et_phone, phone);
        click(cart, R.id.tv_jiesuan);
    }
}
