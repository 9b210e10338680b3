/*
 * Drives MainActivity's services tab and the screens its tiles start, inside Robolectric, and
 * checks each screen against the backend's JSON. Expected values are read from the backend with
 * getJson while the test runs, so the backend's data is what gets compared. The static helpers
 * open the tab, find its tile grid through the "BianMingFragment" tag, tap tiles by name, and turn
 * started intents into comparable strings with describe and channel. Each test follows the app's
 * navigation by handing the intent from nextStarted to start. Login state set by login(...) and
 * values kept in SPUtils carry over between the steps of a test, so several steps depend on the
 * order of the calls before them.
 */
package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.ActionActivity;
import com.bradetro.zunyi.activity.BanZhengActivity;
import com.bradetro.zunyi.activity.BianMinActivity;
import com.bradetro.zunyi.activity.BianMinPosterActivity;
import com.bradetro.zunyi.activity.BianMingActivitys;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.HelthActivity;
import com.bradetro.zunyi.activity.HouseWorkActivity;
import com.bradetro.zunyi.activity.HouseYuYueActivity;
import com.bradetro.zunyi.activity.JiaoFeiActivity;
import com.bradetro.zunyi.activity.LianZuActivity;
import com.bradetro.zunyi.activity.MapActivity;
import com.bradetro.zunyi.activity.NewsListActivity;
import com.bradetro.zunyi.activity.OrderListActivity;
import com.bradetro.zunyi.activity.VolunteerActionListActivity;
import com.bradetro.zunyi.activity.VolunteerApplyActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.ConsumerRequire;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The services tab (MainActivity tab 2) and the screens its tiles open. */
public class BianMingFragmentTest extends AppTestBase {

    /** Runs WelcomActivity, opens MainActivity with the intent it starts, and selects tab 2. */
    static MainActivity openServices() {
        MainActivity main = startApp();
        // The tab handler is called directly with a null view, so it must not use its argument;
        // settle runs before returning so that grid() can find the fragment by its tag.
        main.selectBm(null);
        settle();
        return main;
    }

    /** One field of each item of a backend list. */
    static List<String> values(JSONObject answer, String key) {
        List<String> out = new ArrayList<>();
        // Every element of contentList is cast to JSONObject. A missing key makes fastjson's
        // getString return null, so that entry in the list is null.
        for (Object o : answer.getJSONArray("contentList")) out.add(((JSONObject) o).getString(key));
        return out;
    }

    /** The titles a news list shows (its adapter puts divider rows between them). */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of throwing, so a waitFor
        // comparison against the expected titles keeps failing until the data arrives.
        if (list.getAdapter() == null) return out;
        // The adapter must be a HeaderViewListAdapter wrapping a CommonAdapter, or the casts
        // throw. Reading the wrapped adapter's backing list returns only the News beans, so header
        // and divider rows never reach the result.
        for (Object news : ((CommonAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList()) {
            out.add(((News) news).getTitle());
        }
        return out;
    }

    /**
     * Takes the root view of the first fragment the activity has added; get(0) throws
     * IndexOutOfBoundsException if no fragment is attached yet.
     */
    static View page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    static GridView grid(MainActivity main) {
        // The fragment's root view itself is cast to GridView, so its layout must have the grid as
        // its root.
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("BianMingFragment").getView();
    }

    /** Taps the tile with this name; returns the screen it started, or null. */
    static Intent tapTile(MainActivity main, String name) {
        GridView grid = grid(main);
        // Tiles are matched by name, not by position, because dragging can reorder them. Passing
        // getChildAt(i) assumes the child index equals the adapter position, which holds only
        // while the grid is not scrolled.
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((BianMinItem) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                settle();
                // Can return null when the tap starts nothing, which the login and drag tests
                // check for.
                return nextStarted(main);
            }
        }
        // The missing tile's name becomes the failure message.
        throw new AssertionError(name);
    }

