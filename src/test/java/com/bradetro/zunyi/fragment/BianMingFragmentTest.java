package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.Channel;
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

    static GridView grid(MainActivity main) {
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("BianMingFragment").getView();
    }

    /** Taps the tile with this name and returns the screen it started, or null. */
    public static Intent tapTile(MainActivity main, String name) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((BianMinItem) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                settle();
                return nextStarted(main);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The started screen and its extras, channels by id and name. */
    static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(intent.getComponent().getShortClassName());
        if (intent.getExtras() != null) {
            for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                b.append(' ').append(key).append('=').append(value(intent.getExtras().get(key)));
            }
        }
        return b.toString();
    }

    static String value(Object v) {
        if (v instanceof Channel) return ((Channel) v).getCid() + ((Channel) v).getItemname();
        if (!(v instanceof List)) return String.valueOf(v);
        List<String> out = new ArrayList<>();
        for (Object o : (List<?>) v) out.add(value(o));
        return out.toString();
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity main = openServices();
        login("zhangsan", "123456");
        // the channels come from the backend's configuration, through WelcomActivity's extras
        JSONObject config = backend(UrlUtils.CHANNEL);
        JSONArray goods = config.getJSONArray("goods");
        List<String> medicine = new ArrayList<>();
        for (Object c : config.getJSONArray("medicine")) medicine.add(((JSONObject) c).getString("cid") + ((JSONObject) c).getString("itemname"));
        String[][] tiles = {
                {"志愿者", ".activity.VolunteerActionListActivity"},
                {"健康", ".activity.HelthActivity medicine=" + medicine},
                {"家政", ".activity.HouseWorkActivity"},
                {"民调", ".activity.EmptyActivity content=" + config.getJSONObject("votes").getString("cid") + "投票 type=news"},
                {"订餐", ".activity.MallActivity channel=" + goods.getJSONObject(3).getString("cid") + "订餐 name=订餐"},
                {"订票", ".activity.MallActivity channel=" + goods.getJSONObject(4).getString("cid") + "订票 name=订票"},
                {"租房", ".activity.EmptyActivity content=" + config.getJSONArray("local").getJSONObject(0).getString("cid")
                        + "租房 type=news"},
                {"办证", ".activity.BanZhengActivity"},
                {"缴费", ".activity.JiaoFeiActivity"},
                {"娱乐", ".activity.MapActivity keywords=娱乐"},
                {"爆料", ".activity.UploadActivity type=0"},
                {"更多", ".activity.BianMingActivitys"},
        };
        for (String[] tile : tiles) {
            assertEquals(tile[1], describe(tapTile(main, tile[0])));
        }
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

    static void touch(View grid, int action, int tile) {
        View at = ((GridView) grid).getChildAt(tile);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f,
                at.getTop() + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Long-presses one tile, moves the finger over the others given, and lifts it. */
    static void drag(GridView grid, int... tiles) {
        touch(grid, MotionEvent.ACTION_DOWN, tiles[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i < tiles.length; i++) touch(grid, MotionEvent.ACTION_MOVE, tiles[i]);
        touch(grid, MotionEvent.ACTION_UP, tiles[tiles.length - 1]);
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
        for (Object o : JSON.parseArray(SPUtils.getSP().getString("bmlist", ""))) {
            saved.add(((JSONObject) o).getString("name"));
        }
        assertEquals(order, saved);
        // the drop opens nothing, and "更多" keeps the last place
        assertNull(nextStarted(main));
        drag(grid, 10, 11);
        drag(grid, 11, 4);
        assertEquals(order, shown(grid));
    }
}
