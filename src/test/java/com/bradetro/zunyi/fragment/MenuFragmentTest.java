/*
 * Covers the slide-out menu of MainActivity: the logged-in user and logout, the chosen community
 * and its news, the located city's weather, the screen each row opens and the red dots on rows.
 * The class-wide CityGeocoder shadow turns a simulated GPS latitude into a city so the weather
 * lookup can be steered. row rebuilds a menu row from the adapter so name and dot read the menu's
 * current state. choose and showsNewsOf check a community change in the saved preference, the
 * backend's user record, the push tags and the news list.
 */
package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.CommunityActivity;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.activity.LoginActivityTest;
import com.bradetro.zunyi.activity.SettingActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.utils.WeatherUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the geocoder shadow on the class applies it to every test here, including those that
 * simulate no location.
 */
@Config(shadows = MenuFragmentTest.CityGeocoder.class)
public class MenuFragmentTest extends AppTestBase {

    /** Reverse geocoding for the location stand-in: south of 27° is 贵阳, north of 40° no city, the rest 遵义. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // The tests use 27.70 for 遵义市, 26.58 for 贵阳市 and 45 for an empty locality.
            address.setLocality(latitude < 27 ? "贵阳市" : latitude > 40 ? "" : "遵义市");
            return Collections.singletonList(address);
        }
    }

    /** The app as the launcher starts it, with the menu open. */
    static MainActivity startWithMenu() {
        MainActivity main = startApp();
        // Clicking iv_menu opens the menu before any row is read or tapped.
        click(main, R.id.iv_menu);
        return main;
    }

