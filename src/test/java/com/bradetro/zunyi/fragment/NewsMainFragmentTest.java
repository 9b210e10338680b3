/*
 * Drives the main screen's news-type tabs against the test backend and compares each list with the
 * JSON page files that the backend serves. The first test walks the news tab: its picture
 * carousel, its first page, loading more and pull-to-refresh. It then checks the video, photo,
 * government and travel tabs, and that tapping a row starts the right detail screen with the right
 * item. The second test starts the app through the welcome screen with a travel channel whose top
 * file has fewer than five items, and checks that the list then has no carousel header. drag sends
 * real touch sequences, so the list's own gesture handling is what starts each load.
 */
package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.NewsTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.activity.NewsDetailActivity;
import com.bradetro.zunyi.activity.PictureActivity;
import com.bradetro.zunyi.activity.VideoDetailActivity;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class NewsMainFragmentTest extends NewsTestBase {

    @Test
    public void pagesListRefreshLoadMoreAndOpenByKind() {
        MainActivity main = startApp();
        // Titles come from the pager adapter, so index 3 is the fourth page.
        assertEquals("政务", ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getPageTitle(3));

        // news: the carousel of time_0 (five items), whose pictures open their items, above page 1
        ListView news = list(main, "新闻");
        List<News> top = items("app/appJson/10/101/time_0.json");
        // With a carousel the list has two headers; the second test shows one header without it,
        // so the carousel accounts for the difference and data rows start at adapter position 2.
        assertEquals(2, news.getHeaderViewsCount());
        assertEquals(top.get(0).getTitle(), text(main, R.id.tv_pic_text));
        ViewGroup carousel = (ViewGroup) main.findViewById(R.id.vp);
        // Only the pages the carousel currently holds as children are clicked, so the loop covers
        // at least two of the five items but not necessarily all.
        assertTrue(carousel.getChildCount() >= 2);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            carousel.getChildAt(i).performClick();
            // The started intent is read right after each click, so every click is paired with the
            // screen it opened.
            Intent open = nextStarted(main);
            assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
            // A membership check rather than an index match, because a child's index need not
            // equal its item's position in time_0.
            assertTrue(ids(top).contains(content(open).getContentid()));
            assertEquals(content(open).getLocalLink(), open.getStringExtra("url"));
        }
        List<News> page1 = items("app/appJson/10/101/time_1.json");
        assertEquals(ids(page1), ids(news));
        // Position 2 is the first data row after the two headers, so it binds page 1's first item;
        // passing null makes the adapter build a fresh row.
        TextView row = (TextView) news.getAdapter().getView(2, null, news).findViewById(R.id.news_item_title);
        assertEquals(page1.get(0).getTitle(), row.getText().toString());
        // Position 3 is one past the first data row, so it must open page 1's second item.
        assertOpens(main, news, 3, NewsDetailActivity.class, page1.get(1));

        // load more appends page 2; past the last page nothing is added
        List<String> both = ids(page1);
        both.addAll(ids(items("app/appJson/10/101/time_2.json")));
        // The first pass appends page 2. The second asks beyond the last page and must leave the
        // list unchanged, which is what raises the no-more-data toast waited for below.
        for (int i = 0; i < 2; i++) {
            // Selecting the second-to-last row brings the list's end into view, so the upward drag
            // from y 250 to y 50 pulls past the bottom.
            news.setSelection(news.getCount() - 2);
            drag(news, 250, 50);
            waitFor(() -> ids(news).equals(both));
        }
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(both, ids(news));

        // pull to refresh loads page 1 again
        news.setSelection(0);
        // A downward drag from the top is the refresh gesture; afterwards the list holds page 1
        // alone, so page 2 is dropped.
        drag(news, 10, 290);
        waitFor(() -> ids(news).equals(ids(page1)));

        // video, photo and government pages
        List<News> videos = items("app/appJson/56/80/time_1.json");
        ListView video = list(main, "视频");
        assertEquals(ids(videos), ids(video));
        assertOpens(main, video, 2, VideoDetailActivity.class, videos.get(1));
        List<News> photos = items("app/appJson/10/103/time_1.json");
        ListView photo = list(main, "美图");
        assertEquals(ids(photos), ids(photo));
        assertOpens(main, photo, 2, PictureActivity.class, photos.get(1));
        GridView govern = (GridView) main.findViewById(R.id.gridview);
        // The expected departments are the "useful" array of the backend's govern list, read
        // straight from the backend.
        List<Channel> departments = JSON.parseObject(backend("zhihuibaotou/login.do?method=getGovernList&username="))
                .getJSONArray("useful").toJavaList(Channel.class);
        // The grid holds one entry more than there are departments. Waiting on the exact count
        // also waits for the asynchronous load.
        waitFor(() -> govern.getAdapter().getCount() == departments.size() + 1);
        // Position 1 holds department 1, so the extra entry does not come before the departments.
        assertEquals(departments.get(1).getItemname(), ((Channel) govern.getAdapter().getItem(1)).getItemname());

        // the travel tab
        main.selectTraval(null);
        List<News> tours = items("app/appJson/10/104/time_1.json");
        ListView travel = list(main, "旅游");
        assertEquals(ids(tours), ids(travel));
        assertOpens(main, travel, 2, NewsDetailActivity.class, tours.get(1));
    }

    @Test
    public void noCarouselWithFewerThanFiveTopItems() {
        WelcomActivity welcome = start(WelcomActivity.class);
        waitFor(() -> welcome.isFinishing());
        Intent intent = nextStarted(welcome);
        Channel travel = (Channel) intent.getSerializableExtra("tourism");
        // The top file's path is the channel URL without UrlUtils.BASE plus time_0.json. Having
        // fewer than five items in it is the precondition for the missing carousel.
        assertTrue(items(travel.getItemurl().substring(UrlUtils.BASE.length()) + "time_0.json").size() < 5);
        // The welcome intent is reused with the travel channel in its "news" extra, so the first
        // tab, found by its title, loads the travel feed.
        ListView news = list(start(MainActivity.class, intent.putExtra("news", travel)), "旅游");
        assertEquals(1, news.getHeaderViewsCount());
        assertEquals(ids(items("app/appJson/10/104/time_1.json")), ids(news));
    }

    /**
     * row is an adapter position, headers included. The check is only that the class and the
     * content id of the started screen match.
     */
    private static void assertOpens(MainActivity main, ListView list, int row, Class<?> screen, News item) {
        Intent open = tap(main, list, row);
        assertEquals(screen.getName(), open.getComponent().getClassName());
        assertEquals(item.getContentid(), content(open).getContentid());
    }

    /** A slow finger drag on the list, with the frames before and after it. */
    private static void drag(ListView list, int fromY, int toY) {
        // Idling the main looper for a second first lets pending layout and loads finish, so the
        // gesture starts from a settled list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 100 ms apart, each one tenth of the way in integer steps. For example, 250
            // to 50 gives 230, 210 and so on down to 50.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts a full second after the last move, at the target position.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