    /** The screen and its extras, a channel as its id and name. */
    static String describe(Intent intent) {
        // getShortClassName keeps the leading dot for classes under the app package, so
        // MapActivity becomes ".activity.MapActivity". With a keywords extra the result reads
        // ".activity.MapActivity keywords=娱乐".
        StringBuilder b = new StringBuilder(intent.getComponent().getShortClassName());
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // Keys are sorted through a TreeSet so the output does not depend on Bundle ordering; for
        // example title always comes before url.
        for (String key : new TreeSet<>(extras.keySet())) {
            Object v = extras.get(key);
            List<String> channels = new ArrayList<>();
            // A non-list value iterates over an empty list and leaves channels empty. A list value
            // is printed with ArrayList.toString, "[a, b]", which matches how the medicine
            // expectation is built.
            for (Object c : v instanceof List ? (List<?>) v : new ArrayList<>()) channels.add(channel(c));
            b.append(' ').append(key).append('=').append(v instanceof List ? channels : channel(v));
        }
        return b.toString();
    }

    static String channel(Object c) {
        // A config JSONObject and a Channel bean both reduce to cid followed by itemname, so an
        // expectation built from JSON equals one read from a bean extra. Any other value goes
        // through String.valueOf, so null prints as "null".
        if (c instanceof JSONObject) return ((JSONObject) c).getString("cid") + ((JSONObject) c).getString("itemname");
        return c instanceof Channel ? ((Channel) c).getCid() + ((Channel) c).getItemname() : String.valueOf(c);
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity main = openServices();
        // The login comes first because the 缴费, 家政 and 志愿者 tiles start LoginActivity without one,
        // as the next test shows.
        login("zhangsan", "123456");
        JSONObject config = getJson(UrlUtils.CHANNEL);
        List<String> medicine = new ArrayList<>();
        for (Object c : config.getJSONArray("medicine")) medicine.add(channel(c));
        // The extras come from the CHANNEL config: the whole medicine array, the votes object,
        // goods entries 3 and 4, and local entry 0. Changing the order of the backend's arrays
        // changes which entries the tiles must pass.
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
        // All taps go to the same MainActivity, so each one must start exactly its own screen for
        // describe to see the right intent.
        for (String[] tile : tiles) assertEquals(tile[1], describe(tapTile(main, tile[0])));
    }

