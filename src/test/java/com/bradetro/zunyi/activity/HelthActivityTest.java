package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.titles;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HelthActivityTest extends AppTestBase {

    static List<String> goods(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) out.add(((Goods) grid.getItemAtPosition(i)).getName());
        return out;
    }

    /** Taps a tab and returns the view of the page it shows. */
    static View tab(HelthActivity helth, int id) {
        click(helth, id);
        ViewPager pager = (ViewPager) helth.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void fiveTabs() {
        MainActivity main = BianMingFragmentTest.openServices();
        login("zhangsan", "123456");
        HelthActivity helth = start(HelthActivity.class, BianMingFragmentTest.tapTile(main, "健康"));
        // two web pages: the hospital's registration, then the backend's health page
        WebView web = (WebView) tab(helth, R.id.tv_yuyue).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("hosreg.php?orgid=1"));
        web = (WebView) tab(helth, R.id.tv_service).findViewById(R.id.webview);
        assertEquals(UrlUtils.URL_HELTH, shadowOf(web).getLastLoadedUrl());

        // medicines: each channel's goods; a good opens its page
        View medicine = tab(helth, R.id.tv_yaopin);
        ListView channels = (ListView) medicine.findViewById(R.id.lv_channel);
        AdapterView<?> grid = (AdapterView<?>) medicine.findViewById(R.id.gv_medicine);
        JSONArray config = backend(UrlUtils.CHANNEL).getJSONArray("medicine");
        for (int c = 0; c < config.size(); c++) {
            channels.performItemClick(null, c, c);
            List<String> want = values(backend(config.getJSONObject(c).getString("itemurl") + "time_1.json"), "name");
            waitFor(() -> goods(grid).equals(want));
            grid.performItemClick(null, 1, 1);
            Goods detail = (Goods) shadowOf(helth).getNextStartedActivityForResult().intent.getSerializableExtra("content");
            assertEquals(want.get(1), detail.getName());
        }

        // two news lists: health news and lectures
        for (int id : new int[] {R.id.tv_zixun, R.id.tv_action}) {
            ListView rows = (ListView) tab(helth, id).findViewById(R.id.mListView);
            List<String> want = values(backend(String.format(id == R.id.tv_zixun ? UrlUtils.HELTH_ZIXUN : UrlUtils.HELTH_ACTION, 1)), "title");
            waitFor(() -> titles(rows).equals(want));
        }
    }
}
