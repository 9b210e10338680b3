package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.ConsumerRequire;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HouseWorkActivityTest extends AppTestBase {

    static final String ORDERS = String.format(UrlUtils.GET_ORDER_LIST, 1) + "zhangsan";

    static ListView openHousework() {
        HouseWorkActivity list = start(HouseWorkActivity.class, BianMingFragmentTest.tapTile(BianMingFragmentTest.openServices(), "家政"));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    /** Fills the booking form as a user does: the pickers, then the fields. */
    static void fill(HouseYuYueActivity book, int day, String hours, String address, String phone) {
        book.selectDate(null);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 6, day);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        book.selectTime(null);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(day, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        type(book, R.id.et_time_during, hours);
        type(book, R.id.et_adress, address);
        type(book, R.id.et_phone, phone);
        type(book, R.id.et_desc, "");
    }

    static int orders() {
        return backend(ORDERS).getJSONArray("contentList").size();
    }

    @Test
    public void bookFromTheItemPageAndSeeTheOrder() {
        login("zhangsan", "123456");
        ListView rows = openHousework();
        JSONArray items = backend(UrlUtils.HOURSE_WORK).getJSONArray("contentList");
        assertEquals(items.size(), rows.getCount());
        for (int i = 0; i < 2; i++) {
            JSONObject want = items.getJSONObject(i);
            rows.performItemClick(null, i, i);
            EmptyActivity page = start(EmptyActivity.class, nextStarted((Activity) rows.getContext()));
            View bar = page.getSupportFragmentManager().getFragments().get(0).getView();
            assertEquals(want.getString("localLink"), shadowOf((WebView) bar.findViewById(R.id.webview)).getLastLoadedUrl());
            bar.findViewById(R.id.iv_phone).performClick();
            Intent dial = nextStarted(page);
            assertEquals(Intent.ACTION_DIAL + " tel:" + want.getString("phone"), dial.getAction() + " " + dial.getDataString());
            bar.findViewById(R.id.tv_yuyue).performClick();
            HouseYuYueActivity book = start(HouseYuYueActivity.class, nextStarted(page));
            assertEquals(want.getString("showname"), text(book, R.id.tv_danwei));
            fill(book, 10 + i, "" + (2 + i), "红花岗区" + i + "号", "1380000000" + i);
            click(book, R.id.tv_commit);
            waitFor(() -> book.isFinishing());
            assertEquals("成功预约，请在我的订单查看", ShadowToast.getTextOfLatestToast());
        }

        // the backend priced two housework orders, which the order list shows first
        JSONArray orders = backend(ORDERS).getJSONArray("contentList");
        ListView shown = (ListView) start(OrderListActivity.class).findViewById(R.id.mListView);
        waitFor(() -> shown.getCount() > orders.size());
        for (int i = 0; i < 2; i++) {
            JSONObject want = items.getJSONObject(1 - i);
            Order order = (Order) shown.getItemAtPosition(i + 1);
            ConsumerRequire asked = order.getConsumerRequire();
            assertEquals(orders.getJSONObject(i).getString("orderid"), order.getOrderid());
            assertEquals(want.getString("contentid") + " 1 2024-7-" + (11 - i) + " " + (11 - i) + ":05 " + (3 - i)
                    + ".0 红花岗区" + (1 - i) + "号 1380000000" + (1 - i) + " " + want.getDoubleValue("pricing") * (3 - i),
                    order.getGoodsinfo().get(0).getContentid() + " " + order.getType() + " " + asked.getWorkdate() + " "
                    + asked.getWorktime() + " " + asked.getWorkhours() + " " + order.getReceiveaddress() + " "
                    + order.getReceivephone() + " " + order.getMoneysum());
        }
    }

    @Test
    public void bookingNeedsEveryFieldButTheDescription() {
        login("zhangsan", "123456");
        ListView rows = openHousework();
        rows.getChildAt(0).findViewById(R.id.tv_yuyue).performClick();
        HouseYuYueActivity book = start(HouseYuYueActivity.class, nextStarted((Activity) rows.getContext()));
        int before = orders();
        click(book, R.id.tv_commit);
        assertEquals("服务地址不能为空", ShadowToast.getTextOfLatestToast());
        type(book, R.id.et_adress, "x");
        click(book, R.id.tv_commit);
        assertEquals("日期和时间不能为空", ShadowToast.getTextOfLatestToast());
        String[][] cases = {{"", "3", "13800000001", "服务地址不能为空"}, {"x", "", "13800000001", "请输入服务时长"},
                {"x", "3", "", "请输入手机号"}};
        for (String[] c : cases) {
            fill(book, 1, c[1], c[0], c[2]);
            click(book, R.id.tv_commit);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, orders());
        fill(book, 1, "3", "x", "13800000001");
        click(book, R.id.tv_commit);
        waitFor(() -> book.isFinishing());
        assertEquals(before + 1, orders());
    }
}
