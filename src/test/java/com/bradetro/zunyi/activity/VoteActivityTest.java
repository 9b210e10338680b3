/*
 * Tests how VoteActivity's page handles a vote. Tapping a 民调 tile opens a screen whose 投票 list
 * must match time_1.json; a row then opens the vote page. When the page navigates to its vote URL
 * plus "?vote", the WebViewClient takes over that navigation. With a user, the page loads a
 * PostVote javascript call carrying the username and contentid. Without one, the page stays on the
 * vote URL and LoginActivity is started for a result with request code 2.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.NewsTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.News;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class VoteActivityTest extends NewsTestBase {

    @Test
    public void aNavigationPostsTheVoteOfTheUserOnTheItem() {
        login("zhangsan", "123456");
        MainActivity main = startApp();
        main.selectBm(null);
        settle();
        GridView tiles = (GridView) main.getSupportFragmentManager().findFragmentByTag("BianMingFragment")
                .getView().findViewById(R.id.gridview);
        int polls = 0;
        while (!"民调".equals(((BianMinItem) tiles.getAdapter().getItem(polls)).getName())) polls++;
        tiles.performItemClick(null, polls, polls);
        EmptyActivity screen = start(EmptyActivity.class, nextStarted(main));
        ListView list = list(screen, "投票");
        List<News> items = items("app/appJson/44/76/time_1.json");
        assertEquals(ids(items), ids(list));
        // Row r shows item r - 1, so one extra row comes before the items in this list.
        for (int row = 1; row <= 2; row++) {
            Intent open = tap(screen, list, row);
            News item = content(open);
            assertEquals(items.get(row - 1).getContentid(), item.getContentid());
            WebView page = (WebView) start(VoteActivity.class, open).findViewById(R.id.webview);
            assertEquals(item.getVote(), shadowOf(page).getLastLoadedUrl());
            // Returning true means the client handles the navigation itself, and its next load is
            // the javascript call checked below.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, item.getVote() + "?vote"));
            // For example, an item with contentid 12 must load
            // javascript:PostVote("zhangsan","12").
            assertEquals("javascript:PostVote(\"zhangsan\",\"" + item.getContentid() + "\")", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void withoutAUserANavigationOpensLogin() {
        News item = items("app/appJson/44/76/time_1.json").get(0);
        VoteActivity vote = start(VoteActivity.class, new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra("url", item.getVote()).putExtra("content", item));
        WebView page = (WebView) vote.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, item.getVote() + "?vote"));
        // With no user, the navigation is still taken over, but no javascript runs and the page
        // stays on the vote URL.
        assertEquals(item.getVote(), shadowOf(page).getLastLoadedUrl());
        ShadowActivity.IntentForResult login = shadowOf(vote).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
    }
}
