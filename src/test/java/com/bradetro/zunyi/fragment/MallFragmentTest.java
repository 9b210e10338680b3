/*
 * Exercises the mall grids: the TeChan tab with its category tabs, paging and cart badge, the 订餐
 * and 订票 shops and the medicine grid reached from the BianMing tab, and goods search. page reads a
 * channel's page straight from the backend, so every expected list is the backend's own data, and
 * shown reads what a grid or list currently holds for comparison. scrollToEnd triggers the next
 * page the way a flick that stops at the end would, and addToCart taps a cell's cart icon. Other
 * goods tests reuse these public static helpers.
 */
package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.GoodsDetailActivity;
import com.bradetro.zunyi.activity.HelthActivity;
import com.bradetro.zunyi.activity.MallActivity;
import com.bradetro.zunyi.activity.SearchGoodsActivity;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The mall tab (订餐 and 订票, medicines) and search, and the helpers of the other goods tests. */
public class MallFragmentTest extends AppTestBase {

    /** The backend's answer to a GET. */
    public static List<Goods> page(Channel channel, int page) {
        // Pages are numbered from 1 and fetched as time_<page>.json under the channel's URL; the
        // goods are the "contentList" array.
        return getJson(channel.getItemurl() + "time_" + page + ".json").getJSONArray("contentList").toJavaList(Goods.class);
    }

    public static List<String> names(List<?> goods) {
        List<String> names = new ArrayList<>();
        // Anything that is not a Goods, such as null or a header or footer item, is skipped, so
        // the result compares directly with backend lists.
        for (Object g : goods) if (g instanceof Goods) names.add(((Goods) g).getName());
        return names;
    }

