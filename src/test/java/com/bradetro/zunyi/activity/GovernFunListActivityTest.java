/*
 * Tests a department screen opened from the 政务 grid on the news tab. Its pager has one tab per
 * sub-channel passed in the intent: news tabs list the backend's first page, and the tab at
 * position 2 is a TopicFragment board of question threads. Helpers turn list contents and backend
 * answers into comparable strings, either titles or, for the board, "asker|question>answer" per
 * thread. Each check then waits until the list equals the backend's current answer. Questions and
 * replies go through AlertDialogs filled by answerDialog. BackendServer's error-page and offline
 * switches drive the failure paths, and the last test destroys the screen while a failing question
 * is in flight.
 */
package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.GovernFragmentTest.governPage;
import static com.bradetro.zunyi.fragment.GovernFragmentTest.names;
import static com.bradetro.zunyi.fragment.GovernFragmentTest.parcelled;
import static com.bradetro.zunyi.fragment.GovernFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.Talk;
import com.bradetro.zunyi.bean.Topic;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.TopicFragment;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GovernFunListActivityTest extends AppTestBase {

    /** Opens the department's tile on the news tab's 政务 page. */
    static GovernFunListActivity openDepartment(String name) {
        MainActivity main = startApp();
        GridView grid = governPage(main).getView().findViewById(R.id.gridview);
        // The grid fills from a backend answer, so the test waits for the department's tile before
        // tapping it.
        waitFor(() -> names(grid).contains(name));
        tap(grid, names(grid).indexOf(name));
        // The tile's click starts the department screen; that intent, passed through parcelled,
        // starts the screen here.
        return start(GovernFunListActivity.class, parcelled(nextStarted(main)));
    }

    /** Swipes the activity's pager to a page and returns the page's fragment of that type. */
    static <T extends Fragment> T page(FragmentActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Settling after the swipe lets the pager create and attach the page's fragment before the
        // search.
        settle();
        // Returns the first attached fragment of the type, found by class rather than by position,
        // so two pages of one type would return the same fragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The items a list shows (its adapter's, without dividers and header). */
    static List<?> rows(ListView list) {
        // The cast requires the list to wrap its adapter for headers. A list without headers would
        // throw here rather than return an empty list.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter == null ? new ArrayList<>() : ((CommonAdapter<?>) adapter.getWrappedAdapter()).getList();
    }

    static List<String> titles(List<?> items) {
        List<String> out = new ArrayList<>();
        // Each item is turned into JSON and back, so news beans and raw JSON objects both give
        // their "title" field the same way.
        for (Object item : items) out.add(JSON.parseObject(JSON.toJSONString(item)).getString("title"));
        return out;
    }

    static List<String> backendTitles(String url) {
        return titles(getJson(url).getJSONArray("contentList"));
    }

    /** 公安局's board as the backend answers zhangsan: each thread's asker, questions and answers. */
    static List<String> backendBoard() throws Exception {
        // The list URL takes the user and the UTF-8 URL-encoded department name, and the first
        // page is appended as p=1.
        String url = String.format(UrlUtils.LIUYAN_LIST, "zhangsan", URLEncoder.encode("公安局", "utf-8")) + "&p=1";
        return board(JSON.parseArray(FileUtils.readhttpFile(url), Topic.class));
    }

    static List<String> board(List<?> topics) {
        List<String> out = new ArrayList<>();
        for (Object o : topics) {
            StringBuilder b = new StringBuilder(((Topic) o).getFrom());
            // One line per thread: the asker, then "|question>answer" for each exchange. An
            // unanswered exchange ends with ">" and an empty answer, as in "zhangsan|办居住证要多久？>".
            for (Talk t : ((Topic) o).getInfo()) b.append('|').append(t.getQuestion()).append('>').append(t.getAnswer());
            out.add(b.toString());
        }
        return out;
    }

    /** Types into the latest dialog's field and presses its positive button. */
    static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper until idle lets the work queued by the positive button, such as
        // toasts and list updates, happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its top, pulls it down past its header and lets go: a refresh. */
    static void pull(ListView list) {
        // The pull only starts a refresh from the top, so the list is first scrolled there and
        // allowed to lay out.
        list.setSelection(0);
        settle();
        // All events share one timestamp: a press at y=5, then 30 moves in 50-pixel steps up to
        // 1500, then a release there, a drag of almost 1500 pixels.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int y = 50; y <= 1500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 1500, 0));
    }

    /** Scrolls the board to the thread whose first question is given and returns its row. */
    static View row(ListView list, String question) {
        List<?> topics = rows(list);
        for (int i = 0; i < topics.size(); i++) {
            if (!question.equals(((Topic) topics.get(i)).getInfo().get(0).getQuestion())) continue;
            // List positions count headers, so item i is at i plus the header count. Its child
            // index also subtracts the first visible position; for example, with one header, item
            // 3 and first visible 2 give child 2.
            list.setSelection(i + list.getHeaderViewsCount());
            settle();
            View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
            // The row's first exchange must show the searched question, which confirms the right
            // child was picked after scrolling.
            View talk = ((LinearLayout) row.findViewById(R.id.ll_talk)).getChildAt(0);
            assertEquals(question, ((TextView) talk.findViewById(R.id.tv_question)).getText().toString());
            return row;
        }
        throw new AssertionError("no thread " + question);
    }

    static ListView boardOf(GovernFunListActivity dept) {
        // The board is the pager's page at position 2.
        return page(dept, 2, TopicFragment.class).getView().findViewById(R.id.mListView);
    }

    @Test
    public void tabsListTheNewsAndTheBoardTakesQuestionsAndReplies() throws Exception {
        login("zhangsan", "123456");
        GovernFunListActivity dept = openDepartment("公安局");
        assertEquals("公安局", text(dept, R.id.tv_title_top));
        List<Channel> subs = (List<Channel>) dept.getIntent().getSerializableExtra("channels");
        ViewPager pager = dept.findViewById(R.id.viewpager);
        assertEquals(subs.size(), pager.getAdapter().getCount());
        for (int i = 0; i < subs.size(); i++) assertEquals(subs.get(i).getItemname(), pager.getAdapter().getPageTitle(i));
        settle();
        for (Fragment f : dept.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof NewsListFragment)) continue;
            // The fragment's URL carries a %s page slot; filling it with 1 gives the first page,
            // which the list must show.
            List<String> news = backendTitles(((NewsListFragment) f).getBaseUrl().replace("%s", "1"));
            ListView list = f.getView().findViewById(R.id.mListView);
            waitFor(() -> titles(rows(list)).equals(news));
        }

        ListView board = boardOf(dept);
        List<String> seeded = backendBoard();
        // The board must first show exactly the seeded threads before any question is asked.
        waitFor(() -> board(rows(board)).equals(seeded));

        dept.findViewById(R.id.tv_comment).performClick();
        answerDialog("办居住证要多久？");
        // The new question becomes the backend's first thread, with zhangsan as asker and no
        // answer yet.
        waitFor(() -> backendBoard().get(0).equals("zhangsan|办居住证要多久？>"));
        List<String> asked = backendBoard();
        waitFor(() -> board(rows(board)).equals(asked));

        row(board, "身份证丢了怎么补办？").findViewById(R.id.tv_huifu).performClick();
        answerDialog("好的，谢谢");
        // Polls until the backend's third thread ends with the reply as an exchange with an empty
        // answer.
        waitFor(() -> backendBoard().get(2).endsWith("|好的，谢谢>"));
        // the reply shows at once, the way the backend keeps it, and after a refresh
        List<String> replied = backendBoard();
        waitFor(() -> board(rows(board)).equals(replied));
        LinearLayout talks = row(board, "身份证丢了怎么补办？").findViewById(R.id.ll_talk);
        // The reply is shown in the question view of the thread's last exchange.
        assertEquals("好的，谢谢", ((TextView) talks.getChildAt(talks.getChildCount() - 1).findViewById(R.id.tv_question)).getText().toString());
        // After a pull-to-refresh, the board must still equal the backend's answer.
        pull(board);
        waitFor(() -> board(rows(board)).equals(replied));
    }

    @Test
    public void emptyOrRepeatedQuestionsAndEmptyRepliesAreRefused() throws Exception {
        login("zhangsan", "123456");
        GovernFunListActivity dept = openDepartment("公安局");
        ListView board = boardOf(dept);
        List<String> seeded = backendBoard();
        waitFor(() -> board(rows(board)).equals(seeded));
        // The seeded 户口迁移 thread comes with its reply button hidden, while the 身份证 thread takes
        // replies.
        assertEquals(View.INVISIBLE, row(board, "户口迁移需要哪些材料？").findViewById(R.id.tv_huifu).getVisibility());

        dept.findViewById(R.id.tv_comment).performClick();
        // A question of spaces only is refused with a toast, as is an empty reply below.
        answerDialog("   ");
        assertEquals("提交的问题不能为空", ShadowToast.getTextOfLatestToast());
        row(board, "身份证丢了怎么补办？").findViewById(R.id.tv_huifu).performClick();
        answerDialog("");
        assertEquals("提交的内容为空", ShadowToast.getTextOfLatestToast());
        settle();
        // After settling, the backend still holds only the seeded threads, so neither refused
        // input reached it.
        assertEquals(seeded, backendBoard());

        BackendServer.setErrorPage(true); // a question the server answers with an error page fails
        dept.findViewById(R.id.tv_comment).performClick();
        answerDialog("第一个问题");
        waitFor(() -> "提问失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.setErrorPage(false);
        dept.findViewById(R.id.tv_comment).performClick();
        answerDialog("第一个问题");
        // The retried question succeeds and appears as one more thread on the board.
        waitFor(() -> rows(board).size() == seeded.size() + 1);
        dept.findViewById(R.id.tv_comment).performClick();
        // A second ask right after a successful one is refused by toast, and the backend keeps
        // only one new thread.
        assertEquals("已经提交过问题了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(seeded.size() + 1, backendBoard().size());

        // a reply the server answers with an error page fails with a toast
        BackendServer.setErrorPage(true);
        row(board, "身份证丢了怎么补办？").findViewById(R.id.tv_huifu).performClick();
        answerDialog("好的");
        waitFor(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aQuestionThatFailsAfterTheScreenIsLeftCrashesNothing() {
        login("zhangsan", "123456");
        // A second instance built through a controller lets the test drive its lifecycle to
        // destroy.
        ActivityController<GovernFunListActivity> dept = Robolectric.buildActivity(GovernFunListActivity.class,
                openDepartment("公安局").getIntent()).setup();
        // Swiping to the board first makes sure the board fragment exists before asking.
        boardOf(dept.get());
        dept.get().findViewById(R.id.tv_comment).performClick();
        BackendServer.setOffline(true);
        // Submitting the question and destroying the screen both happen while holding
        // BackendServer's class monitor.
        synchronized (BackendServer.class) {
            answerDialog("办居住证要多久？");
            dept.pause().stop().destroy();
        }
        // Even though the screen is gone, the failed request must still end in the network-failure
        // toast.
        waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
