package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.titles;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.List;

public class BianMingActivitysTest extends AppTestBase {

    @Test
    public void blocksChannelsListSearchAndPhonePage() throws Exception {
        JSONArray blocks = backend(UrlUtils.BIANMIN).getJSONArray("bianmin");
        BianMingActivitys more = start(BianMingActivitys.class);
        GridView grid = (GridView) more.findViewById(R.id.bianmin_gv);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(blocks.size(), grid.getCount());
        for (int b = 0; b < 2; b++) {
            grid.performItemClick(null, b, b);
            BianMinActivity block = start(BianMinActivity.class, nextStarted(more));
            assertEquals(blocks.getJSONObject(b).getString("itemname"), text(block, R.id.tv_title_top));
            GridView channels = (GridView) block.findViewById(R.id.bianmin_gv);
            JSONArray want = blocks.getJSONObject(b).getJSONArray("channelList");
            for (int c = 0; c < want.size(); c++) {
                JSONObject channel = want.getJSONObject(c);
                assertEquals(channel.getString("cid"), ((ChannelInfo) channels.getItemAtPosition(c)).getChannel_cid());
                channels.performItemClick(null, c, c);
                NewsListActivity list = start(NewsListActivity.class, nextStarted(block));
                assertEquals(channel.getString("itemname"), text(list, R.id.tv_title_top));
                View page = list.getSupportFragmentManager().getFragments().get(0).getView();
                if ("号码通".equals(channel.getString("itemname"))) {
                    WebView web = (WebView) page.findViewById(R.id.webview);
                    assertEquals(UrlUtils.URL_PHONE, shadowOf(web).getLastLoadedUrl());
                    continue;
                }
                ListView rows = (ListView) page.findViewById(R.id.mListView);
                List<String> all = values(backend(channel.getString("itemurl") + "time_1.json"), "title");
                waitFor(() -> titles(rows).equals(all));
                // searching a title lists the backend's searchData answer; an empty search, the channel again
                for (String word : new String[] {all.get(1), " "}) {
                    ((TextView) page.findViewById(R.id.et_info)).setText(word);
                    page.findViewById(R.id.search).performClick();
                    List<String> found = word.trim().isEmpty() ? all : values(backend(String.format(UrlUtils.SEARCH_DATA,
                            channel.getString("cid"), URLEncoder.encode(word, "utf-8"))), "title");
                    assertTrue(found.contains(all.get(1)) && (found == all || found.size() < all.size()));
                    waitFor(() -> titles(rows).equals(found));
                }
            }
        }
    }

    @Test
    public void posterCountsCollectShareAndLinks() {
        JSONArray posters = backend(UrlUtils.BIANMINLUNBO).getJSONArray("contentList");
        BianMingActivitys more = start(BianMingActivitys.class,
                BianMingFragmentTest.tapTile(BianMingFragmentTest.openServices(), "更多"));
        waitFor(() -> more.findViewById(R.id.bianmin_vp) != null);
        ViewPager pager = (ViewPager) more.findViewById(R.id.bianmin_vp);
        for (int p = 0; p < 2; p++) {
            JSONObject want = posters.getJSONObject(p);
            String id = want.getString("contentid");
            pager.setCurrentItem(p, false);
            settle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
            }
            Intent toPoster = nextStarted(more);
            assertEquals(id, ((BianMinNews) toPoster.getSerializableExtra("newsList")).getContentid());
            BianMinPosterActivity poster = start(BianMinPosterActivity.class, toPoster);
            TextView count = (TextView) poster.findViewById(R.id.bianmin_poster_count);
            TextView collect = (TextView) poster.findViewById(R.id.bianmin_poster_shoucang);
            waitFor(() -> count.length() > 0);
            // each opening is counted twice (READNEWS and the screen's own call, whose answer it shows)
            int after = backend(UrlUtils.BASE + "rizhao/login.do?method=recordClickInfo&linkid=" + id
                    + "&channelid=" + want.getString("channelid")).getIntValue("clickcount");
            int shown = Integer.parseInt(count.getText().toString());
            assertTrue(after - shown == 1 || after - shown == 2);

            if (p == 0) {
                collect.performClick();
                assertEquals(LoginActivity.class.getName(), nextStarted(poster).getComponent().getClassName());
                login("zhangsan", "123456");
            }
            String state = String.format(UrlUtils.ISSAVE, "zhangsan", id);
            for (String now : new String[] {"已收藏", "收藏"}) {
                collect.performClick();
                waitFor(() -> now.contentEquals(collect.getText()));
                assertEquals(String.valueOf(now.equals("已收藏")), FileUtils.readhttpFile(state));
            }

            String score = String.format(UrlUtils.GETSCORE, "zhangsan");
            long shares = backend(score).getLongValue("sharecount");
            poster.findViewById(R.id.bianmin_poster_share).performClick();
            Intent sheet = nextStarted(poster).getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT).endsWith(want.getString("shareLink")));
            waitFor(() -> backend(score).getLongValue("sharecount") == shares + 1);

            // a tel: link asks, then dials; another link opens WebActivity
            WebView web = (WebView) poster.findViewById(R.id.bianmin_poster_webview);
            assertEquals(want.getString("localLink"), shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:" + want.getString("telephone"));
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            Intent dial = nextStarted(poster);
            assertEquals(Intent.ACTION_DIAL + " tel:" + want.getString("telephone"), dial.getAction() + " " + dial.getDataString());
            String other = UrlUtils.BASE + "app/page/news3.html";
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
            Intent page = nextStarted(poster);
            assertEquals(".activity.WebActivity " + other + " " + want.getString("title"), page.getComponent().getShortClassName()
                    + " " + page.getStringExtra("url") + " " + page.getStringExtra("title"));
        }
    }
}
