package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.activity.BianMingActivitysTest.titles;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.fragment.MedicineFragment;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.WebFragment;
import com.bradetro.zunyi.utils.FileUtils;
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

    static List<String> names(JSONObject answer) {
        List<String> out = new ArrayList<>();
        for (Object o : answer.getJSONArray("contentList")) out.add(((JSONObject) o).getString("name"));
        return out;
    }

    /** The fragment shown on the pager's current page. */
    static Fragment page(HelthActivity helth) {
        ViewPager pager = (ViewPager) helth.findViewById(R.id.viewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void fiveTabs() {
        MainActivity main = BianMingFragmentTest.openServices();
        login("zhangsan", "123456");
        HelthActivity helth = start(HelthActivity.class, BianMingFragmentTest.tapTile(main, "健康"));

        // two web pages: registration, then the backend's health page
        assertEquals(WebFragment.class, page(helth).getClass());
        click(helth, R.id.tv_service);
        WebView web = (WebView) page(helth).getView().findViewById(R.id.webview);
        assertEquals(UrlUtils.URL_HELTH, shadowOf(web).getLastLoadedUrl());
        assertFalse(FileUtils.readhttpFile(UrlUtils.URL_HELTH).isEmpty());

        // medicines: the first channel's goods, another channel's on a tap, a good opens its page
        click(helth, R.id.tv_yaopin);
        MedicineFragment medicine = (MedicineFragment) page(helth);
        ListView channels = (ListView) medicine.getView().findViewById(R.id.lv_channel);
        AdapterView<?> grid = (AdapterView<?>) medicine.getView().findViewById(R.id.gv_medicine);
        JSONArray config = backend(UrlUtils.CHANNEL).getJSONArray("medicine");
        for (int c = 0; c < config.size(); c++) {
            if (c > 0) channels.performItemClick(null, c, c);
            List<String> want = names(backend(config.getJSONObject(c).getString("itemurl") + "time_1.json"));
            waitFor(() -> goods(grid).equals(want));
            grid.performItemClick(null, 1, 1);
            Intent detail = shadowOf(helth).getNextStartedActivityForResult().intent;
            assertEquals(want.get(1), ((Goods) detail.getSerializableExtra("content")).getName());
        }

        // two news lists: health news and lectures
        int tab = 0;
        for (String url : new String[] {UrlUtils.HELTH_ZIXUN, UrlUtils.HELTH_ACTION}) {
            click(helth, tab++ == 0 ? R.id.tv_zixun : R.id.tv_action);
            ListView rows = (ListView) ((NewsListFragment) page(helth)).getView().findViewById(R.id.mListView);
            List<String> want = BianMingActivitysTest.titles(backend(String.format(url, 1)));
            waitFor(() -> titles(rows).equals(want));
        }
    }
}
