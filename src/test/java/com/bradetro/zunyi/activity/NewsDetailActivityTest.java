/*
 * Tests of the news detail screen, opened from items in the main activity's 新闻 list or built
 * straight from a feed. They cover loading the item's local page, posting comments, sharing and
 * the score it earns, and the empty ad slot. They also check collecting and uncollecting, both on
 * the screen and through the backend, and what posting a comment requires. Scores and comments are
 * read from the backend before and after each action, so the checks compare differences and not
 * absolute values.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.NewsTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class NewsDetailActivityTest extends NewsTestBase {

    @Test
    public void pageCommentsShareScoreAndAdSlot() {
        login("zhangsan", "123456");
        // The score is read before the visit, so the changes below can be checked as differences.
        JSONObject before = score("zhangsan");
        MainActivity main = startApp();
        Intent open = tap(main, list(main, "新闻"), 2);
        News item = content(open);
        NewsDetailActivity detail = start(NewsDetailActivity.class, open);
        assertEquals(item.getLocalLink(), shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

        // the comments the backend keeps, then one more
        comment(detail, item, "说得好 & 对");
        // After posting, the input box is emptied.
        assertEquals("", text(detail, R.id.et_write));

        // share: the share sheet gets the item's link, then the share score is posted
        click(detail, R.id.iv_share);
        Intent shared = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the item's share link with the tjm query appended.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(item.getShareLink() + "?tjm=ZHHC"));
        // The share score is posted asynchronously, so the test waits until sharecount has risen
        // by exactly one.
        waitFor(() -> score("zhangsan").getIntValue("sharecount") == before.getIntValue("sharecount") + 1);
        JSONObject after = score("zhangsan");
        assertEquals(before.getIntValue("readcount") + 1, after.getIntValue("readcount"));
        // The score must rise by 1 plus 2 in all, alongside one more read and one more share; for
        // example 10 becomes 13.
        assertEquals(before.getIntValue("score") + 1 + 2, after.getIntValue("score"));

        // the ad slot holds the ad banner, which no ad fills
        ViewGroup ad = (ViewGroup) detail.findViewById(R.id.ll_ad);
        assertEquals(1, ad.getChildCount());
        assertEquals(0, ((ViewGroup) ad.getChildAt(0)).getChildCount());
    }

    @Test
    public void collectThenUncollect() {
        login("zhangsan", "123456");
        MainActivity main = startApp();
        Intent open = tap(main, list(main, "新闻"), 3);
        News item = content(open);
        NewsDetailActivity detail = start(NewsDetailActivity.class, open);
        // The page is loaded before the save icon is tapped.
        loaded(detail);
        click(detail, R.id.iv_save);
        // The icon switches to shoucang once the collection is made.
        waitFor(() -> saveIcon(detail) == R.drawable.shoucang);
        List<News> saved = items("zhihuibaotou/login.do?method=getCollection&username=zhangsan");
        // The newly collected item must be first in the backend's collection list.
        assertEquals(item.getContentid(), saved.get(0).getContentid());
        click(detail, R.id.iv_save);
        // A second tap does not collect again; it shows this toast.
        assertEquals("不要重复收藏哟", ShadowToast.getTextOfLatestToast());

        // a new visit shows it collected; 我的收藏 removes it from the backend
        NewsDetailActivity again = start(NewsDetailActivity.class, open);
        waitFor(() -> saveIcon(again) == R.drawable.shoucang);
        SaveActivity save = start(SaveActivity.class, new Intent(main, SaveActivity.class).putExtra("username", "zhangsan"));
        ListView list = (ListView) save.findViewById(R.id.mListView);
        waitFor(() -> ids(list).equals(ids(saved)));
        // Long-pressing the first row and confirming the dialog removes the item; the test then
        // polls until the backend reports it as no longer collected.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "false".equals(backend("zhihuibaotou/login.do?method=collectStateWithArticle&username=zhangsan&linkid="
                + item.getContentid())));
    }

    @Test
    public void commentNeedsAUserAndText() {
        // No user is logged in yet; the second item of a feed is opened directly.
        News item = items("app/appJson/10/101/time_1.json").get(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("content", item);
        List<String> kept = comments(item);
        NewsDetailActivity detail = start(NewsDetailActivity.class, open);
        type(detail, R.id.et_write, "无名评论");
        press(detail, "发表");
        // Without a user, 发表 opens the login screen instead of posting.
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        login("zhangsan", "123456");
        type(detail, R.id.et_write, "   ");
        press(detail, "发表");
        // Text made only of spaces counts as empty.
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither attempt may have added a comment on the backend.
        assertEquals(kept, comments(item));
    }
}
