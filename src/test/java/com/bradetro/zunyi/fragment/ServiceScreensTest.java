package com.bradetro.zunyi.fragment;

import static com.bradetro.zunyi.activity.BianMingActivitysTest.titles;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.openServices;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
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

/** 缴费, 办证, 租房, 娱乐 and 民调, from their tiles. */
public class ServiceScreensTest extends AppTestBase {

    /** Opens a news-list tile: its list is the backend's first page, two rows open their pages. */
    static EmptyActivity newsTile(MainActivity main, String tile, String itemurl, String screen) {
        EmptyActivity list = start(EmptyActivity.class, tapTile(main, tile));
        ListView rows = (ListView) list.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.mListView);
        JSONArray page = backend(itemurl + "time_1.json").getJSONArray("contentList");
        waitFor(() -> titles(rows).size() == page.size());
        for (int i = 0; i < 2; i++) {
            JSONObject want = page.getJSONObject(i);
            assertEquals(want.getString("title"), titles(rows).get(i));
            rows.performItemClick(null, i + 1, i);
            Intent open = nextStarted(list);
            assertEquals(screen, open.getComponent().getShortClassName());
            assertEquals(want.getString("contentid"), ((News) open.getSerializableExtra("content")).getContentid());
            if (screen.endsWith("VoteActivity")) assertEquals(want.getString("vote"), open.getStringExtra("url"));
        }
        return list;
    }

    @Test
    public void billsCertificatesRentMapAndPolls() throws Exception {
        MainActivity main = openServices();
        login("zhangsan", "123456");
        JSONObject config = backend(UrlUtils.CHANNEL);

        // 缴费: the pay button answers, and needs both the number and the amount
        JiaoFeiActivity pay = start(JiaoFeiActivity.class, tapTile(main, "缴费"));
        String[][] bills = {{"", ""}, {"20240601", ""}, {"", "88.5"}};
        for (String[] bill : bills) {
            type(pay, R.id.et_number, bill[0]);
            type(pay, R.id.et_money, bill[1]);
            ShadowToast.reset();
            click(pay, R.id.tv_topay);
            settle();
            assertEquals("请输入单号和金额", ShadowToast.getTextOfLatestToast());
        }
        type(pay, R.id.et_number, "20240601");
        type(pay, R.id.et_money, "88.5");
        ShadowToast.reset();
        click(pay, R.id.tv_topay);
        settle();
        assertEquals(0, ShadowToast.shownToastCount());

        // 办证
        BanZhengActivity certificates = start(BanZhengActivity.class, tapTile(main, "办证"));
        assertEquals("办证", text(certificates, R.id.tv_title_top));

        // 租房: the rent list, and its 申请廉租 button
        EmptyActivity rent = newsTile(main, "租房", config.getJSONArray("local").getJSONObject(0).getString("itemurl"), ".activity.NewsDetailActivity");
        assertEquals("租房", text(rent, R.id.tv_title_top));
        assertEquals("申请廉租", text(rent, R.id.btn_title_right));
        click(rent, R.id.btn_title_right);
        start(LianZuActivity.class, nextStarted(rent));

        // 民调: the poll list; a poll opens its voting page
        newsTile(main, "民调", config.getJSONObject("votes").getString("itemurl"), ".activity.VoteActivity");

        // 娱乐: with no map app the screen stays with its message; with one, it shows 娱乐 around the stored place
        MapActivity none = start(MapActivity.class, tapTile(main, "娱乐"));
        assertFalse(none.isFinishing());
        assertEquals("娱乐", text(none, R.id.tv_title_top));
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
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:" + SPUtils.getLatitude() + "," + SPUtils.getLongtitude() + "?q=娱乐", Uri.decode(view.getDataString()));
        assertTrue(map.isFinishing());
    }
}
