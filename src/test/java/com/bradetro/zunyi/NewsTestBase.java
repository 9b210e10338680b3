package com.bradetro.zunyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Comment;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.fragment.base.BaseListFragment;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Steps of the news tests. */
public abstract class NewsTestBase extends AppTestBase {

    /** The list of the channel's page among the host's fragments (nested too), once it has items. */
    public static ListView list(FragmentActivity host, String channel) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            BaseListFragment<?> page = find(host.getSupportFragmentManager().getFragments(), channel);
            list[0] = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.mListView);
            return list[0] != null && ids(list[0]).size() > 0;
        });
        return list[0];
    }

    private static BaseListFragment<?> find(List<Fragment> fragments, String channel) {
        for (Fragment f : fragments) {
            if (f instanceof BaseListFragment && channel.equals(((BaseListFragment<?>) f).protocol.getKey())) {
                return (BaseListFragment<?>) f;
            }
            BaseListFragment<?> inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), channel) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the list's row (headers counted) and returns the intent the tap started. */
    public static Intent tap(Activity host, ListView list, int row) {
        list.performItemClick(null, row, row);
        return nextStarted(host);
    }

    public static News content(Intent open) {
        return (News) open.getSerializableExtra("content");
    }

    public static int saveIcon(Activity detail) {
        return shadowOf(detail.findViewById(R.id.iv_save).getBackground()).getCreatedFromResId();
    }

    /** Waits until the screen's own worker threads (its check of the collect state among them) have ended and what they posted has run. */
    public static void loaded(Activity screen) {
        String prefix = screen.getClass().getName() + "$";
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(prefix)));
        settle();
    }

    public static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    public static String backend(String path) {
        return FileUtils.readhttpFile(UrlUtils.BASE + path);
    }

    public static List<News> items(String path) {
        return JSON.parseObject(backend(path)).getJSONArray("contentList").toJavaList(News.class);
    }

    public static List<String> ids(List<News> items) {
        List<String> ids = new ArrayList<>();
        for (News n : items) ids.add(n.getContentid());
        return ids;
    }

    public static List<String> ids(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? new ArrayList<>() : ids(((CommonAdapter<News>) adapter).getList());
    }

    /** "user: text" of each comment, as the backend keeps them on the item or as a list shows them. */
    public static List<String> comments(News item) {
        return comments(JSON.parseObject(backend("zhihuibaotou/login.do?method=findCommentList&linkId="
                + item.getContentid() + "&channelid=" + item.getChannelid())).getJSONArray("k").toJavaList(Comment.class));
    }

    /**
     * The screen lists the backend's comments on the item; zhangsan's new one then tops both, after
     * a try that the backend answers with an error page.
     */
    public static void comment(Activity screen, News item, String text) {
        ListView comments = (ListView) screen.findViewById(R.id.listview);
        List<String> kept = comments(item);
        assertTrue(kept.size() >= 2);
        waitFor(() -> comments(comments).equals(kept));
        type(screen, R.id.et_write, text);
        BackendServer.setErrorPage(true); // a post the backend fails says so, and the next one goes
        press(screen, "发表");
        waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.setErrorPage(false);
        press(screen, "发表");
        waitFor(() -> comments(comments).size() == kept.size() + 1);
        assertEquals("zhangsan: " + text, comments(comments).get(0));
        assertEquals(comments(item), comments(comments));
    }

    public static List<String> comments(ListView list) {
        return list.getAdapter() == null ? new ArrayList<>() : comments(((CommonAdapter<Comment>) list.getAdapter()).getList());
    }

    private static List<String> comments(List<Comment> list) {
        List<String> out = new ArrayList<>();
        for (Comment c : list) out.add(c.getUsername() + ": " + c.getComment());
        return out;
    }
}
