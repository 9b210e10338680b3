/*
 * Robolectric tests of the 我的消息 screen, reached from the main activity's side menu, checking its
 * three pages against the backend and the chat service: notices, meetings and chats. The helpers
 * turn both the visible conversation rows and the chat service's conversations into strings of the
 * form "name|last message|unread". Because the two forms match, a whole list can be compared in
 * one step. Each test logs in and sends messages before opening the screen, so the chat page has
 * rows to show. The short pause after each send keeps the newest-first order fixed.
 */
package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.activity.GovernFunListActivityTest.backendTitles;
import static com.bradetro.zunyi.activity.GovernFunListActivityTest.page;
import static com.bradetro.zunyi.activity.GovernFunListActivityTest.rows;
import static com.bradetro.zunyi.activity.GovernFunListActivityTest.titles;
import static com.bradetro.zunyi.fragment.GovernFragmentTest.parcelled;
import static com.bradetro.zunyi.fragment.GovernFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.chat.Constant;
import com.bradetro.zunyi.chat.ui.ChatActivity;
import com.bradetro.zunyi.chat.ui.ConversationListFragment;
import com.bradetro.zunyi.fragment.MeetingListFragment;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MessageActivityTest extends AppTestBase {

    /** Opens the side menu and taps 我的消息 (item 6); returns what that started, or null. */
    static Intent tapMyMessages(MainActivity main) {
        // The menu is opened before its list is tapped; the returned intent is whatever the tap
        // started, which in the logged-out test is the login screen.
        click(main, R.id.iv_menu);
        tap(main.menuFragment.getView().findViewById(R.id.lv_menu), 6);
        return nextStarted(main);
    }

    /** The conversation rows shown: name, last message, and the unread count while it shows. */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        // getChildCount covers only the row views the list has laid out, so only displayed
        // conversations are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.tv_unread);
            out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_message)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
        }
        return out;
    }

    /** The chat service's conversations of the current user that have messages, newest first. */
    static List<String> conversations() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations without a last message are dropped, such as one opened but never
            // written in, as zhaoliu's is in the second test.
            if (c.getLastMessage() != null) list.add(c);
        }
        // Sorts descending by message time (b compared before a): when wangwu writes after lisi,
        // wangwu's conversation comes first.
        list.sort((a, b) -> Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        List<String> out = new ArrayList<>();
        for (EMConversation c : list) {
            out.add(c.getUserName() + "|" + c.getLastMessage().getText() + "|"
                    + (c.getUnreadMsgCount() > 0 ? c.getUnreadMsgCount() : ""));
        }
        return out;
    }

    static void send(String from, String text) throws InterruptedException {
        // Each message goes from the given sender to zhangsan, the user the tests log in as.
        EMChatManager.getInstance().sendMessage(new EMMessage(from, "zhangsan", text), null);
        // The pause gives consecutive messages distinct times, so the order conversations() sorts
        // by is fixed.
        Thread.sleep(5);
    }

    @Test
    public void myMessagesMeetingsAndChatsFromTheMenu() throws Exception {
        login("zhangsan", "123456");
        send("lisi", "周末一起去做志愿者吗？");
        send("wangwu", "会议改到下午三点");
        MainActivity main = startApp();
        MessageActivity messages = start(MessageActivity.class, parcelled(tapMyMessages(main)));

        ListView mine = page(messages, 0, NewsListFragment.class).getView().findViewById(R.id.mListView);
        List<String> notices = backendTitles(String.format(UrlUtils.GET_MESSAGE, "zhangsan") + "&p=1");
        // Polls until the first page of notices matches the titles the backend returns for page 1.
        waitFor(() -> titles(rows(mine)).equals(notices));

        ListView meetings = page(messages, 1, MeetingListFragment.class).getView().findViewById(R.id.mListView);
        List<String> backendMeetings = backendTitles(String.format(UrlUtils.MEETING_LIST, 1) + "zhangsan");
        waitFor(() -> titles(rows(meetings)).equals(backendMeetings));
        // Row positions count the list's header views, so headers plus 1 is the second meeting;
        // that is why the title is checked against backendMeetings.get(1).
        tap(meetings, meetings.getHeaderViewsCount() + 1);
        ShadowActivity.IntentForResult opened = shadowOf(messages).getNextStartedActivityForResult();
        ActionActivity action = start(ActionActivity.class, parcelled(opened.intent));
        assertEquals(backendMeetings.get(1), text(action, R.id.tv_title));

        ListView chats = page(messages, 2, ConversationListFragment.class).getView().findViewById(R.id.lv_conversation);
        // The chat page must end up showing exactly the service's conversations, in the same
        // order.
        waitFor(() -> shown(chats).equals(conversations()));
        assertTrue(shown(chats).get(0).startsWith("wangwu|会议改到下午三点|"));
        assertTrue(shown(chats).get(1).startsWith("lisi|周末一起去做志愿者吗？|"));
        send("lisi", "好的，周六见");
        // A new message from lisi moves his conversation above wangwu's.
        waitFor(() -> shown(chats).equals(conversations()) && shown(chats).get(0).startsWith("lisi|好的，周六见|"));
        tap(chats, 0);
        // Tapping a row opens the chat with that row's user id.
        assertEquals("lisi", nextStarted(messages).getStringExtra(Constant.EXTRA_USER_ID));
    }

    @Test
    public void myMessagesAsksToLogInAndChatsShowOnlyUsedAndUnread() throws Exception {
        MainActivity main = startApp();
        Intent login = tapMyMessages(main);
        assertEquals("您未登录，请先登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(nextStarted(main));

        login("zhangsan", "123456");
        send("lisi", "在吗？");
        Intent chat = new Intent(main, ChatActivity.class).putExtra(Constant.EXTRA_USER_ID, "zhaoliu");
        // Opening and fully closing a chat with zhaoliu without writing must not add a row for
        // him, which the check below confirms.
        Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
        ActivityController<MessageActivity> messages =
                Robolectric.buildActivity(MessageActivity.class, parcelled(tapMyMessages(main))).setup();
        ListView chats = page(messages.get(), 2, ConversationListFragment.class).getView().findViewById(R.id.lv_conversation);
        waitFor(() -> shown(chats).equals(conversations()));
        assertEquals(-1, String.join(",", shown(chats)).indexOf("zhaoliu"));

        int lisi = 0;
        while (!shown(chats).get(lisi).startsWith("lisi|在吗？|")) lisi++;
        assertTrue(shown(chats).get(lisi).matches("lisi\\|在吗？\\|[1-9]\\d*"));
        tap(chats, lisi);
        // The screen is paused while the chat is shown and then resumed; after resuming, lisi's
        // row loses its unread count and ends in an empty field.
        messages.pause();
        Robolectric.buildActivity(ChatActivity.class, parcelled(nextStarted(messages.get()))).setup();
        messages.resume();
        waitFor(() -> shown(chats).contains("lisi|在吗？|"));
    }
}