    @Test
    public void userTilesNeedALoginAndAVolunteer() {
        MainActivity main = openServices();
        for (String tile : new String[] {"缴费", "家政", "志愿者"}) {
            assertEquals(".activity.LoginActivity", describe(tapTile(main, tile)));
            // A second nextStarted returning null shows that each tap started only the login
            // screen.
            assertNull(nextStarted(main));
        }
        // lisi can log in but is not a volunteer, so the same tile leads to the application form
        // and shows a toast instead of the action list.
        login("lisi", "654321");
        assertEquals(".activity.VolunteerApplyActivity", describe(tapTile(main, "志愿者")));
        assertEquals("您还不是志愿者，请申请成为志愿者", ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the first tile, moves the finger over the others, and lifts it. */
    static void drag(GridView grid, int... tiles) {
        // The loop runs tiles.length + 1 times. Step 0 presses on the first tile, the middle steps
        // move over tiles[i], and the last step lifts over the final tile, whose index Math.min
        // clamps. drag(grid, 0, 1, 2) gives down on 0, move to 1, move to 2, up on 2.
        for (int i = 0; i <= tiles.length; i++) {
            View at = grid.getChildAt(tiles[Math.min(i, tiles.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == tiles.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            // Each event lands at the centre of the child view, in grid coordinates.
            MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
            grid.dispatchTouchEvent(e);
            // MotionEvent.obtain takes the event from a pool, and recycle returns it once it has
            // been dispatched.
            e.recycle();
            // The main looper advances one second after the press only, so the long-press timeout
            // passes before any move arrives.
            if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        settle();
    }

    static List<String> shown(GridView grid) {
        List<String> out = new ArrayList<>();
        // Reads the tv_name text of the laid-out children, which is the order on screen, not the
        // adapter's data.
        for (int i = 0; i < grid.getChildCount(); i++) out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return out;
    }

    @Test
    public void draggingReordersAndSavesTheTiles() {
        MainActivity main = openServices();
        GridView grid = grid(main);
        List<String> order = shown(grid);
        drag(grid, 0, 1, 2);
        // Moving tile 0 to slot 2 shifts the next two up: [A, B, C, D…] becomes [B, C, A, D…].
        order.add(2, order.remove(0));
        assertEquals(order, shown(grid));
        // each move saves the list on a thread of its own: wait for the last one
        waitFor(() -> {
            List<String> saved = new ArrayList<>();
            // bmlist holds a JSON array of objects with a name field; the "[]" default makes an
            // unsaved list compare as empty.
            for (Object o : JSON.parseArray(SPUtils.getSP().getString("bmlist", "[]"))) saved.add(((JSONObject) o).getString("name"));
            return order.equals(saved);
        });
        // the drop opens nothing, and "更多" keeps the last place
        assertNull(nextStarted(main));
        // Index 11 is the twelfth and last tile, 更多, so both drags try to move it or drop onto it,
        // and the order must stay the same.
        drag(grid, 10, 11);
        drag(grid, 11, 4);
        assertEquals(order, shown(grid));
        // a restart shows the saved order
        assertEquals(order, shown(grid(openServices())));
    }

    @Test
    public void moreServicesBlocksChannelListsAndSearch() throws Exception {
        JSONArray blocks = getJson(UrlUtils.BIANMIN).getJSONArray("bianmin");
        BianMingActivitys more = start(BianMingActivitys.class);
        GridView grid = (GridView) more.findViewById(R.id.bianmin_gv);
        // The blocks arrive after start returns, so the count is checked only once an adapter is
        // set.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(blocks.size(), grid.getCount());
        for (int b = 0; b < 2; b++) {
            // A null view is passed to the click, so the grid's item handler must work from the
            // position alone. Only the first two blocks are followed.
            grid.performItemClick(null, b, b);
            BianMinActivity block = start(BianMinActivity.class, nextStarted(more));
            assertEquals(blocks.getJSONObject(b).getString("itemname"), text(block, R.id.tv_title_top));
            GridView channels = (GridView) block.findViewById(R.id.bianmin_gv);
            JSONArray want = blocks.getJSONObject(b).getJSONArray("channelList");
            for (int c = 0; c < want.size(); c++) {
                JSONObject channel = want.getJSONObject(c);
                channels.performItemClick(null, c, c);
                NewsListActivity list = start(NewsListActivity.class, nextStarted(block));
                assertEquals(channel.getString("itemname"), text(list, R.id.tv_title_top));
                // This channel's screen holds a WebView on URL_PHONE instead of a list, so it
                // skips the list and search checks.
                if ("号码通".equals(channel.getString("itemname"))) {
                    assertEquals(UrlUtils.URL_PHONE, shadowOf((WebView) page(list).findViewById(R.id.webview)).getLastLoadedUrl());
                    continue;
                }
                ListView rows = (ListView) page(list).findViewById(R.id.mListView);
                // Each channel's first page is its itemurl followed by "time_1.json". The search
                // step needs at least two titles.
                List<String> all = values(getJson(channel.getString("itemurl") + "time_1.json"), "title");
                waitFor(() -> titles(rows).equals(all));
                // searching a title lists the backend's searchData answer; an empty search, the channel again
                for (String word : new String[] {all.get(1), " "}) {
                    ((TextView) page(list).findViewById(R.id.et_info)).setText(word);
                    page(list).findViewById(R.id.search).performClick();
                    // A blank word reuses the same list object, so found == all is true only in
                    // that case. Otherwise the query is the SEARCH_DATA answer for the channel's
                    // cid and the URL-encoded title.
                    List<String> found = word.trim().isEmpty() ? all : values(getJson(String.format(UrlUtils.SEARCH_DATA,
                            channel.getString("cid"), URLEncoder.encode(word, "utf-8"))), "title");
                    // A non-blank search must keep the searched title and return strictly fewer
                    // rows than the channel, so the answer is a real filter and not the full list.
                    assertTrue(found.contains(all.get(1)) && (found == all || found.size() < all.size()));
                    waitFor(() -> titles(rows).equals(found));
                }
            }
        }
    }

    @Test
    public void posterBannerCountsCollectsSharesAndLinks() {
        JSONArray posters = getJson(UrlUtils.BIANMINLUNBO).getJSONArray("contentList");
        // Starts the 更多 screen from the intent the tile fired, unlike the previous test, which
        // starts it bare.
        BianMingActivitys more = start(BianMingActivitys.class, tapTile(openServices(), "更多"));
        waitFor(() -> more.findViewById(R.id.bianmin_vp) != null);
        ViewPager pager = (ViewPager) more.findViewById(R.id.bianmin_vp);
        for (int p = 0; p < 2; p++) {
            JSONObject want = posters.getJSONObject(p);
            String id = want.getString("contentid");
            // Jumping without smooth scrolling puts the page in place before settle.
            pager.setCurrentItem(p, false);
            settle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The pager keeps neighbouring pages as children too, so only the child whose left
                // edge equals scrollX, the visible page, gets the click.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
            }
            Intent toPoster = nextStarted(more);
            assertEquals(id, ((BianMinNews) toPoster.getSerializableExtra("newsList")).getContentid());
            BianMinPosterActivity poster = start(BianMinPosterActivity.class, toPoster);
            TextView count = (TextView) poster.findViewById(R.id.bianmin_poster_count);
            TextView collect = (TextView) poster.findViewById(R.id.bianmin_poster_shoucang);
            waitFor(() -> count.length() > 0);
            // each opening is counted twice (READNEWS and the screen's own call, whose answer it shows)
            int after = getJson(UrlUtils.BASE + "rizhao/login.do?method=recordClickInfo&linkid=" + id
                    + "&channelid=" + want.getString("channelid")).getIntValue("clickcount");
            int shown = Integer.parseInt(count.getText().toString());
            assertTrue(after - shown == 1 || after - shown == 2);

            // Only the first poster checks the login redirect; the login then stays in place for
            // the second poster.
            if (p == 0) {
                collect.performClick();
                assertEquals(".activity.LoginActivity", describe(nextStarted(poster)));
                login("zhangsan", "123456");
            }
            for (String now : new String[] {"已收藏", "收藏"}) {
                collect.performClick();
                waitFor(() -> now.contentEquals(collect.getText()));
                // ISSAVE answers "true" or "false" as text, compared with String.valueOf of
                // whether the label reads 已收藏. Clicking twice adds and then removes the mark, so
                // each poster ends uncollected.
                assertEquals(String.valueOf(now.equals("已收藏")), FileUtils.readhttpFile(String.format(UrlUtils.ISSAVE, "zhangsan", id)));
            }

            long shares = score("zhangsan").getLongValue("sharecount");
            poster.findViewById(R.id.bianmin_poster_share).performClick();
            assertEquals(Intent.ACTION_CHOOSER, nextStarted(poster).getAction());
            // The share count is fetched again until it reaches one more than its value before the
            // click.
            waitFor(() -> score("zhangsan").getLongValue("sharecount") == shares + 1);

            // a tel: link asks, then dials; another link opens WebActivity
            WebView web = (WebView) poster.findViewById(R.id.bianmin_poster_webview);
            assertEquals(want.getString("localLink"), shadowOf(web).getLastLoadedUrl());
            // The WebViewClient is called directly, as the WebView would for a tapped link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:" + want.getString("telephone"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            Intent dial = nextStarted(poster);
            assertEquals(Intent.ACTION_DIAL + " tel:" + want.getString("telephone"), dial.getAction() + " " + dial.getDataString());
            String other = UrlUtils.BASE + "app/page/news3.html";
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
            // describe sorts the extras, so title comes before url in the expected text.
            assertEquals(".activity.WebActivity title=" + want.getString("title") + " url=" + other, describe(nextStarted(poster)));
        }
    }

    /** The goods a grid shows. */
    static List<String> goods(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        try {
            // If the list shrinks between getCount and getItemAtPosition, the lookup throws. The
            // partial list is returned so that a waiting comparison tries again instead of
            // failing.
            for (int i = 0; i < grid.getCount(); i++) out.add(((Goods) grid.getItemAtPosition(i)).getName());
        } catch (IndexOutOfBoundsException stillLoading) {
        }
        return out;
    }

    /** Taps a tab and returns the view of the page it shows. */
    static View tab(HelthActivity helth, int id) {
        click(helth, id);
        ViewPager pager = (ViewPager) helth.findViewById(R.id.viewpager);
        // Asking the pager adapter for the item at the current position returns the fragment shown
        // on that page, and its view holds the tab's content.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void healthTabs() throws Exception {
        MainActivity main = openServices();
        login("zhangsan", "123456");
        HelthActivity helth = start(HelthActivity.class, tapTile(main, "健康"));
        // two web pages: the hospital's registration, then the backend's health page
        WebView web = (WebView) tab(helth, R.id.tv_yuyue).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("hosreg.php?orgid=1"));
        web = (WebView) tab(helth, R.id.tv_service).findViewById(R.id.webview);
        assertEquals(UrlUtils.URL_HELTH, shadowOf(web).getLastLoadedUrl());

        // medicines: each channel's goods; a good opens its page
        View medicine = tab(helth, R.id.tv_yaopin);
        ListView channels = (ListView) medicine.findViewById(R.id.lv_channel);
        AdapterView<?> grid = (AdapterView<?>) medicine.findViewById(R.id.gv_medicine);
        JSONArray config = getJson(UrlUtils.CHANNEL).getJSONArray("medicine");
        for (int c = 0; c < config.size(); c++) {
            channels.performItemClick(null, c, c);
            List<String> want = values(getJson(config.getJSONObject(c).getString("itemurl") + "time_1.json"), "name");
            waitFor(() -> goods(grid).equals(want));
            grid.performItemClick(null, 1, 1);
            // Goods are started for a result, so the intent comes from
            // getNextStartedActivityForResult, not from nextStarted.
            Goods detail = (Goods) shadowOf(helth).getNextStartedActivityForResult().intent.getSerializableExtra("content");
            assertEquals(want.get(1), detail.getName());
        }
        // a channel tapped while another one loads shows its own goods only
        List<String> first = values(getJson(config.getJSONObject(0).getString("itemurl") + "time_1.json"), "name");
        // While the test holds BackendServer's class monitor, any backend code that synchronizes
        // on that class waits. Both channel requests are therefore pending when the lock is
        // released, channel 1's first.
        synchronized (BackendServer.class) {
            channels.performItemClick(null, 1, 1);
            channels.performItemClick(null, 0, 0);
            Thread.sleep(500);
        }
        waitFor(() -> goods(grid).equals(first));
        settle();
        // After settle the grid must still show channel 0, so a later answer for channel 1 has not
        // replaced it.
        assertEquals(first, goods(grid));

        // two news lists: health news and lectures
        for (int id : new int[] {R.id.tv_zixun, R.id.tv_action}) {
            ListView rows = (ListView) tab(helth, id).findViewById(R.id.mListView);
            // Each tab reads page 1 of its own URL, chosen by the tab id.
            List<String> want = values(getJson(String.format(id == R.id.tv_zixun ? UrlUtils.HELTH_ZIXUN : UrlUtils.HELTH_ACTION, 1)), "title");
            waitFor(() -> titles(rows).equals(want));
        }
    }

    static ListView openHousework() {
        login("zhangsan", "123456");
        // The login comes first, because without one the 家政 tile starts LoginActivity and the cast
        // to HouseWorkActivity's view fails.
        ListView rows = (ListView) start(HouseWorkActivity.class, tapTile(openServices(), "家政")).findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    /** Fills the booking form as a user does: the pickers, then the fields. */
    static void fill(HouseYuYueActivity book, int day, String hours, String address, String phone) {
        // Date and time are set through the dialogs so the screen receives them the way a picked
        // value arrives.
        book.selectDate(null);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 6, day);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        book.selectTime(null);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(day, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The fields are typed after the pickers, so every check in the submit sees a date and a
        // time.
        type(book, R.id.et_time_during, hours);
        type(book, R.id.et_adress, address);
        type(book, R.id.et_phone, phone);
    }

    @Test
    public void houseworkBookingMakesAnOrder() {
        ListView rows = openHousework();
        JSONArray items = getJson(UrlUtils.HOURSE_WORK).getJSONArray("contentList");
        // The row count equals the item count, so this list has no header or footer rows.
        assertEquals(items.size(), rows.getCount());
        for (int i = 0; i < 2; i++) {
            JSONObject want = items.getJSONObject(i);
            rows.performItemClick(null, i, i);
            EmptyActivity page = start(EmptyActivity.class, nextStarted(owner(rows)));
            View bar = page(page);
            assertEquals(want.getString("localLink"), shadowOf((WebView) bar.findViewById(R.id.webview)).getLastLoadedUrl());
            // The phone icon on the detail page must dial the item's phone.
            bar.findViewById(R.id.iv_phone).performClick();
            Intent dial = nextStarted(page);
            assertEquals(Intent.ACTION_DIAL + " tel:" + want.getString("phone"), dial.getAction() + " " + dial.getDataString());
            bar.findViewById(R.id.tv_yuyue).performClick();
            HouseYuYueActivity book = start(HouseYuYueActivity.class, nextStarted(page));
            assertEquals(want.getString("showname"), text(book, R.id.tv_danwei));
            // Booking i books day 10+i for 2+i hours with address and phone ending in i, so each
            // order can be told apart later.
            fill(book, 10 + i, "" + (2 + i), "红花岗区" + i + "号", "1380000000" + i);
            type(book, R.id.et_desc, "打扫厨房");
            click(book, R.id.tv_commit);
            waitFor(() -> book.isFinishing());
            assertEquals("成功预约，请在我的订单查看", ShadowToast.getTextOfLatestToast());
        }

        // the backend priced two housework orders, which the order list shows first
        JSONArray orders = orders(1);
        ListView shown = (ListView) start(OrderListActivity.class).findViewById(R.id.mListView);
        // Waits until the list has more rows than the orders fetched, since the screen puts one
        // extra row before them, which is why order i is read at position i+1.
        waitFor(() -> shown.getCount() > orders.size());
        for (int i = 0; i < 2; i++) {
            // The newest order is shown first, so row 0 is the second booking. With i = 0: day 11,
            // worktime 11:05, 3.0 hours, 红花岗区1号, and moneysum equal to that item's pricing times
            // 3.
            JSONObject want = items.getJSONObject(1 - i);
            Order order = (Order) shown.getItemAtPosition(i + 1);
            ConsumerRequire asked = order.getConsumerRequire();
            assertEquals(orders.getJSONObject(i).getString("orderid"), order.getOrderid());
            assertEquals(want.getString("contentid") + " 1 2024-7-" + (11 - i) + " " + (11 - i) + ":05 " + (3 - i)
                    + ".0 打扫厨房 红花岗区" + (1 - i) + "号 1380000000" + (1 - i) + " " + want.getDoubleValue("pricing") * (3 - i),
                    order.getGoodsinfo().get(0).getContentid() + " " + order.getType() + " " + asked.getWorkdate() + " "
                    + asked.getWorktime() + " " + asked.getWorkhours() + " " + asked.getWorkcontent() + " "
                    + order.getReceiveaddress() + " " + order.getReceivephone() + " " + order.getMoneysum());
        }
    }

    static FragmentActivity owner(View view) {
        // Works only when the view was inflated with its activity as context; otherwise the cast
        // throws.
        return (FragmentActivity) view.getContext();
    }

    static int orders() {
        // The size of page 1 of the orders, used to tell whether a submit created an order.
        return orders(1).size();
    }

    @Test
    public void houseworkBookingNeedsEveryFieldButTheDescription() {
        ListView rows = openHousework();
        // Tapping the row's own booking button opens the form directly, without the detail page.
        rows.getChildAt(0).findViewById(R.id.tv_yuyue).performClick();
        HouseYuYueActivity book = start(HouseYuYueActivity.class, nextStarted(owner(rows)));
        int before = orders();
        click(book, R.id.tv_commit);
        // The address is checked before the date and time, so an empty form reports the address.
        assertEquals("服务地址不能为空", ShadowToast.getTextOfLatestToast());
        type(book, R.id.et_adress, "x");
        click(book, R.id.tv_commit);
        assertEquals("日期和时间不能为空", ShadowToast.getTextOfLatestToast());
        // fill sets the date, time and address each time, so only the empty value in each case can
        // fail.
        String[][] cases = {{"", "13800000001", "请输入服务时长"}, {"3", "", "请输入手机号"}};
        for (String[] c : cases) {
            fill(book, 1, c[0], "x", c[1]);
            click(book, R.id.tv_commit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Rejected submits must leave the order count unchanged; the description is never typed,
        // yet the last submit succeeds.
        assertEquals(before, orders());
        fill(book, 1, "3", "x", "13800000001");
        click(book, R.id.tv_commit);
        waitFor(() -> book.isFinishing());
        assertEquals(before + 1, orders());
    }

    static void apply(VolunteerApplyActivity apply, String name, String id, String community, String unit, int sex) {
        type(apply, R.id.et_name, name);
        type(apply, R.id.et_id_card, id);
        type(apply, R.id.et_shequ, community);
        type(apply, R.id.et_danwei, unit);
        // A sex of -1 leaves both buttons unchecked, 0 checks the man button, and any other value
        // the woman button.
        if (sex >= 0) ((RadioButton) apply.findViewById(sex == 0 ? R.id.rb_man : R.id.rb_woman)).setChecked(true);
        click(apply, R.id.btn_commit);
    }

    @Test
    public void volunteersApplyThenSeeTheActions() {
        MainActivity main = openServices();
        String[][] users = {{"lisi", "654321"}, {"wangwu", "111111"}};
        for (int u = 0; u < users.length; u++) {
            login(users[u][0], users[u][1]);
            VolunteerApplyActivity form = start(VolunteerApplyActivity.class, tapTile(main, "志愿者"));
            // u is also the sex, so lisi applies as a man and wangwu as a woman. Each ID is 17
            // digits plus u, 18 characters.
            apply(form, "申请人" + u, "52030219900101123" + u, "红花岗社区", "遵义市政府", u);
            waitFor(() -> form.isFinishing());
            assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
            // the backend now answers the login with a volunteer
            login(users[u][0], users[u][1]);
            assertTrue(SPUtils.isVolunteer());
        }

        // The action list is fetched for wangwu, the user logged in last, by appending the name to
        // page 1's URL.
        JSONArray actions = getJson(String.format(UrlUtils.GET_VOLUNTEER_ACTION, 1) + "wangwu").getJSONArray("contentList");
        VolunteerActionListActivity list = start(VolunteerActionListActivity.class, tapTile(main, "志愿者"));
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter() != null);
        // Two rows beyond the actions, which is why each action is clicked at position i+1.
        assertEquals(actions.size() + 2, rows.getCount());
        String[] keys = {"title", "time", "address", "inviteNumber", "enrollNumber", "desc"};
        int[] ids = {R.id.tv_title, R.id.tv_time, R.id.tv_adress, R.id.tv_people_bumber, R.id.tv_enroll_bumber, R.id.tv_desc};
        for (int i = 0; i < 2; i++) {
            rows.performItemClick(null, i + 1, i);
            ActionActivity action = start(ActionActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
            for (int k = 0; k < keys.length; k++) assertEquals(actions.getJSONObject(i).getString(keys[k]), text(action, ids[k]));
            // state 0 shows 未报名 and 1 shows 已报名; any other state would throw
            // ArrayIndexOutOfBoundsException.
            assertEquals(new String[] {"未报名", "已报名"}[actions.getJSONObject(i).getIntValue("state")], text(action, R.id.tv_state));
        }
    }

    @Test
    public void volunteerApplicationNeedsEveryFieldAndAnEighteenCharacterId() {
        login("lisi", "654321");
        VolunteerApplyActivity form = start(VolunteerApplyActivity.class);
        String id = "520302199001011234";
        // Sex is checked before the name, so the first case leaves only the radio buttons empty.
        // id.substring(1) has 17 characters, one short.
        Object[][] cases = {
                {"李四", id, "社区", "单位", -1, "请告诉我们您是先生还是女士"},
                {"", id, "社区", "单位", 0, "请输入真实姓名和身份证号"},
                {"李四", id.substring(1), "社区", "单位", 0, "请输入正确的身份证号"},
                {"李四", id, "", "单位", 0, "请输入您所在的社区"},
                {"李四", id, "社区", "", 0, "请输入您所属的单位"},
        };
        for (Object[] c : cases) {
            apply(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (Integer) c[4]);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(form.isFinishing());
        // Logging in again confirms that no rejected case created an application.
        login("lisi", "654321");
        assertFalse(SPUtils.isVolunteer());
    }

    /** A news tile's list is the backend's first page; two rows open their screens. */
    static EmptyActivity newsTile(MainActivity main, String tile, JSONObject channel, String screen) {
        EmptyActivity list = start(EmptyActivity.class, tapTile(main, tile));
        ListView rows = (ListView) page(list).findViewById(R.id.mListView);
        JSONObject want = getJson(channel.getString("itemurl") + "time_1.json");
        waitFor(() -> titles(rows).equals(values(want, "title")));
        for (int i = 0; i < 2; i++) {
            // Position i+1 skips the list's first row and matches backend item i.
            rows.performItemClick(null, i + 1, i);
            Intent open = nextStarted(list);
            // The vote value is compared with the url extra, and a missing extra counts as an
            // empty string. A poll passes its url while a rent row does not.
            assertEquals(screen + values(want, "contentid").get(i) + values(want, "vote").get(i), open.getComponent().getShortClassName()
                    + ((News) open.getSerializableExtra("content")).getContentid() + (open.hasExtra("url") ? open.getStringExtra("url") : ""));
        }
        return list;
    }

    @Test
    public void billsCertificatesRentMapAndPolls() throws Exception {
        MainActivity main = openServices();
        login("zhangsan", "123456");
        JSONObject config = getJson(UrlUtils.CHANNEL);

        // 缴费: the pay button answers, and needs both the number and the amount
        JiaoFeiActivity pay = start(JiaoFeiActivity.class, tapTile(main, "缴费"));
        for (String[] bill : new String[][] {{"", ""}, {"20240601", ""}, {"", "88.5"}, {"20240601", "88.5"}}) {
            type(pay, R.id.et_number, bill[0]);
            type(pay, R.id.et_money, bill[1]);
            // Resetting first means a null latest toast proves the click showed none; only the
            // case with both values filled must stay silent.
            ShadowToast.reset();
            click(pay, R.id.tv_topay);
            assertEquals(bill[1].isEmpty() || bill[0].isEmpty() ? "请输入单号和金额" : null, ShadowToast.getTextOfLatestToast());
        }

        assertEquals("办证", text(start(BanZhengActivity.class, tapTile(main, "办证")), R.id.tv_title_top));

        // 租房: the rent list, and its 申请廉租 button
        EmptyActivity rent = newsTile(main, "租房", config.getJSONArray("local").getJSONObject(0), ".activity.NewsDetailActivity");
        assertEquals("租房 申请廉租", text(rent, R.id.tv_title_top) + " " + text(rent, R.id.btn_title_right));
        click(rent, R.id.btn_title_right);
        // Starting LianZuActivity from that intent shows the button launches a screen the activity
        // can be built from.
        start(LianZuActivity.class, nextStarted(rent));

        // 民调: the poll list; a poll opens its voting page
        newsTile(main, "民调", config.getJSONObject("votes"), ".activity.VoteActivity");

        // 娱乐: with no map app the screen stays with its message; with one, it shows 娱乐 around the stored place
        MapActivity none = start(MapActivity.class, tapTile(main, "娱乐"));
        // With no app for geo links, the screen keeps its title, starts nothing and does not
        // finish.
        assertEquals("娱乐 false null", text(none, R.id.tv_title_top) + " " + none.isFinishing() + " " + nextStarted(none));
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registers an activity with a VIEW, DEFAULT and geo filter, so resolving the map intent
        // now finds a handler.
        pm.addIntentFilterForActivity(maps, geo);
        MapActivity map = start(MapActivity.class, tapTile(main, "娱乐"));
        Intent view = nextStarted(map);
        // The stored latitude and longitude form the geo point, with the tile's keyword as query;
        // Uri.decode undoes the encoding of 娱乐. The screen then finishes.
        assertEquals(Intent.ACTION_VIEW + " geo:" + SPUtils.getLatitude() + "," + SPUtils.getLongtitude() + "?q=娱乐 true",
                view.getAction() + " " + Uri.decode(view.getDataString()) + " " + map.isFinishing());
    }
}
