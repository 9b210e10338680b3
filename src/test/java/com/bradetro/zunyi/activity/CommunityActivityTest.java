package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.fragment.MenuFragmentTest;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivityTest extends AppTestBase {

    /** Taps the community's row and waits until the screen has saved it and closed. */
    static void choose(CommunityActivity screen, String community) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Channel) list.getItemAtPosition(i)).getItemname().equals(community)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        waitFor(screen::isFinishing);
    }

    /** The list's titles once they are the backend's for the community's channel. */
    static void showsNewsOf(EmptyActivity screen, List<Channel> communities, String community) {
        String url = null;
        for (Channel c : communities) {
            if (c.getItemname().equals(community)) url = c.getItemurl() + "time_1.json";
        }
        List<String> expected = new ArrayList<>();
        for (News n : JSON.parseObject(FileUtils.readhttpFile(url)).getJSONArray("contentList").toJavaList(News.class)) {
            expected.add(n.getTitle());
        }
        waitFor(() -> {
            HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.mListView)).getAdapter();
            List<String> shown = new ArrayList<>();
            for (Object n : rows == null ? new ArrayList<>() : ((CommonAdapter<?>) rows.getWrappedAdapter()).getList()) {
                shown.add(((News) n).getTitle());
            }
            return shown.equals(expected);
        });
        assertEquals(community, text(screen, R.id.tv_title_top));
    }

    @Test
    public void aChosenCommunityIsSavedTaggedReturnedAndTheMenuOpensItsNews() {
        PushManager.delTags(RuntimeEnvironment.getApplication(), PushManager.getTags());
        login("lisi", "654321");
        MainActivity main = MenuFragmentTest.startMain();
        List<Channel> communities = (List<Channel>) main.getIntent().getSerializableExtra("community");
        tap(main, 3);
        assertEquals("您未设置您所在社区，请设置社区", ShadowToast.getTextOfLatestToast());
        choose(start(CommunityActivity.class, nextStarted(main)), "汇川社区");
        assertEquals("汇川社区", SPUtils.getCommunity());
        assertEquals("汇川社区", BackendServer.user("lisi", "community"));
        assertTrue(PushManager.getTags().contains("汇川社区"));

        tap(main, 3);
        EmptyActivity news = start(EmptyActivity.class, nextStarted(main));
        showsNewsOf(news, communities, "汇川社区");
        click(news, R.id.btn_title_right); // 重选社区
        ShadowActivity.IntentForResult asked = shadowOf(news).getNextStartedActivityForResult();
        CommunityActivity screen = start(CommunityActivity.class, asked.intent);
        choose(screen, "新蒲社区");
        shadowOf(news).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        showsNewsOf(news, communities, "新蒲社区");
        assertEquals("新蒲社区", SPUtils.getCommunity());
        assertEquals("新蒲社区", BackendServer.user("lisi", "community"));
        assertTrue(PushManager.getTags().contains("新蒲社区"));
    }
}
