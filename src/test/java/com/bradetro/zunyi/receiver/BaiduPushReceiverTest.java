package com.bradetro.zunyi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.ActionActivity;
import com.bradetro.zunyi.activity.NewsDetailActivity;
import com.bradetro.zunyi.activity.OrderHouseworkActivity;
import com.bradetro.zunyi.bean.Action;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.MenuItem;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Tests the push receiver by broadcasting, to the app's own package, intents shaped as the Baidu
 * push library shapes them. A bind result stores the channel id as "cid" and reports it to the
 * backend for the logged-in user. An arrived notice sets a red dot in the main menu and a stored
 * flag, and a clicked notice starts the matching detail screen marked with isPush. Expected items
 * come from backend lists through first, so the notices carry the same data the backend serves.
 */
public class BaiduPushReceiverTest extends AppTestBase {

    /** The push service's bind result with this channel id. */
    static void bind(int errorCode, String channelId) {
        // The error code and channel id travel as extras next to the bind method name, as the
        // receiver reads them.
        push(new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
    }

    /** A notice of type with the item as the push server sends it. */
    static void notice(String action, String type, Object item) {
        JSONObject custom = new JSONObject();
        custom.put("type", type);
        // info is a one-element list holding the item, and it is serialised into the
        // custom-content JSON together with type.
        custom.put("info", Arrays.asList(item));
        push(new Intent(action).putExtra(PushMessageReceiver.EXTRA_TITLE, "通知")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, custom.toJSONString()));
    }

    static void push(Intent intent) {
        // setPackage keeps the broadcast within the app's own receivers, and settle runs their
        // handling before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        settle();
    }

    /** The first item of a backend list with the given value of key. */
    static JSONObject first(String url, String key, Object value) {
        for (Object item : getJson(url).getJSONArray("contentList")) {
            // Compares with value.equals, so value must have the same Java type the JSON parser
            // gives the field. It throws rather than returning null when nothing matches.
            if (value.equals(((JSONObject) item).get(key))) return (JSONObject) item;
        }
        throw new AssertionError("none with " + key + "=" + value + " at " + url);
    }

    static int dot(MainActivity main, int position) {
        // getMoreRes is the menu item's dot: the red-dot drawable when a notice is pending, 0 when
        // never set, and -1 after the item was opened.
        return ((MenuItem) menu(main).getAdapter().getItem(position)).getMoreRes();
    }

    static Intent clicked(String type, Object item) {
        notice(PushMessageReceiver.ACTION_NOTIFICATION_CLICK, type, item);
        // Each click must start a screen, and that screen must carry isPush set to true.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isPush", false));
        return intent;
    }

    @Test
    public void bindNoticesAndClicks() {
        login("zhangsan", "123456");
        MainActivity main = startApp();
        // the start binds push: the device's channel id reaches the backend
        waitFor(() -> BackendServer.deviceId("zhangsan") != null);
        assertEquals(SPUtils.getSP().getString("cid", ""), BackendServer.deviceId("zhangsan"));

        JSONObject meeting = first(String.format(UrlUtils.MEETING_LIST, 1), "flag", 1);
        notice(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "meeting", meeting);
        // A meeting notice dots menu position 6 and leaves position 2 untouched.
        assertEquals(R.drawable.circle_red_5_5, dot(main, 6));
        assertEquals(0, dot(main, 2));
        // The order list URL is the page-formatted GET_ORDER_LIST with the username appended.
        JSONObject order = first(String.format(UrlUtils.GET_ORDER_LIST, 1) + "zhangsan", "type", 1);
        notice(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "housework", order);
        // A housework notice dots position 2 and sets RECEIVE_HOUSE.
        assertEquals(R.drawable.circle_red_5_5, dot(main, 2));
        assertTrue(SPUtils.getSP().getBoolean("RECEIVE_HOUSE", false));
        // 我的消息 clears the dot; a news notice sets it again
        menu(main).performItemClick(null, 6, 6);
        // Opening the item turns its dot to -1, which is distinct from the 0 of a dot that was
        // never set.
        assertEquals(-1, dot(main, 6));
        Channel channel = (Channel) main.getIntent().getSerializableExtra("news");
        JSONObject news = first(channel.getItemurl() + "time_1.json", "channelid", channel.getCid());
        notice(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "news", news);
        assertEquals(R.drawable.circle_red_5_5, dot(main, 6));
        assertTrue(SPUtils.getSP().getBoolean("RECEIVE_MESSAGE", false));

        Intent open = clicked("news", news);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(news.getString("contentid"), ((News) open.getSerializableExtra("content")).getContentid());
        assertEquals(news.getString("localLink"), ((News) open.getSerializableExtra("content")).getLocalLink());
        open = clicked("meeting", meeting);
        assertEquals(ActionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(meeting.getString("title"), ((Action) open.getSerializableExtra("volunteerAction")).getTitle());
        open = clicked("housework", order);
        assertEquals(OrderHouseworkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(order.getString("orderid"), ((Order) open.getSerializableExtra("order")).getOrderid());
        // Delta 0 demands the exact money sum after the order passes through the intent.
        assertEquals(order.getDoubleValue("moneysum"), ((Order) open.getSerializableExtra("order")).getMoneysum(), 0);
    }

    @Test
    public void rules() {
        // A bind before any login leaves "cid" empty.
        bind(0, "1111");
        assertEquals("", SPUtils.getSP().getString("cid", ""));
        login("zhangsan", "123456");
        // A nonzero error code sends nothing to the backend.
        bind(10001, "2222");
        assertNull(BackendServer.deviceId("zhangsan"));
        BackendServer.setOffline(true); // a bind the backend missed is sent at the next one
        bind(0, "3333");
        // With the backend offline, the bind is not stored as "cid", which is why the next bind
        // with the same id still sends it.
        waitFor(() -> "".equals(SPUtils.getSP().getString("cid", "")));
        BackendServer.setOffline(false);
        bind(0, "3333");
        waitFor(() -> "3333".equals(BackendServer.deviceId("zhangsan")));
        assertEquals("3333", SPUtils.getSP().getString("cid", ""));
        // an activity notice (unlike a meeting) sets no dot
        notice(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "activity",
                first(String.format(UrlUtils.GET_VOLUNTEER_ACTION, 1), "flag", 0));
        // RECEIVE_MESSAGE stays false because no notice in this test sets it.
        assertFalse(SPUtils.getSP().getBoolean("RECEIVE_MESSAGE", false));
    }
}
