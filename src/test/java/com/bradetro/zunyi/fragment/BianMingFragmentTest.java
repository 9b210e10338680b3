package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BianMingFragmentTest extends AppTestBase {

    /** Runs WelcomActivity, opens MainActivity with the intent it starts, and selects tab 2. */
    public static MainActivity openServices() {
        WelcomActivity welcome = start(WelcomActivity.class);
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = start(MainActivity.class, nextStarted(welcome));
        main.selectBm(null);
        settle();
        return main;
    }

    /** The backend's JSON answer to a GET. */
    public static JSONObject backend(String url) {
        return JSON.parseObject(FileUtils.readhttpFile(url));
    }

    /** One field of each item of a backend list. */
    public static List<String> values(JSONObject answer, String key) {
        List<String> out = new ArrayList<>();
        for (Object o : answer.getJSONArray("contentList")) out.add(((JSONObject) o).getString(key));
        return out;
    }

    /** The titles a news list shows (its adapter puts divider rows between them). */
    public static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) return out;
        for (Object news : ((CommonAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList()) {
            out.add(((News) news).getTitle());
        }
        return out;
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("BianMingFragment").getView();
    }

    /** Taps the tile with this name; returns the screen it started, or null. */
    public static Intent tapTile(MainActivity main, String name) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((BianMinItem) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                settle();
                return nextStarted(main);
            }
        }
        throw new AssertionError(name);
    }

    /** The screen and its extras, a channel as its id and name. */
    static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(intent.getComponent().getShortClassName());
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        for (String key : new TreeSet<>(extras.keySet())) {
            Object v = extras.get(key);
            List<String> channels = new ArrayList<>();
            for (Object c : v instanceof List ? (List<?>) v : new ArrayList<>()) channels.add(channel(c));
            b.append(' ').append(key).append('=').append(v instanceof List ? channels : channel(v));
        }
        return b.toString();
    }

    static String channel(Object c) {
        if (c instanceof JSONObject) return ((JSONObject) c).getString("cid") + ((JSONObject) c).getString("itemname");
        return c instanceof Channel ? ((Channel) c).getCid() + ((Channel) c).getItemname() : String.valueOf(c);
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity main = openServices();
        login("zhangsan", "123456");
        JSONObject config = backend(UrlUtils.CHANNEL);
        List<String> medicine = new ArrayList<>();
        for (Object c : config.getJSONArray("medicine")) medicine.add(channel(c));
        String[][] tiles = {
                {"志愿者", ".activity.VolunteerActionListActivity"},
                {"健康", ".activity.HelthActivity medicine=" + medicine},
                {"家政", ".activity.HouseWorkActivity"},
                {"民调", ".activity.EmptyActivity content=" + channel(config.get("votes")) + " type=news"},
                {"订餐", ".activity.MallActivity channel=" + channel(config.getJSONArray("goods").get(3)) + " name=订餐"},
                {"订票", ".activity.MallActivity channel=" + channel(config.getJSONArray("goods").get(4)) + " name=订票"},
                {"租房", ".activity.EmptyActivity content=" + channel(config.getJSONArray("local").get(0)) + " type=news"},
                {"办证", ".activity.BanZhengActivity"},
                {"缴费", ".activity.JiaoFeiActivity"},
                {"娱乐", ".activity.MapActivity keywords=娱乐"},
                {"爆料", ".activity.UploadActivity type=0"},
                {"更多", ".activity.BianMingActivitys"},
        };
        for (String[] tile : tiles) assertEquals(tile[1], describe(tapTile(main, tile[0])));
    }

    @Test
    public void userTilesNeedALoginAndAVolunteer() {
        MainActivity main = openServices();
        for (String tile : new String[] {"缴费", "家政", "志愿者"}) {
            assertEquals(".activity.LoginActivity", describe(tapTile(main, tile)));
            assertNull(nextStarted(main));
        }
        login("lisi", "654321");
        assertEquals(".activity.VolunteerApplyActivity", describe(tapTile(main, "志愿者")));
        assertEquals("您还不是志愿者，请申请成为志愿者", ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the first tile, moves the finger over the others, and lifts it. */
    static void drag(GridView grid, int... tiles) {
        for (int i = 0; i <= tiles.length; i++) {
            View at = grid.getChildAt(tiles[Math.min(i, tiles.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == tiles.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
            grid.dispatchTouchEvent(e);
            e.recycle();
            if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        settle();
    }

    static List<String> shown(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void draggingReordersAndSavesTheTiles() {
        MainActivity main = openServices();
        GridView grid = grid(main);
        List<String> order = shown(grid);
        drag(grid, 0, 1, 2);
        order.add(2, order.remove(0));
        assertEquals(order, shown(grid));
        waitFor(() -> SPUtils.getSP().contains("bmlist"));
        List<String> saved = new ArrayList<>();
        for (Object o : JSON.parseArray(SPUtils.getSP().getString("bmlist", ""))) saved.add(((JSONObject) o).getString("name"));
        assertEquals(order, saved);
        // the drop opens nothing, and "更多" keeps the last place
        assertNull(nextStarted(main));
        drag(grid, 10, 11);
        drag(grid, 11, 4);
        assertEquals(order, shown(grid));
    }
}