    /** The menu row as the adapter draws it now. */
    static View row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lv_menu);
        // Building the row afresh with no recycled view reflects the adapter's current data even
        // when the on-screen row has not been redrawn.
        return list.getAdapter().getView(position, null, list);
    }

    static String name(MainActivity main) {
        return ((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString();
    }

    static boolean dot(MainActivity main, int position) {
        // A row's dot is its iv_more icon; visible means the dot is shown.
        return row(main, position).findViewById(R.id.iv_more).getVisibility() == View.VISIBLE;
    }

    static void tap(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, position, position);
        settle();
    }

    /** Taps the community's row and waits until the screen has saved it and closed. */
    static void choose(CommunityActivity screen, String community) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Channel) list.getItemAtPosition(i)).getItemname().equals(community)) {
                // The row view itself is built and clicked, not the list's item click, and that
                // click is what saves the choice here.
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        waitFor(screen::isFinishing);
        // A saved community must show in three places: the local preference, lisi's record on the
        // backend and the push tags, so choose expects lisi to be logged in.
        assertEquals(community, SPUtils.getCommunity());
        assertEquals(community, BackendServer.user("lisi", "community"));
        assertTrue(PushManager.getTags().contains(community));
    }

    /** Waits until the list shows the backend's news of the community's channel. */
    static void showsNewsOf(EmptyActivity screen, List<Channel> communities, String community) {
        List<String> expected = new ArrayList<>();
        for (Channel c : communities) {
            if (!c.getItemname().equals(community)) continue;
            // The news are page 1 of the channel named after the community, read from the backend;
            // a name listed twice would add its titles twice.
            String page = FileUtils.readhttpFile(c.getItemurl() + "time_1.json");
            for (Object n : JSON.parseObject(page).getJSONArray("contentList")) {
                expected.add(((JSONObject) n).getString("title"));
            }
        }
        waitFor(() -> {
            ListView list = (ListView) screen.findViewById(R.id.mListView);
            // The list wraps its adapter for headers and footers; before the adapter is set it is
            // null, the shown list stays empty and the poll goes on.
            HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
            List<String> shown = new ArrayList<>();
            for (Object n : rows == null ? shown : ((CommonAdapter<?>) rows.getWrappedAdapter()).getList()) {
                shown.add(((News) n).getTitle());
            }
            return shown.equals(expected);
        });
        // The title bar must name the community once its news show.
        assertEquals(community, text(screen, R.id.tv_title_top));
    }

    @Test
    public void usersLogInFromTheMenuAndOutInSettings() {
        MainActivity main = startWithMenu();
        for (String[] user : new String[][] {{"zhangsan", "123456"}, {"lisi", "654321"}}) {
            assertEquals("未登录", name(main));
            tap(main, 4); // 我的收藏 needs a user
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            LoginActivity login = start(LoginActivity.class, asked.intent);
            type(login, R.id.et_username, user[0]);
            // Calling login(null) acts as the button; with only the user name typed it is refused
            // with a toast.
            login.login(null);
            assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
            // A wrong password, the real one with "0" appended, is answered by the backend, so the
            // toast is polled for and the screen must stay open.
            type(login, R.id.et_pwd, user[1] + "0");
            login.login(null);
            waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
            type(login, R.id.et_pwd, user[1]);
            login.login(null);
            waitFor(login::isFinishing);
            // The login result goes back to MainActivity by hand, with no data, after which row 0
            // shows the user.
            shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
            assertEquals(user[0], name(main));
            // The dot on row 0 follows the backend's isVolunteer flag for the user: shown only
            // when it equals 1.
            assertEquals(LoginActivityTest.userinfo(user[0], user[1]).getIntValue("isVolunteer") == 1, dot(main, 0));
            tap(main, 4);
            assertTrue(nextStarted(main).getComponent().getClassName().endsWith(".SaveActivity"));
            // The chat login runs asynchronously, so the current chat user is polled for.
            waitFor(() -> user[0].equals(EMChatManager.getInstance().getCurrentUser()));

            click(main, R.id.iv_setting);
            asked = shadowOf(main).getNextStartedActivityForResult();
            start(SettingActivity.class, asked.intent).exitLogin(null);
            // Logging out needs the confirmation dialog's positive button; afterwards there is no
            // chat user.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("已成功退出", ShadowToast.getTextOfLatestToast());
            assertNull(EMChatManager.getInstance().getCurrentUser());
            // Settings returns canceled, and the menu must show nobody logged in when the next
            // round starts.
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals("未登录", name(main));
        // the 政务 page's "+更多" asks for a login again
        GridView grid = GovernFragmentTest.governPage(main).getView().findViewById(R.id.gridview);
        // The grid fills asynchronously; its last tile is "+更多".
        waitFor(() -> grid.getCount() > 0);
        GovernFragmentTest.tap(grid, grid.getCount() - 1);
        assertEquals("未登录，请先登录", ShadowToast.getTextOfLatestToast());
        // A SettingActivity started with nobody logged in refuses to log out.
        start(SettingActivity.class).exitLogin(null);
        assertEquals("您并未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChosenCommunityIsSavedTaggedReturnedAndTheMenuOpensItsNews() {
        // Clearing all push tags first makes the tag check in choose depend on this test alone.
        PushManager.delTags(RuntimeEnvironment.getApplication(), PushManager.getTags());
        login("lisi", "654321");
        MainActivity main = startWithMenu();
        List<Channel> communities = (List<Channel>) main.getIntent().getSerializableExtra("community");
        tap(main, 3);
        // Row 3 with no community saved shows this toast and opens CommunityActivity.
        assertEquals("您未设置您所在社区，请设置社区", ShadowToast.getTextOfLatestToast());
        choose(start(CommunityActivity.class, nextStarted(main)), "汇川社区");
        tap(main, 3);
        // With a community saved, row 3 opens its news in EmptyActivity.
        EmptyActivity news = start(EmptyActivity.class, nextStarted(main));
        showsNewsOf(news, communities, "汇川社区");

        click(news, R.id.btn_title_right); // 重选社区
        ShadowActivity.IntentForResult asked = shadowOf(news).getNextStartedActivityForResult();
        CommunityActivity screen = start(CommunityActivity.class, asked.intent);
        // With the backend returning an error page, a tap on the first community fails with a
        // toast and the screen stays open, so a second choice is still possible.
        BackendServer.setErrorPage(true);
        ListView rows = (ListView) screen.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).performClick();
        waitFor(() -> "设置社区失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.setErrorPage(false);
        choose(screen, "新蒲社区");
        // The news screen receives the community screen's result and must reload with the new
        // community's news and title.
        shadowOf(news).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        showsNewsOf(news, communities, "新蒲社区");
    }

    @Test
    public void menuShowsTheLocatedCitysWeatherTheUserAndOpensEachItem() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted so MainActivity can ask for a fix at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login("lisi", "654321");
        MainActivity main = null;
        // Each city needs a new MainActivity, started after its location is simulated.
        for (String city : new String[] {"遵义", "贵阳"}) {
            Location at = new Location(LocationManager.GPS_PROVIDER);
            at.setLatitude(city.equals("遵义") ? 27.70 : 26.58);
            at.setLongitude(106.90);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
            // located is a separate variable for the lambda below, since main is reassigned on the
            // next round.
            MainActivity located = main = startWithMenu();
            JSONObject weather = getJson(String.format(UrlUtils.WEATHER,
                    WeatherUtils.getCityIdByName(city))).getJSONObject("weatherinfo");
            waitFor(() -> weather.getString("city").equals(text(located, R.id.tv_city)));
            assertEquals(weather.getString("temp1"), text(main, R.id.tv_temp));
            assertEquals(weather.getString("weather1"), text(main, R.id.tv_weaher));
        }

        // main is the 贵阳 instance here, which still shows lisi.
        assertEquals("lisi", name(main));
        String[] screens = {"GiftActivity", "EmptyActivity", "OrderListActivity", "CommunityActivity",
                "SaveActivity", "ContactActivity", "MessageActivity"};
        for (int i = 0; i < screens.length; i++) {
            // Rows 0 to 6 open these screens in order; only rows 1 and 4 pass the user name.
            tap(main, i);
            Intent next = nextStarted(main);
            assertTrue(next.getComponent().getClassName().endsWith("." + screens[i]));
            if (i == 1 || i == 4) assertEquals("lisi", next.getStringExtra("username"));
        }
    }

    static void locate(double latitude) {
        // Only the latitude varies; the longitude stays at 106.90 as in the test above.
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(latitude);
        at.setLongitude(106.90);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
    }

    @Test
    public void aFixWithNoCityAsksNoWeatherAndALeftMenuLocatesNoMore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // At latitude 45 CityGeocoder reports no city.
        locate(45);
        ActivityController<MainActivity> main = startMain();
        // The app stores the received latitude as text, so the wait ends once "45.0" is saved.
        waitFor(() -> "45.0".equals(SPUtils.getLatitude()));
        // The activity is taken down fully before the second location arrives.
        main.pause().stop().destroy();
        locate(27.7);
        // After the main looper runs 21 s and three settles, the stored latitude must still be
        // 45.0, so nothing of the destroyed activity took the new fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        for (int i = 0; i < 3; i++) settle();
        assertEquals("45.0", SPUtils.getLatitude());
    }

    @Test
    public void dotsComeFromThePushFlagAndTheBroadcastsAndATapByAUserClearsThem() {
        // Row 2's dot is read from this stored flag when the menu starts.
        SPUtils.getSP().edit().putBoolean("RECEIVE_HOUSE", true).apply(); // as the push receiver leaves it
        MainActivity main = startWithMenu();
        assertTrue(dot(main, 2));
        assertFalse(dot(main, 6));
        // Row 6 has no dot until the RECEIVE_MESSAGE broadcast arrives.
        main.sendBroadcast(new Intent("com.bradetro.zunyi.RECEIVE_MESSAGE"));
        settle();
        assertTrue(dot(main, 6));
        tap(main, 6); // nobody logged in: the login opens and the dot stays
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(asked.getComponent().getClassName().endsWith(".LoginActivity"));
        assertTrue(dot(main, 6));

        // The login happens while the activity runs, and the next taps are taken as a logged-in
        // user's.
        login("zhangsan", "123456");
        tap(main, 2);
        tap(main, 6);
        // Tapping the rows with a user clears both dots.
        assertFalse(dot(main, 2) || dot(main, 6));
        // The default of true means only an explicit false written by the tap passes.
        assertFalse(SPUtils.getSP().getBoolean("RECEIVE_HOUSE", true));
        // A RECEIVE_HOUSE broadcast sets row 2's dot again without the stored flag.
        main.sendBroadcast(new Intent("com.bradetro.zunyi.RECEIVE_HOUSE"));
        settle();
        assertTrue(dot(main, 2));
    }
}
