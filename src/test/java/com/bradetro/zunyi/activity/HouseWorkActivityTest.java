package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.HouseWork;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HouseWorkActivityTest extends AppTestBase {

    static HouseWorkActivity openHousework() {
        MainActivity main = BianMingFragmentTest.openServices();
        login("zhangsan", "123456");
        HouseWorkActivity list = start(HouseWorkActivity.class, BianMingFragmentTest.tapTile(main, "家政"));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    /** Fills the booking form as a user does: the pickers, then the fields. */
    static void fill(HouseYuYueActivity book, int day, int hour, String hours, String address, String phone) {
        book.selectDate(null);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 6, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        book.selectTime(null);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        type(book, R.id.et_time_during, hours);
        type(book, R.id.et_adress, address);
        type(book, R.id.et_phone, phone);
        type(book, R.id.et_desc, "打扫厨房");
    }

    @Test
    public void bookFromTheItemPageAndSeeTheOrder() {
        HouseWorkActivity list = openHousework();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        JSONArray items = backend(UrlUtils.HOURSE_WORK).getJSONArray("contentList");
        assertEquals(items.size(), rows.getCount());
        List<String> booked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            JSONObject want = items.getJSONObject(i);
            rows.performItemClick(null, i, i);
            Intent toPage = nextStarted(list);
            assertEquals(want.getString("contentid"), ((HouseWork) toPage.getSerializableExtra("housework")).getContentid());
            EmptyActivity page = start(EmptyActivity.class, toPage);
            View fragment = page.getSupportFragmentManager().getFragments().get(0).getView();
            assertEquals(want.getString("localLink"), shadowOf((WebView) fragment.findViewById(R.id.webview)).getLastLoadedUrl());

            fragment.findViewById(R.id.iv_phone).performClick();
            Intent dial = nextStarted(page);
            assertEquals(Intent.ACTION_DIAL + " tel:" + want.getString("phone"), dial.getAction() + " " + dial.getDataString());
            fragment.findViewById(R.id.tv_yuyue).performClick();
            HouseYuYueActivity book = start(HouseYuYueActivity.class, nextStarted(page));
            assertEquals(want.getString("showname"), text(book, R.id.tv_danwei));
            fill(book, 10 + i, 8 + i, String.valueOf(2 + i), "红花岗区" + i + "号", "1380000000" + i);
            click(book, R.id.tv_commit);
            waitFor(() -> book.isFinishing());
            assertEquals("成功预约，请在我的订单查看", ShadowToast.getTextOfLatestToast());
            booked.add(0, want.getString("contentid") + " 2024-7-" + (10 + i) + " 0" + (8 + i) + ":05 " + (2 + i)
                    + ".0 红花岗区" + i + "号 1380000000" + i + " " + want.getDoubleValue("pricing") * (2 + i));
        }

        // the backend made two housework orders, which the order list shows first
        JSONArray orders = backend(String.format(UrlUtils.GET_ORDER_LIST, 1) + "zhangsan").getJSONArray("contentList");
        OrderListActivity mine = start(OrderListActivity.class);
        ListView shown = (ListView) mine.findViewById(R.id.mListView);
        waitFor(() -> shown.getAdapter() != null && shown.getCount() > orders.size());
        for (int i = 0; i < 2; i++) {
            Order order = (Order) shown.getItemAtPosition(i + shown.getHeaderViewsCount());
            assertEquals(orders.getJSONObject(i).getString("orderid"), order.getOrderid());
            assertEquals(1, order.getType());
            assertEquals(booked.get(i), order.getGoodsinfo().get(0).getContentid() + " "
                    + order.getConsumerRequire().getWorkdate() + " " + order.getConsumerRequire().getWorktime() + " "
                    + order.getConsumerRequire().getWorkhours() + " " + order.getReceiveaddress() + " "
                    + order.getReceivephone() + " " + order.getMoneysum());
        }
    }

    @Test
    public void bookingNeedsEveryFieldButTheDescription() {
        HouseWorkActivity list = openHousework();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.getChildAt(0).findViewById(R.id.tv_yuyue).performClick();
        HouseYuYueActivity book = start(HouseYuYueActivity.class, nextStarted(list));
        int before = backend(String.format(UrlUtils.GET_ORDER_LIST, 1) + "zhangsan").getJSONArray("contentList").size();
        String[][] cases = {
                {"", "3", "13800000001", "服务地址不能为空"},
                {"x", "", "13800000001", "请输入服务时长"},
                {"x", "3", "", "请输入手机号"},
        };
        click(book, R.id.tv_commit);
        assertEquals("服务地址不能为空", ShadowToast.getTextOfLatestToast());
        type(book, R.id.et_adress, "x");
        click(book, R.id.tv_commit);
        settle();
        assertEquals("日期和时间不能为空", ShadowToast.getTextOfLatestToast());
        for (String[] c : cases) {
            fill(book, 1, 9, c[1], c[0], c[2]);
            type(book, R.id.et_desc, "");
            click(book, R.id.tv_commit);
            settle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, backend(String.format(UrlUtils.GET_ORDER_LIST, 1) + "zhangsan").getJSONArray("contentList").size());
        // with no description the booking goes through
        fill(book, 1, 9, "3", "x", "13800000001");
        type(book, R.id.et_desc, "");
        click(book, R.id.tv_commit);
        waitFor(() -> book.isFinishing());
        assertEquals(before + 1, backend(String.format(UrlUtils.GET_ORDER_LIST, 1) + "zhangsan").getJSONArray("contentList").size());
    }
}
