/*
 * Tests the chat features built on EMChatManager and EMContactManager: finding and adding friends,
 * listing them, chatting, new-message notifications, and the forced logout when another device
 * signs in with the same account. Contact requests made under one login stay in the contact
 * manager after the next login. That is how requests made by lisi and wangwu let zhangsan's later
 * requests turn them into friends. rows reads list texts by binding each row through its adapter,
 * and tapAdd and dialogMessage build on it.
 */
package com.bradetro.zunyi.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.activity.MessageActivity;
import com.bradetro.zunyi.bean.MenuItem;
import com.bradetro.zunyi.utils.SPUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ContactActivityTest extends AppTestBase {

    /** The texts of view id in the list's rows, as its adapter binds them. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // A list with no adapter yet gives an empty list; each row is bound fresh with getView,
        // without a recycled view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the add button of the search result row of user. */
    static void tapAdd(AddContactActivity add, String user) {
        ListView list = (ListView) add.findViewById(R.id.listview);
        // If the user is not in the results, indexOf returns -1, and getView then fails for that
        // position.
        int i = rows(list, R.id.name).indexOf(user);
        list.getAdapter().getView(i, null, list).findViewById(R.id.indicator).performClick();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void findAddFriendsAndChat() throws Exception {
        // lisi and wangwu have asked zhangsan on their own devices, so his requests make friends
        for (String[] other : new String[][] {{"lisi", "654321"}, {"wangwu", "111111"}}) {
            login(other[0], other[1]);
            // The request is sent with an empty reason.
            EMContactManager.getInstance().addContact("zhangsan", "");
        }
        login("zhangsan", "123456");
        // a report's 加好友 opens the search with its author's name
        AddContactActivity add = start(AddContactActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddContactActivity.class).putExtra("name", "lisi"));
        ListView found = (ListView) add.findViewById(R.id.listview);
        // The name extra starts a search at once, so the results show lisi without a tap on
        // search.
        waitFor(() -> rows(found, R.id.name).equals(Arrays.asList("lisi")));
        tapAdd(add, "lisi");
        waitFor(() -> EMContactManager.getInstance().getContactUserNames().contains("lisi"));
        type(add, R.id.edit_note, "an");
        click(add, R.id.search);
        // The query "an" finds zhangsan and wangwu, in that order; lisi, which lacks "an", is not
        // listed.
        waitFor(() -> rows(found, R.id.name).equals(Arrays.asList("zhangsan", "wangwu")));
        tapAdd(add, "wangwu");
        // Both accepted friends, lisi and wangwu, are now contacts.
        waitFor(() -> EMContactManager.getInstance().getContactUserNames().size() == 2);
        assertEquals(add.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        // Tapping add for someone who is already a friend shows a dialog instead of sending a
        // request.
        tapAdd(add, "wangwu");
        assertEquals(add.getString(R.string.This_user_is_already_your_friend), dialogMessage());

        // 我的好友 lists them; a tap opens the chat
        ActivityController<MainActivity> main = startMain();
        menu(main.get()).performItemClick(null, 5, 5);
        ContactActivity contacts = start(ContactActivity.class, nextStarted(main.get()));
        main.pause().stop();
        ListView friends = (ListView) contacts.findViewById(R.id.lv_contact);
        // Compared as sets, because the contact list may order names differently from the manager.
        assertEquals(new HashSet<>(EMContactManager.getInstance().getContactUserNames()),
                new HashSet<>(rows(friends, R.id.tv_name)));
        int lisi = rows(friends, R.id.tv_name).indexOf("lisi");
        friends.performItemClick(null, lisi, lisi);
        ChatActivity chat = start(ChatActivity.class, nextStarted(contacts));
        assertEquals("lisi", text(chat, R.id.tv_title_top));
        type(chat, R.id.et_message, "晚上好");
        click(chat, R.id.btn_send);
        // A message from lisi is delivered as if it had arrived from his device.
        EMChatManager.getInstance().sendMessage(new EMMessage("lisi", "zhangsan", "你好"), null);
        ListView messages = (ListView) chat.findViewById(R.id.lv_message);
        waitFor(() -> rows(messages, R.id.tv_content).size() == 2);
        assertEquals(Arrays.asList("晚上好", "你好"), rows(messages, R.id.tv_content));
        assertEquals(Arrays.asList("zhangsan", "lisi"), rows(messages, R.id.tv_from));
        // The open chat has read the incoming message, so none are left unread.
        assertEquals(0, EMChatManager.getInstance().getConversation("lisi").getUnreadMsgCount());
    }

    @Test
    public void searchRules() {
        login("zhangsan", "123456");
        AddContactActivity add = start(AddContactActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddContactActivity.class).putExtra("name", "zhang"));
        ListView found = (ListView) add.findViewById(R.id.listview);
        waitFor(() -> rows(found, R.id.name).equals(Arrays.asList("zhangsan")));
        tapAdd(add, "zhangsan");
        assertEquals(add.getString(R.string.not_add_myself), dialogMessage());

        type(add, R.id.edit_note, "zhaoliu");
        click(add, R.id.search);
        waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(rows(found, R.id.name).isEmpty());

        type(add, R.id.edit_note, "");
        click(add, R.id.search);
        assertEquals(add.getString(R.string.Please_enter_a_username), dialogMessage());
    }

    @Test
    public void newMessageNotifiesAndConflictLogsOut() throws InterruptedException {
        login("zhangsan", "123456");
        ActivityController<MainActivity> main = startMain();
        MenuItem messagesItem = (MenuItem) menu(main.get()).getAdapter().getItem(6);
        // The 我的消息 item starts with a moreRes of 0; a message turns it into the red dot, and
        // opening the item sets it to -1.
        assertEquals(0, messagesItem.getMoreRes());
        EMChatManager.getInstance().sendMessage(new EMMessage("lisi", "zhangsan", "在吗"), null);
        Thread.sleep(5); // message times are the device clock's milliseconds
        EMChatManager.getInstance().sendMessage(new EMMessage("wangwu", "zhangsan", "明天见"), null);
        settle();
        assertEquals(R.drawable.circle_red_5_5, messagesItem.getMoreRes());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Two messages from two different senders make the notification text "2个联系人发来2条消息".
        assertEquals("2个联系人发来2条消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens the chat with the sender of the latest message, wangwu.
        assertEquals("wangwu", open.getStringExtra("userId"));

        // 我的消息 clears the mark; its chat page lists the conversations, newest first
        menu(main.get()).performItemClick(null, 6, 6);
        assertEquals(-1, messagesItem.getMoreRes());
        MessageActivity messageActivity = start(MessageActivity.class, nextStarted(main.get()));
        ((android.support.v4.view.ViewPager) messageActivity.findViewById(R.id.viewpager)).setCurrentItem(2);
        settle();
        ListView conversations = (ListView) messageActivity.findViewById(R.id.lv_conversation);
        assertEquals(Arrays.asList("wangwu", "lisi"), rows(conversations, R.id.tv_name));
        // The conversations are listed newest first, each showing its latest message.
        assertEquals(Arrays.asList("明天见", "在吗"), rows(conversations, R.id.tv_message));
        messageActivity.finish();

        // another device logs in with this account
        EMChatManager.getInstance().reportConflict();
        // The conflict starts an activity through the application; its intent is handed to main as
        // a new intent, the way a running main would receive it.
        Intent conflict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.newIntent(conflict);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.connect_conflict), dialogMessage());
        // The current user is already cleared before the dialog is answered.
        assertNull(EMChatManager.getInstance().getCurrentUser());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.get().isFinishing());
        // Confirming closes main, starts WelcomActivity and clears the stored username.
        assertEquals(WelcomActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
        assertEquals("", SPUtils.getUsername());
    }
}
