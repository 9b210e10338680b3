package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.activity.NoTitleActivity;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.TopItem;
import com.bradetro.zunyi.chat.ui.AddContactActivity;
import com.bradetro.zunyi.chat.ui.ChatActivity;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.CustomListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests the around tab (TopNewsFragment), which lists users' location reports. around stores a
 * location and opens the tab. rows and row read the list through its adapter, while reports and
 * report ask the backend directly with the same coordinates to get the expected data. aroundTab,
 * logged in, covers the community header and marquee, paging, likes, pictures, a user's own
 * reports, and the hand-off to the friend and chat screens. rowRules, logged out, covers the
 * distance format, the logged-out refusals, one's own report and a failed like. The last test
 * tears down MainActivity while the tab's community load is pending and checks that the process
 * survives.
 */
public class TopNewsFragmentTest extends AppTestBase {

    /** MainActivity as WelcomActivity starts it, on the around tab, at a stored location. */
    public static MainActivity around() {
        // The same coordinates are hard-coded in reports and in the community lookup, so the
        // expected data matches what the fragment requests for this stored location.
        SPUtils.getSP().edit().putString("latitude", "27.7").putString("longtitude", "106.92")
                .putString("location", "凤凰路3号").apply();
        MainActivity main = startApp();
        main.selectAround(null);
        // Returns only once at least one report row has arrived.
        waitFor(() -> rows(main).size() > 0);
        return main;
    }

    static View tab(android.support.v4.app.FragmentActivity activity) {
        // Takes the first TopNewsFragment among the activity's fragments; get() throws if the
        // activity has none.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopNewsFragment).findFirst().get().getView();
    }

    public static ListView list(android.support.v4.app.FragmentActivity activity) {
        return (ListView) tab(activity).findViewById(R.id.mListView);
    }

