/*
 * Drives the 政务 page of the news tab and its two result screens end to end against the test
 * backend. governPage reaches the page by swiping the news ViewPager, and backendTiles reads the
 * expected tile names straight from the backend's govern list. tap, drag, names and parcelled act
 * for a finger and for the system's intent delivery. The first test edits and then reorders the
 * departments, checking the backend after each save and the grid after the result returns to
 * MainActivity. The second checks the locally saved list while offline and the retry button when
 * nothing is saved.
 */
package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.GovernEditActivity;
import com.bradetro.zunyi.activity.GovernSortActivity;
import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GovernFragmentTest extends AppTestBase {


    /** Swipes the news tab to its 政务 page (page 3) and returns that page. */
    public static GovernFragment governPage(MainActivity main) {
        // The news tab is found by its fragment tag; the page fragments live in its child fragment
        // manager, not the activity's.
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("NewsFragment");
        ((ViewPager) news.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        // settle lets the pager create page 3 before the child fragments are searched; without it
        // the loop can find no GovernFragment and throw.
        settle();
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f instanceof GovernFragment) return (GovernFragment) f;
        }
        throw new AssertionError("no 政务 page");
    }

    /** An intent as the system hands it over: marshalled, so the extras are copies. */
    public static Intent parcelled(Intent intent) {
        // Writing into a fresh Parcel and reading back from position 0 gives a new Intent whose
        // extras are rebuilt from bytes, so the receiving screen cannot share objects with the
        // sender's intent.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    public static void tap(AdapterView<?> grid, int position) {
        // getChildAt counts visible children, so the adapter position is shifted by the first
        // visible position; a tile scrolled off screen yields null.
        View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
        // Idling the main looper runs the work the click posted, such as starting an activity,
        // before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> names(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Channel, the trailing "+更多" tile included; any other
            // item type fails with ClassCastException.
            out.add(((Channel) grid.getAdapter().getItem(i)).getItemname());
        }
        return out;
    }

    /** The backend's useful departments for the user, with the "+更多" tile the grid adds. */
    static List<String> backendTiles(String user) {
        List<String> out = new ArrayList<>();
        // The list is read from the backend with the user's name appended, so it reflects the
        // saved state rather than what the grid currently shows; the "useful" array holds the
        // departments in display order.
        String json = FileUtils.readhttpFile(UrlUtils.GOVERN_LIST + "&username=" + user);
        for (Channel c : JSON.parseObject(json).getJSONArray("useful").toJavaList(Channel.class)) {
            out.add(c.getItemname());
        }
        // The grid ends with the "+更多" tile, so it is appended to make this list comparable with
        // names(grid).
        out.add("+更多");
        return out;
    }

    /** Long-presses tile from and drags it over tile to, as a finger does. */
    static void drag(GridView grid, int from, int to) {
        // from and to are child indexes, which equal adapter positions only while the grid is
        // scrolled to its top.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so the grid treats them as one gesture starting
        // at the centre of tile a.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // Idling past the long-press timeout, with 200 ms to spare, lets the grid's long-press
        // fire, so the following move is taken as a drag rather than a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        float x = b.getLeft() + b.getWidth() / 2f, y = b.getTop() + b.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editAndSortAreSavedOnTheBackendAndShown() {
        // The editor is reached only with a user logged in, hence the login before the app starts.
        login("zhangsan", "123456");
        MainActivity main = startApp();
        GovernFragment page = governPage(main);
        GridView grid = page.getView().findViewById(R.id.gridview);
        List<String> before = backendTiles("zhangsan");
        // The grid loads asynchronously, so the test polls until it matches the backend list
        // before tapping.
        waitFor(() -> names(grid).equals(before));

        // "+更多" → the editor (request 8): one department out, one in, save
        tap(grid, grid.getCount() - 1);
        // The recorded request code is the one the activity passed; 8 is compared whole, unlike
        // request 9 below.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8, edit.requestCode);
        GovernEditActivity editor = start(GovernEditActivity.class, parcelled(edit.intent));
        GridView useful = editor.findViewById(R.id.gridview_useful);
        GridView useless = editor.findViewById(R.id.gridview_useless);
        // The first useful tile is taken out and the first unused one put in, so the tile count
        // stays the same, which the size check below relies on.
        String out = names(useful).get(0), in = names(useless).get(0);
        tap(useful, 0);
        tap(useless, 0);
        click(editor, R.id.btn_title_right);
        waitFor(editor::isFinishing);
        List<String> edited = backendTiles("zhangsan");
        assertTrue(!edited.contains(out) && edited.contains(in) && edited.size() == before.size());
        // The result is handed back to MainActivity by hand; the grid must then show the saved
        // list exactly, "+更多" included.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(),
                parcelled(shadowOf(editor).getResultIntent()));
        assertEquals(edited, names(grid));

        // 排序 → the sort screen (request 9, from the page): drag the first tile onto the third, save
        page.getView().findViewById(R.id.sort).performClick();
        ShadowActivity.IntentForResult sort = shadowOf(main).getNextStartedActivityForResult();
        // The sort screen is started from the fragment, and the support library puts the
        // fragment's index in the upper 16 bits of the request code, so only the lower 16 bits are
        // compared with 9.
        assertEquals(9, sort.requestCode & 0xffff);
        GovernSortActivity sorter = start(GovernSortActivity.class, parcelled(sort.intent));
        GridView drag = sorter.findViewById(R.id.gridview);
        drag(drag, 0, 2);
        click(sorter, R.id.btn_title_right);
        waitFor(sorter::isFinishing);
        List<String> sorted = backendTiles("zhangsan");
        // Dragging the first tile onto the third moves it to index 2 and shifts the two before it
        // up: tiles A, B, C, D become B, C, A, D. Only the first four are compared.
        assertEquals(List.of(edited.get(1), edited.get(2), edited.get(0), edited.get(3)), sorted.subList(0, 4));
        shadowOf(main).receiveResult(sort.intent, shadowOf(sorter).getResultCode(),
                parcelled(shadowOf(sorter).getResultIntent()));
        assertEquals(sorted, names(grid));
    }

    @Test
    public void offlineUsesTheCachedCopyAndMoreAsksToLogIn() {
        MainActivity main = startApp();
        GridView grid = governPage(main).getView().findViewById(R.id.gridview);
        // The expected tiles are read while the backend is still online, with an empty user name
        // since nobody logs in here.
        List<String> tiles = backendTiles("");
        waitFor(() -> names(grid).equals(tiles));
        // Tapping "+更多" without a user shows a toast and opens LoginActivity instead of the
        // editor.
        tap(grid, grid.getCount() - 1);
        assertEquals("未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        BackendServer.setOffline(true);
        // A new MainActivity with the backend offline must still fill the grid, so the tiles come
        // from the copy the first run saved locally.
        GridView cached = governPage(start(MainActivity.class, main.getIntent())).getView().findViewById(R.id.gridview);
        waitFor(() -> names(cached).equals(tiles));

        // The saved copy sits under the "govern" preference; commit removes it synchronously so
        // the next activity cannot read it.
        SPUtils.getSP().edit().remove("govern").commit();
        View none = governPage(start(MainActivity.class, main.getIntent())).getView();
        // With neither backend nor saved copy the page shows the retry button and hides the sort
        // button.
        waitFor(() -> none.findViewById(R.id.bt_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.sort).getVisibility());
        BackendServer.setOffline(false);
        // Back online, the retry click reloads the list and the sort button reappears.
        none.findViewById(R.id.bt_progress).performClick();
        waitFor(() -> names((GridView) none.findViewById(R.id.gridview)).equals(tiles));
        assertEquals(View.VISIBLE, none.findViewById(R.id.sort).getVisibility());
    }
}
