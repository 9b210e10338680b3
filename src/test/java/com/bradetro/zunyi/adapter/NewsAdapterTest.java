/*
 * Builds a NewsAdapter over seven items of the same type and walks every row it makes. A divider
 * row follows each complete group of three items: rows 0 to 2 are items, row 3 a divider, rows 4
 * to 6 items, row 7 a divider, and row 8 the last item, nine rows in all. Divider rows have no
 * news_item_title view, and the other rows show the titles in list order.
 */
package com.bradetro.zunyi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapterTest extends AppTestBase {

    @Test
    public void aDividerFollowsEveryThreeItemsAndTheOtherRowsShowTheirItems() {
        List<News> news = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            News item = new News();
            item.setTitle("title " + i);
            item.setTypes(1);
            news.add(item);
        }
        NewsAdapter adapter = new NewsAdapter(RuntimeEnvironment.getApplication(), news);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Seven items plus a divider after each of the two full groups of three makes nine rows;
        // the single item left over is not followed by a divider.
        assertEquals(9, adapter.getCount());
        int shown = 0;
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, parent);
            TextView title = view.findViewById(R.id.news_item_title);
            if (row == 3 || row == 7) {
                assertNull("row " + row + " is a divider", title);
            } else {
                // shown counts only item rows, so it skips the dividers and follows the items' own
                // indexes.
                assertEquals("title " + shown++, title.getText().toString());
            }
        }
        assertEquals(7, shown);
    }
}