    /** The reports the list shows, in order. */
    public static List<TopItem> rows(android.support.v4.app.FragmentActivity activity) {
        // The adapter may still be null before the first load, hence the null check in the loop.
        // The instanceof test skips header items, which are not reports.
        ListAdapter a = list(activity).getAdapter();
        List<TopItem> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TopItem) out.add((TopItem) a.getItem(i));
        }
        return out;
    }

    /** The list's row for the report with this id, bound as the list binds it. */
    public static View row(android.support.v4.app.FragmentActivity activity, String id) {
        // Unwrapping the header adapter makes i index reports only. getView with a null
        // convertView binds a new row the same way the list does, and taps act on that row.
        ListAdapter a = ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((TopItem) a.getItem(i)).getId().equals(id)) return a.getView(i, null, list(activity));
        }
        throw new AssertionError("no row for " + id);
    }

    /** The backend's findReport answer around the stored location. */
    public static JSONArray reports(String username, int page) {
        // page counts from 1. An empty username asks for everyone's reports, and a name asks for
        // that user's reports.
        String url = String.format(UrlUtils.TOP, "106.92", "27.7", page, username);
        return getJson(url).getJSONArray("k");
    }

    static JSONObject report(String id) {
        // Searches pages 1 and 2 only and returns null when the id is on neither. It asks the
        // backend on every call, so it sees praise counts changed by earlier taps.
        for (int p = 1; p <= 2; p++) {
            for (Object o : reports("", p)) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // settle after the click lets the work the click started finish before the caller asserts.
        settle();
    }

    @Test
    public void aroundTab() {
        login("zhangsan", "123456");
        MainActivity main = around();

        // the community of the stored location: title, marquee and header with its first news
        String community = FileUtils.readhttpFile(String.format(UrlUtils.COMMUNITY_AROUND, "106.92", "27.7"));
        TextView marquee = (TextView) tab(main).findViewById(R.id.marquee);
        waitFor(() -> marquee.getVisibility() == View.VISIBLE);
        List<Channel> channels = (List<Channel>) main.getIntent().getSerializableExtra("community");
        Channel channel = channels.stream().filter(c -> c.getItemname().equals(community)).findFirst().get();
        JSONObject news = getJson(channel.getItemurl() + "time_1.json")
                .getJSONArray("contentList").getJSONObject(0);
        assertEquals(community, text(main, R.id.tv_title_top));
        // The marquee joins the community, " : ", then the first news title, a comma and its desc;
        // for example, community C with title T and desc D gives "C : T,D".
        assertEquals(community + " : " + news.getString("title") + "," + news.getString("desc"), marquee.getText().toString());
        ListView lv = list(main);
        // Adapter position 1 is the community header, whose click opens that community's news in
        // EmptyActivity.
        View header = lv.getAdapter().getView(1, null, lv);
        header.performClick();
        Intent communityNews = nextStarted(main);
        assertEquals(EmptyActivity.class.getName(), communityNews.getComponent().getClassName());
        assertEquals(channel.getCid(), ((Channel) communityNews.getSerializableExtra("content")).getCid());

        // the first page, then the next by scrolling to the end; a further load adds nothing
        JSONArray all = reports("", 1);
        all.addAll(reports("", 2));
        // Pass one loads page 2. Pass two asks for more, and the assertions after the loop check
        // that nothing was added.
        for (int n = 0; n < 2; n++) {
            lv.setSelection(lv.getCount() - 2);
            settle();
            ((CustomListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> rows(main).size() == all.size());
        }
        settle();
        assertEquals(all.size(), rows(main).size());
        for (int i = 0; i < all.size(); i++) assertEquals(all.getJSONObject(i).getString("id"), rows(main).get(i).getId());

        // like: a first like counts, a second is refused
        String id = all.getJSONObject(3).getString("id");
        // The expected count is read before the like, from the backend answer fetched above.
        int before = all.getJSONObject(3).getIntValue("praisecount");
        View row = row(main, id);
        tap(row, R.id.tv_zan);
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, report(id).getIntValue("praisecount"));
        // The same row view updates its label in place; for example, a praise count of 4 becomes
        // "赞(5)".
        assertEquals("赞(" + (before + 1) + ")", ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
        tap(row, R.id.tv_zan);
        waitFor(() -> "已经点赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second like leaves the backend count at before + 1.
        assertEquals(before + 1, report(id).getIntValue("praisecount"));

        // a report's pictures
        JSONObject third = all.getJSONObject(2);
        // The third report sits after the headers, at position headers + 2; its data index 2 is
        // also passed as the id.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 2);
        // The intent the item click started is used to start the picture screen for real; it has
        // one pager page per entry of the report's manypic.
        NoTitleActivity pictures = start(NoTitleActivity.class, nextStarted(main));
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.vp);
        assertEquals(third.getJSONArray("manypic").size(), pager.getAdapter().getCount());
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        // a user's reports
        String user = all.getJSONObject(0).getString("username");
        // The first report's row is used for the profile, friend and chat taps that follow.
        row = row(main, all.getJSONObject(0).getString("id"));
        tap(row, R.id.tv_username);
        EmptyActivity theirs = start(EmptyActivity.class, nextStarted(main));
        assertEquals(user + "的周边", text(theirs, R.id.tv_title_top));
        waitFor(() -> rows(theirs).size() > 0);
        // Only page 1 of the user's reports is compared with the user's list.
        JSONArray own = reports(user, 1);
        assertEquals(own.size(), rows(theirs).size());
        for (int i = 0; i < own.size(); i++) assertEquals(own.getJSONObject(i).getString("id"), rows(theirs).get(i).getId());

        // add friend and chat hand on to the chat screens
        tap(row, R.id.tv_add_friend);
        AddContactActivity add = start(AddContactActivity.class, nextStarted(main));
        assertEquals(user, text(add, R.id.edit_note));
        tap(row, R.id.tv_chat);
        ChatActivity chat = start(ChatActivity.class, nextStarted(main));
        assertEquals(user, text(chat, R.id.tv_title_top));
    }

    @Test
    public void rowRules() {
        // No login in this test, so every rule below is checked as a logged-out user until the
        // stored username is set.
        MainActivity main = around();
        JSONArray page = reports("", 1);
        // distances of 1000 m and more show in km
        for (Object o : page) {
            JSONObject r = (JSONObject) o;
            int d = r.getIntValue("distance");
            // Values of 1000 and up are divided as doubles, so 1500 shows "1.5 km", 2000 shows
            // "2.0 km" and 999 shows "999 m".
            String shown = d >= 1000 ? d / 1000.0 + " km" : d + " m";
            assertEquals(r.getString("location") + "\n距离我 " + shown,
                    ((TextView) row(main, r.getString("id")).findViewById(R.id.tv_address)).getText().toString());
        }

        // logged out: no profile, no like, no chat
        JSONObject other = page.getJSONObject(0);
        View row = row(main, other.getString("id"));
        tap(row, R.id.tv_username);
        assertEquals("登录之后才能查看", ShadowToast.getTextOfLatestToast());
        // The logged-out profile tap starts nothing; it only shows the toast.
        assertNull(nextStarted(main));
        tap(row, R.id.tv_zan);
        // A logged-out like changes nothing on the backend and starts the login screen instead.
        assertEquals(other.getIntValue("praisecount"), report(other.getString("id")).getIntValue("praisecount"));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(row, R.id.tv_chat);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Each logged-out tap started one login screen, and no further screen is queued.
        assertNull(nextStarted(main));

        // one's own report: 我的周边, and no chat with oneself
        SPUtils.getSP().edit().putString("username", other.getString("username")).apply();
        tap(row, R.id.tv_username);
        assertEquals("我的周边", nextStarted(main).getStringExtra("title"));
        tap(row, R.id.tv_chat);
        assertEquals("不能跟自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        // a like the server answers with an error page fails with a toast
        BackendServer.setErrorPage(true);
        tap(row, R.id.tv_zan);
        waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWhileTheCommunityLoadsCrashesNothing() {
        ActivityController<MainActivity> main = startMain();
        // Selecting the tab, one idle pass of the main looper and the full teardown all run while
        // the BackendServer class monitor is held. The settle rounds afterwards let pending
        // responses reach the destroyed activity.
        synchronized (BackendServer.class) {
            main.get().selectAround(null);
            shadowOf(Looper.getMainLooper()).idle();
            main.pause().stop().destroy();
        }
        for (int i = 0; i < 5; i++) settle();
        // A crash during those rounds would show up as the process having been killed.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
