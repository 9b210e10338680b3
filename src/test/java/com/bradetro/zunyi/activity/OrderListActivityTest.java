/*
 * Tests of the order list screen and the two screens it opens: a goods order's detail and a
 * housework order. The helpers book orders on the backend and fetch the backend's pages of orders.
 * From these they map an order id to its position in the list. They can also bind that order's row
 * through the adapter, so a row is read even when it is not on screen. Tests first book orders for
 * zhangsan, then open the list and wait until it shows the backend's first page.
 */
package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.MallFragmentTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The user's orders, a goods order's detail, a housework order (cancel, pay, dial). */
public class OrderListActivityTest extends AppTestBase {

    /** Books an order for zhangsan on the backend, as the app's order screens do; returns its id. */
    static String book(String query) throws Exception {
        // The goods parameter is a URL-encoded JSON array holding one unit of goods g50201; the
        // query adds the order type and any housework fields. The response's orderid is returned.
        return getJson(UrlUtils.ORDER_GET + "&username=zhangsan&reciveaddress=x&reciveusername=x&recivephone=1&params="
                + URLEncoder.encode("[{\"contentid\":\"g50201\",\"count\":\"1\"}]", "utf-8") + query).getString("orderid");
    }

    static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        // getCount includes header and footer positions; the instanceof check keeps only Order
        // items.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Order) ids.add(((Order) list.getItemAtPosition(i)).getOrderid());
        }
        return ids;
    }

    static List<String> ids(int page) {
        List<String> ids = new ArrayList<>();
        // Each page the backend returns is a JSON array of orders; only their ids are kept.
        for (Object o : orders(page)) {
            ids.add(((JSONObject) o).getString("orderid"));
        }
        return ids;
    }

    static int at(OrderListActivity screen, String orderid) {
        ListView list = screen.findViewById(R.id.mListView);
        // An index among orders plus the header count gives the list position; with one header,
        // the third order sits at position 3.
        return shown(list).indexOf(orderid) + list.getHeaderViewsCount();
    }

    /** The row of an order, as the list binds it. */
    static View row(OrderListActivity screen, String orderid) {
        ListView list = screen.findViewById(R.id.mListView);
        // The row is built with no recycled view, so it can be read whether or not it is on
        // screen.
        return list.getAdapter().getView(at(screen, orderid), null, list);
    }

    static String state(OrderListActivity screen, String orderid) {
        return ((android.widget.TextView) row(screen, orderid).findViewById(R.id.tv_order_state)).getText().toString();
    }

    /** Taps an order in the list; returns the intent it started. */
    static Intent open(OrderListActivity screen, String orderid) {
        ((ListView) screen.findViewById(R.id.mListView)).performItemClick(null, at(screen, orderid), 0);
        return nextStarted(screen);
    }

    static OrderListActivity startList() {
        OrderListActivity screen = start(OrderListActivity.class);
        // Waits until the list shows exactly the first page of orders.
        waitFor(() -> shown(screen.findViewById(R.id.mListView)).equals(ids(1)));
        return screen;
    }

    @Test
    public void pagesStatesAndGoodsOrder() throws Exception {
        login("zhangsan", "123456");
        // Three goods orders are booked before the list opens.
        for (int i = 0; i < 3; i++) book("&type=0");
        OrderListActivity screen = startList();
        ListView list = screen.findViewById(R.id.mListView);
        List<String> all = ids(1);
        all.addAll(ids(2));
        // Scrolling to the end loads the second page, which must be appended after the first.
        scrollToEnd(list);
        waitFor(() -> shown(list).equals(all));
        JSONObject paid = orders(2).getJSONObject(0);
        JSONObject unpaid = orders(1).getJSONObject(3);
        for (JSONObject o : new JSONObject[] {paid, unpaid}) {
            assertEquals(Order.STATES[o.getIntValue("orderflag")], state(screen, o.getString("orderid")));
            // The pay button shows only for orderflag 0; for any other flag it is gone.
            assertEquals(o.getIntValue("orderflag") == 0 ? View.VISIBLE : View.GONE,
                    row(screen, o.getString("orderid")).findViewById(R.id.tv_commit).getVisibility());
        }

        OrderDetailActivity detail = start(OrderDetailActivity.class, open(screen, unpaid.getString("orderid")));
        assertEquals(unpaid.getString("orderid"), text(detail, R.id.tv_order_id));
        assertEquals("待付款", text(detail, R.id.tv_order_state));
        // The price reads as moneysum followed by ¥, e.g. "25.0¥".
        assertEquals(unpaid.getDouble("moneysum") + "¥", text(detail, R.id.tv_order_price));
        assertEquals(unpaid.getString("receiveaddress"), text(detail, R.id.tv_order_adress));
        // The detail lists one row per goods entry of the order.
        assertEquals(unpaid.getJSONArray("goodsinfo").size(), ((ListView) detail.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void houseworkCancelPayAndDial() throws Exception {
        login("zhangsan", "123456");
        String booked = book("&type=1&contentid=hw02&workhours=2&workdate=2024-6-1&worktime=10:00&workcontent=x");
        OrderListActivity screen = startList();
        // The third order of page 1 must be a housework order (type 1) that already has a merchant
        // reply.
        JSONObject replied = orders(1).getJSONObject(2);
        assertEquals(1, replied.getIntValue("type"));
        String id = replied.getString("orderid");
        Intent intent = open(screen, id);
        // Opening a housework order starts its screen with request code 2.
        assertEquals(2, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        OrderHouseworkActivity order = start(OrderHouseworkActivity.class, intent);
        assertEquals(replied.getJSONObject("merchantReply").getString("waiter"), text(order, R.id.tv_server_name));
        // With a reply present, the right button reads 去付款.
        assertEquals("去付款", text(order, R.id.tv_right));
        click(order, R.id.tv_right);
        Intent pay = nextStarted(order);
        assertEquals(id, pay.getStringExtra("orderid"));
        // The payment is started with the order's id and its premoney as the price.
        assertEquals(replied.getDoubleValue("premoney"), pay.getDoubleExtra("price", 0), 0); // as the list charges

        click(order, R.id.tv_left);
        // Cancelling finishes the screen with result code 1 and sets the backend's orderflag to 5,
        // shown as 已取消.
        waitFor(() -> order.isFinishing());
        assertEquals(1, shadowOf(order).getResultCode());
        assertEquals(5, orders(1).getJSONObject(2).getIntValue("orderflag"));
        OrderListActivity again = startList();
        assertEquals("已取消", state(again, id));

        // no reply yet: the button dials the service's phone
        OrderHouseworkActivity fresh = start(OrderHouseworkActivity.class, open(again, booked));
        click(fresh, R.id.tv_right);
        Intent dial = nextStarted(fresh);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The just-booked order is newest, first on page 1, so its phone number is the one
        // dialled.
        assertEquals("tel:" + orders(1).getJSONObject(0).getString("phone"), dial.getDataString());
    }
}