    /** The names of the goods a list or grid shows. */
    public static List<String> shown(AdapterView<?> list) {
        List<Object> items = new ArrayList<>();
        // getItemAtPosition covers headers and footers too; names drops those entries.
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i));
        return names(items);
    }

    /** A flick to the end of the list, which stops there. */
    public static void scrollToEnd(AbsListView list) {
        // The last row before any footers is selected: a ListView with 20 goods and one footer has
        // count 21, so position 21 - 1 - 1 = 19, the last goods row.
        list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
        settle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the cart icon of a grid cell. */
    static void addToCart(AdapterView<?> grid, int position) {
        // A fresh cell is built with no view to recycle and its cart icon clicked; the click acts
        // on the goods at that position though the cell is not on screen.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_car).performClick();
    }

    @Test
    public void tabsPagesAndCart() throws Exception {
        MainActivity main = startApp();
        // selectTeChan switches MainActivity to the mall tab; settle lets the fragment attach
        // before it is looked up by tag.
        main.selectTeChan(null);
        settle();
        // The channels come from the "goods" extra of MainActivity's intent; the first three
        // become the category tabs.
        List<Channel> channels = (List<Channel>) main.getIntent().getSerializableExtra("goods");
        View mall = main.getSupportFragmentManager().findFragmentByTag("TeChanFragment").getView();
        AdapterView<?> grid = mall.findViewById(R.id.gridview);
        LinearLayout tabs = mall.findViewById(R.id.ll_fenlei);
        assertEquals(3, tabs.getChildCount());
        assertEquals(channels.get(2).getItemname(), ((TextView) tabs.getChildAt(2)).getText().toString());
        List<String> first = names(page(channels.get(0), 1));
        waitFor(() -> shown(grid).equals(first));
        // The first flick appends page 2; the second finds no more data, shows the toast and
        // leaves the grid unchanged.
        scrollToEnd((AbsListView) grid);
        first.addAll(names(page(channels.get(0), 2)));
        waitFor(() -> shown(grid).equals(first));
        scrollToEnd((AbsListView) grid);
        waitFor(() -> "没有更多的数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first, shown(grid));

        // the same goods counts up, another starts at 1; the badge counts the goods
        addToCart(grid, 0);
        addToCart(grid, 0);
        addToCart(grid, 1);
        List<Goods> cart = BaseApplication.getGoodsCar();
        assertEquals(first.subList(0, 2), names(cart));
        assertEquals(2, cart.get(0).getCount());
        assertEquals(1, cart.get(1).getCount());
        // Three taps give two goods with counts 2 and 1, so the badge shows "2", the number of
        // goods rather than the 3 pieces.
        assertEquals("2", ((TextView) mall.findViewById(R.id.tv_count)).getText().toString());

        tabs.getChildAt(1).performClick();
        List<Goods> second = page(channels.get(1), 1);
        waitFor(() -> shown(grid).equals(names(second)));
        // A null view is enough for the click; the grid opens the detail screen for result with
        // the goods as the "content" extra.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(second.get(1).getContentid(), ((Goods) detail.getSerializableExtra("content")).getContentid());
        // Adding from the detail screen and then returning a result, code 0 and no data, makes the
        // mall refresh its badge, now 3 goods.
        click(start(GoodsDetailActivity.class, detail), R.id.tv_car);
        shadowOf(main).receiveResult(detail, 0, null);
        assertEquals("3", ((TextView) mall.findViewById(R.id.tv_count)).getText().toString());

        // the next tab pages on, though the left tab's empty last page comes back after the tap
        List<String> more = names(second);
        more.addAll(names(page(channels.get(1), 2)));
        scrollToEnd((AbsListView) grid);
        waitFor(() -> shown(grid).equals(more));
        List<String> third = names(page(channels.get(2), 1));
        // The scroll on the second tab and the tap on the third run in a block synchronized on
        // BackendServer.class with a 500 ms sleep inside, so the tap lands before the second tab's
        // request for its empty page 3 is answered; the grid must still end with the third tab's
        // first page.
        synchronized (BackendServer.class) {
            scrollToEnd((AbsListView) grid);
            tabs.getChildAt(2).performClick();
            Thread.sleep(500);
        }
        waitFor(() -> shown(grid).equals(third));
        // Paging carries on in the new tab: one flick appends its page 2.
        third.addAll(names(page(channels.get(2), 2)));
        scrollToEnd((AbsListView) grid);
        waitFor(() -> shown(grid).equals(third));
    }

    @Test
    public void mealsTicketsAndMedicines() {
        login("zhangsan", "123456");
        MainActivity main = startApp();
        // selectBm switches to the BianMing tab, whose grid items are BianMinItem entries found by
        // name.
        main.selectBm(null);
        settle();
        List<Channel> goods = (List<Channel>) main.getIntent().getSerializableExtra("goods");
        AdapterView<?> services = main.getSupportFragmentManager().findFragmentByTag("BianMingFragment")
                .getView().findViewById(R.id.gridview);
        String[] names = {"订餐", "订票"};
        for (int k = 0; k < 2; k++) {
            tap(services, names[k]);
            MallActivity mall = start(MallActivity.class, nextStarted(main));
            assertEquals(names[k], text(mall, R.id.tv_title_top));
            AdapterView<?> grid = mall.findViewById(R.id.gridview);
            // The k-th shop lists the goods of channel 3 + k from the same "goods" extra: 订餐 uses
            // channel 3, 订票 channel 4.
            List<String> shop = names(page(goods.get(3 + k), 1));
            waitFor(() -> shown(grid).equals(shop));
            addToCart(grid, 2);
            // The cart is shared by both shops, so the badge reads 1 in the first and 2 in the
            // second.
            assertEquals(String.valueOf(k + 1), text(mall, R.id.tv_count));
        }

        tap(services, "健康");
        Intent intent = nextStarted(main);
        HelthActivity health = start(HelthActivity.class, intent);
        click(health, R.id.tv_yaopin);
        // The medicine grid pages the first channel of the "medicine" extra that the 健康 intent
        // carries.
        List<Goods> medicines = page(((List<Channel>) intent.getSerializableExtra("medicine")).get(0), 1);
        AdapterView<?> grid = health.findViewById(R.id.gv_medicine);
        waitFor(() -> shown(grid).equals(names(medicines)));
        grid.performItemClick(null, 3, 3);
        Intent detail = shadowOf(health).getNextStartedActivityForResult().intent;
        // This grid has no header offset, so position 3 must open the fourth medicine.
        assertEquals(medicines.get(3).getContentid(), ((Goods) detail.getSerializableExtra("content")).getContentid());
    }

    @Test
    public void searchAndSearchAgain() throws Exception {
        SearchGoodsActivity search = start(SearchGoodsActivity.class);
        // An empty search field only shows a toast.
        click(search, R.id.bt_search);
        assertEquals("请输入要搜索的商品名", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"遵义", "酒"}) {
            // The expected hits are the backend's answer for the URL-encoded term.
            List<String> found = names(getJson(String.format(UrlUtils.SERCHGOODS, URLEncoder.encode(name, "utf-8")))
                    .getJSONArray("contentList").toJavaList(Goods.class));
            type(search, R.id.et_search, name);
            click(search, R.id.bt_search);
            ListView list = search.findViewById(R.id.mListView);
            waitFor(() -> shown(list).equals(found));
            // Header rows come first in the ListView, so position headers + 1 is the second hit,
            // found.get(1).
            list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
            Intent detail = shadowOf(search).getNextStartedActivityForResult().intent;
            assertEquals(found.get(1), ((Goods) detail.getSerializableExtra("content")).getName());
        }
        // no hit: the list asks once more after 3 s, then offers the retry button
        type(search, R.id.et_search, "火锅");
        click(search, R.id.bt_search);
        View retry = search.findViewById(R.id.bt_progress);
        // Each poll advances the main looper 3 s, so the delayed second request runs and, when it
        // also finds nothing, the retry button appears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return retry.getVisibility() == View.VISIBLE;
        });
        assertTrue(shown((ListView) search.findViewById(R.id.mListView)).isEmpty());
    }

    /**
     * Every item with the name is clicked, not just the first, and every item is cast to
     * BianMinItem.
     */
    private static void tap(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((BianMinItem) grid.getItemAtPosition(i)).getName().equals(name)) grid.performItemClick(null, i, i);
        }
    }
}
