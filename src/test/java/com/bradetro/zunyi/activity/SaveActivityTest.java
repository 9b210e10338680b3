/*
 * Drives the favourites screen for zhangsan: row 4 of the main side menu starts SaveActivity,
 * whose list must hold the same items, in the same order, as the collection that items(SAVED)
 * reads. Each item row is tapped to check which screen its type opens, skipping the divider at row
 * 3. A long press on an item is then answered twice: once to show that cancelling keeps the stored
 * favourites, and once to show that deleting removes the row's item from both the store and the
 * list. The stored collection is read again after each answer, so every check compares against the
 * current state.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.NewsTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaveActivityTest extends NewsTestBase {

    /**
     * Re-read after each delete, so the assertions below see the current collection, not the first
     * snapshot held in saved.
     */
    private static final String SAVED = "zhihuibaotou/login.do?method=getCollection&username=zhangsan";

    @Test
    public void favouritesOpenByKindAndDeleteAfterConfirming() {
        login("zhangsan", "123456");
        MainActivity main = startApp();
        // Opening the menu first makes menuFragment's view and its lv_menu list exist before row 4
        // is tapped.
        main.clickMenu(null);
        Intent intent = tap(main, (ListView) main.menuFragment.getView().findViewById(R.id.lv_menu), 4);
        SaveActivity save = start(SaveActivity.class, intent);
        ListView list = (ListView) save.findViewById(R.id.mListView);
        List<News> saved = items(SAVED);
        // The list fills after the screen starts, so the test waits until its ids equal the
        // collection's, order included.
        waitFor(() -> ids(list).equals(ids(saved)));

        // each row opens its item on the screen for its kind; row 3 is the divider after three items
        Class<?>[] screens = {NewsDetailActivity.class, VideoDetailActivity.class, VoteActivity.class, PictureActivity.class};
        List<String> opened = new ArrayList<>();
        Set<Integer> kinds = new HashSet<>();
        // Five item rows around the divider; opened later has to equal all of saved, so the
        // collection holds exactly these five items.
        for (int row : new int[] {0, 1, 2, 4, 5}) {
            Intent open = tap(save, list, row);
            News item = content(open);
            // getType indexes screens: 0 news detail, 1 video, 2 vote, 3 picture; any other type
            // would throw ArrayIndexOutOfBoundsException here.
            assertEquals(screens[item.getType()].getName(), open.getComponent().getClassName());
            if (item.getType() == 2) assertEquals(item.getVote(), open.getStringExtra("url"));
            opened.add(item.getContentid());
            kinds.add(item.getType());
        }
        assertEquals(ids(saved), opened);
        // Five items with four distinct kinds means every screen in the array is reached at least
        // once.
        assertEquals(4, kinds.size());

        // deleting asks first: 取消 keeps the favourite, 删除 removes the one the row shows (past a divider)
        News shown = (News) list.getAdapter().getItem(4);
        longClickAndAnswer(list, 4, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ids(saved), ids(items(SAVED)));
        longClickAndAnswer(list, 4, DialogInterface.BUTTON_POSITIVE);
        // The list refreshes after the delete, so the test waits until it is one row shorter than
        // the original five.
        waitFor(() -> ids(list).size() == saved.size() - 1);
        List<String> left = ids(items(SAVED));
        assertFalse(left.contains(shown.getContentid()));
        assertEquals(left, ids(list));
    }

    /**
     * Calls the long-click listener directly, with the row as both position and id and no child
     * view, then clicks the requested button on the newest AlertDialog; settle lets the answer's
     * work finish before the next check.
     */
    private static void longClickAndAnswer(ListView list, int row, int button) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }
}
