package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BianMingActivitysTest extends AppTestBase {

    /** The titles a news list shows (its adapter adds divider rows between them). */
    public static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) return out;
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (Object item : ((CommonAdapter<?>) rows).getList()) out.add(((News) item).getTitle());
        return out;
    }

    public static List<String> titles(JSONObject answer) {
        List<String> out = new ArrayList<>();
        for (Object o : answer.getJSONArray("contentList")) out.add(((JSONObject) o).getString("title"));
        return out;
    }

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
            JSONObject want = blocks.getJSONObject(b);
            assertEquals(want.getString("itemname"), text(block, R.id.tv_title_top));
            GridView channels = (GridView) block.findViewById(R.id.bianmin_gv);
            for (int c = 0; c < want.getJSONArray("channelList").size(); c++) {
                JSONObject channel = want.getJSONArray("channelList").getJSONObject(c);
                assertEquals(channel.getString("cid"), ((ChannelInfo) channels.getItemAtPosition(c)).getChannel_cid());
                channels.performItemClick(null, c, c);
                Intent toList = nextStarted(block);
                assertEquals(channel.getString("itemname"), toList.getStringExtra("title"));
                NewsListActivity list = start(NewsListActivity.class, toList);
                View page = list.getSupportFragmentManager().getFragments().get(0).getView();
                if ("号码通".equals(channel.getString("itemname"))) {
                    WebView web = (WebView) page.findViewById(R.id.webview);
                    assertEquals(UrlUtils.URL_PHONE, shadowOf(web).getLastLoadedUrl());
                    continue;
                }
                ListView rows = (ListView) page.findViewById(R.id.mListView);
                List<String> firstPage = titles(backend(channel.getString("itemurl") + "time_1.json"));
                waitFor(() -> titles(rows).equals(firstPage));
                // search by the second title: the backend's searchData answer is listed
                String word = firstPage.get(1);
                ((TextView) page.findViewById(R.id.et_info)).setText(word);
                page.findViewById(R.id.search).performClick();
                List<String> found = titles(backend(String.format(UrlUtils.SEARCH_DATA, channel.getString("cid"),
                        URLEncoder.encode(word, "utf-8"))));
                assertTrue(found.contains(firstPage.get(1)) && found.size() < firstPage.size());
                waitFor(() -> titles(rows).equals(found));
                // an empty search goes back to the channel's list
                ((TextView) page.findViewById(R.id.et_info)).setText(" ");
                page.findViewById(R.id.search).performClick();
                waitFor(() -> titles(rows).equals(firstPage));
            }
        }
    }

    @Test
    public void posterCountsCollectShareAndLinks() {
        JSONArray posters = backend(UrlUtils.BIANMINLUNBO).getJSONArray("contentList");
        MainActivity main = BianMingFragmentTest.openServices();
        BianMingActivitys more = start(BianMingActivitys.class, BianMingFragmentTest.tapTile(main, "更多"));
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
            // the screen counts each opening twice (READNEWS and its own call) and shows its own answer
            int after = backend(UrlUtils.BASE + "rizhao/login.do?method=recordClickInfo&linkid=" + id
                    + "&channelid=" + want.getString("channelid")).getIntValue("clickcount");
            int shown = Integer.parseInt(count.getText().toString());
            assertTrue(after - shown == 1 || after - shown == 2);

            if (p == 0) {
                // collecting needs a user: a logged-out one is sent to log in
                collect.performClick();
                assertEquals(LoginActivity.class.getName(), nextStarted(poster).getComponent().getClassName());
                login("zhangsan", "123456");
            }
            // collect, then uncollect: the backend's collect state follows
            String state = String.format(UrlUtils.ISSAVE, "zhangsan", id);
            collect.performClick();
            waitFor(() -> "已收藏".contentEquals(collect.getText()));
            assertEquals("true", FileUtils.readhttpFile(state));
            collect.performClick();
            waitFor(() -> "收藏".contentEquals(collect.getText()));
            assertEquals("false", FileUtils.readhttpFile(state));

            // share: the share sheet gets the poster's link, and the backend counts a share
            long shares = backend(String.format(UrlUtils.GETSCORE, "zhangsan")).getLongValue("sharecount");
            poster.findViewById(R.id.bianmin_poster_share).performClick();
            Intent sheet = nextStarted(poster);
            assertTrue(((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                    .endsWith(want.getString("shareLink")));
            waitFor(() -> backend(String.format(UrlUtils.GETSCORE, "zhangsan")).getLongValue("sharecount") == shares + 1);

            // a tel: link asks, then dials; another link opens WebActivity
            WebView web = (WebView) poster.findViewById(R.id.bianmin_poster_webview);
            assertEquals(want.getString("localLink"), shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:" + want.getString("telephone"));
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            Intent dial = nextStarted(poster);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + want.getString("telephone"), dial.getDataString());
            String other = UrlUtils.BASE + "app/page/news3.html";
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
            Intent page = nextStarted(poster);
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(other, page.getStringExtra("url"));
            assertEquals(want.getString("title"), page.getStringExtra("title"));
            assertNull(nextStarted(poster));
        }
    }
}
