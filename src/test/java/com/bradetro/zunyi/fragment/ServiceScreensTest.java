package com.bradetro.zunyi.fragment;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.tapTile;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.titles;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.BanZhengActivity;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.JiaoFeiActivity;
import com.bradetro.zunyi.activity.LianZuActivity;
import com.bradetro.zunyi.activity.MapActivity;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 缴费, 办证, 租房, 娱乐 and 民调, from their tiles. */
public class ServiceScreensTest extends AppTestBase {

    /** A news tile's list is the backend's first page; two rows open their screens. */
    static EmptyActivity newsTile(MainActivity main, String tile, JSONObject channel, String screen) {
        EmptyActivity list = start(EmptyActivity.class, tapTile(main, tile));
        ListView rows = (ListView) list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        JSONObject page = backend(channel.getString("itemurl") + "time_1.json");
        List<String> ids = values(page, "contentid");
        waitFor(() -> titles(rows).equals(values(page, "title")));
        for (int i = 0; i < 2; i++) {
            rows.performItemClick(null, i + 1, i);
            Intent open = nextStarted(list);
            assertEquals(screen + ids.get(i) + values(page, "vote").get(i), open.getComponent().getShortClassName()
                    + ((News) open.getSerializableExtra("content")).getContentid() + (open.hasExtra("url") ? open.getStringExtra("url") : ""));
        }
        return list;
    }

    @Test
    public void billsCertificatesRentMapAndPolls() throws Exception {
        MainActivity main = BianMingFragmentTest.openServices();
        login("zhangsan", "123456");
        JSONObject config = backend(UrlUtils.CHANNEL);

        // 缴费: the pay button answers, and needs both the number and the amount
        JiaoFeiActivity pay = start(JiaoFeiActivity.class, tapTile(main, "缴费"));
        for (String[] bill : new String[][] {{"", ""}, {"20240601", ""}, {"", "88.5"}, {"20240601", "88.5"}}) {
            type(pay, R.id.et_number, bill[0]);
            type(pay, R.id.et_money, bill[1]);
            ShadowToast.reset();
            click(pay, R.id.tv_topay);
            assertEquals(bill[1].isEmpty() || bill[0].isEmpty() ? "请输入单号和金额" : null, ShadowToast.getTextOfLatestToast());
        }

        assertEquals("办证", text(start(BanZhengActivity.class, tapTile(main, "办证")), R.id.tv_title_top));

        // 租房: the rent list, and its 申请廉租 button
        EmptyActivity rent = newsTile(main, "租房", config.getJSONArray("local").getJSONObject(0), ".activity.NewsDetailActivity");
        assertEquals("租房 申请廉租", text(rent, R.id.tv_title_top) + " " + text(rent, R.id.btn_title_right));
        click(rent, R.id.btn_title_right);
        start(LianZuActivity.class, nextStarted(rent));

        // 民调: the poll list; a poll opens its voting page
        newsTile(main, "民调", config.getJSONObject("votes"), ".activity.VoteActivity");

        // 娱乐: with no map app the screen stays with its message; with one, it shows 娱乐 around the stored place
        MapActivity none = start(MapActivity.class, tapTile(main, "娱乐"));
        assertEquals("娱乐", text(none, R.id.tv_title_top));
        assertFalse(none.isFinishing());
        assertNull(nextStarted(none));
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);
        MapActivity map = start(MapActivity.class, tapTile(main, "娱乐"));
        Intent view = nextStarted(map);
        assertEquals(Intent.ACTION_VIEW + " geo:" + SPUtils.getLatitude() + "," + SPUtils.getLongtitude() + "?q=娱乐 true",
                view.getAction() + " " + Uri.decode(view.getDataString()) + " " + map.isFinishing());
    }
}
