package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.activity.CommunityActivity;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.GiftActivity;
import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.activity.MessageActivity;
import com.bradetro.zunyi.activity.OrderListActivity;
import com.bradetro.zunyi.activity.SaveActivity;
import com.bradetro.zunyi.chat.ui.ContactActivity;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.utils.WeatherUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = MenuFragmentTest.CityGeocoder.class)
public class MenuFragmentTest extends AppTestBase {

    /** Reverse geocoding for the location stand-in: south of 27° is 贵阳, the rest 遵义. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(latitude < 27 ? "贵阳市" : "遵义市");
            address.setThoroughfare("中华路");
            return Collections.singletonList(address);
        }
    }

    /** Runs the launcher, which starts MainActivity with the channel extras, as the app starts. */
    public static MainActivity startMain() {
        ActivityController<WelcomActivity> welcome = Robolectric.buildActivity(WelcomActivity.class).setup();
        waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        Intent intent = nextStarted(welcome.get());
        welcome.destroy(); // it finished itself
        MainActivity main = start(MainActivity.class, intent);
        click(main, R.id.iv_menu);
        return main;
    }

    static ListView menu(MainActivity main) {
        return (ListView) main.findViewById(R.id.lv_menu);
    }

    /** The menu row as the adapter draws it now. */
    public static View row(MainActivity main, int position) {
        ListView list = menu(main);
        return list.getAdapter().getView(position, null, list);
    }

    public static String name(MainActivity main) {
        return ((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString();
    }

    public static void tap(MainActivity main, int position) {
        menu(main).performItemClick(null, position, position);
        settle();
    }

    public static boolean dot(MainActivity main, int position) {
        return row(main, position).findViewById(R.id.iv_more).getVisibility() == View.VISIBLE;
    }

    @Test
    public void menuShowsTheLocatedCitysWeatherTheUserAndOpensEachItem() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        login("lisi", "654321");
        MainActivity main = null;
        for (String city : new String[] {"遵义", "贵阳"}) {
            Location at = new Location(LocationManager.GPS_PROVIDER);
            at.setLatitude(city.equals("遵义") ? 27.70 : 26.58);
            at.setLongitude(106.90);
            shadowOf(lm).simulateLocation(at);
            MainActivity located = main = startMain();
            JSONObject weather = JSON.parseObject(FileUtils.readhttpFile(String.format(UrlUtils.WEATHER,
                    WeatherUtils.getCityIdByName(city)))).getJSONObject("weatherinfo");
            waitFor(() -> weather.getString("city").equals(text(located, R.id.tv_city)));
            assertEquals(weather.getString("temp1"), text(main, R.id.tv_temp));
            assertEquals(weather.getString("weather1"), text(main, R.id.tv_weaher));
            assertEquals(city + "市", SPUtils.getSP().getString("city", ""));
        }

        assertEquals("lisi", name(main));
        Class<?>[] screens = {GiftActivity.class, EmptyActivity.class, OrderListActivity.class,
                CommunityActivity.class, SaveActivity.class, ContactActivity.class, MessageActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(main, i);
            Intent next = nextStarted(main);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 1 || i == 4) assertEquals("lisi", next.getStringExtra("username"));
        }
    }

    @Test
    public void dotsComeFromThePushFlagAndTheBroadcastsAndATapByAUserClearsThem() {
        SPUtils.getSP().edit().putBoolean("RECEIVE_HOUSE", true).apply(); // as the push receiver leaves it
        MainActivity main = startMain();
        assertTrue(dot(main, 2));
        assertFalse(dot(main, 6));
        main.sendBroadcast(new Intent("com.bradetro.zunyi.RECEIVE_MESSAGE"));
        settle();
        assertTrue(dot(main, 6));

        tap(main, 6); // nobody logged in: the login opens and the dot stays
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(dot(main, 6));

        login("zhangsan", "123456");
        tap(main, 2);
        tap(main, 6);
        assertFalse(dot(main, 2));
        assertFalse(dot(main, 6));
        assertFalse(SPUtils.getSP().getBoolean("RECEIVE_HOUSE", true));
        main.sendBroadcast(new Intent("com.bradetro.zunyi.RECEIVE_HOUSE"));
        settle();
        assertTrue(dot(main, 2));
    }
}
