package com.bradetro.zunyi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.bean.TopItem;
import com.easemob.chat.EMGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Exercises DBUtils' local stores on the application context. Favourites are looked up by content
 * id, the chat group cache is replaced on every save, and saved uploads are kept one report per
 * row. Input rows come from backend JSON, so the stored fields have the same shapes the app
 * stores.
 */
public class DBUtilsTest extends AppTestBase {

    /**
     * Each test instance builds its own DBUtils on the Robolectric application.
     */
    private final DBUtils db = new DBUtils(RuntimeEnvironment.getApplication());

    static EMGroup group(String id, String name, int count) {
        EMGroup group = new EMGroup(id);
        group.setGroupName(name);
        group.setAffiliationsCount(count);
        return group;
    }

    /**
     * Reads the count and closes the cursor, so callers can pass a query straight in.
     */
    static int rows(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void favourites() {
        String url = getJson(UrlUtils.CHANNEL).getJSONObject("news").getString("itemurl");
        List<News> news = getJson(url + "time_1.json").getJSONArray("contentList")
                .toJavaList(News.class);
        for (News item : news.subList(0, 2)) {
            // Arguments in order: title, an empty string, content id, local link, picture, and the
            // type as a string.
            db.collect(item.getTitle(), "", item.getContentid(), item.getLocalLink(), item.getPicsrc(), "" + item.getType());
        }
        assertTrue(db.isCollected(news.get(0).getContentid()));
        assertTrue(db.isCollected(news.get(1).getContentid()));
        // The third item is never collected, so the feed must have at least three items.
        assertFalse(db.isCollected(news.get(2).getContentid()));
        assertEquals(2, rows(db.showCollector()));
        db.delCollect(news.get(0).getContentid());
        assertFalse(db.isCollected(news.get(0).getContentid()));
        assertTrue(db.isCollected(news.get(1).getContentid()));
        db.cleanCollect();
        assertEquals(0, rows(db.showCollector()));
    }

    @Test
    public void groups() {
        // The duplicate g1 is stored once, and g2 stays at index 1, after the first g1.
        db.save(Arrays.asList(group("g1", "红花岗志愿者", 12), group("g2", "汇川邻里", 5), group("g1", "红花岗志愿者", 12)));
        List<EMGroup> groups = db.queryAll();
        assertEquals(2, groups.size());
        assertEquals("g2", groups.get(1).getGroupId());
        assertEquals("汇川邻里", groups.get(1).getGroupName());
        assertEquals(5, groups.get(1).getAffiliationsCount());
        // a new save replaces the old groups
        db.save(Arrays.asList(group("g3", "新蒲社区", 8)));
        groups = db.queryAll();
        assertEquals(1, groups.size());
        assertEquals("g3", groups.get(0).getGroupId());
    }

    @Test
    public void uploads() {
        // The around-tab report list at the stored location, page 1, for all users.
        List<TopItem> reports = getJson(String.format(UrlUtils.TOP,
                SPUtils.getLongtitude(), SPUtils.getLatitude(), 1, "")).getJSONArray("k").toJavaList(TopItem.class);
        for (TopItem report : reports.subList(0, 2)) {
            db.saveUpload(report.getTitle(), report.getUsername(), report.getNickname(), report.getTime(), report.getDesc(),
                    "" + report.getDistance(), report.getLocation(), report.getUsersrc(), String.join(";", report.getManypic()));
        }
        // queryUpload returns the first saved report, with the stored desc read back as content.
        TopItem first = db.queryUpload();
        TopItem report = reports.get(0);
        assertEquals(report.getTitle(), first.getTitle());
        assertEquals(report.getDesc(), first.getContent());
        assertEquals(report.getDistance(), first.getDistance());
        assertEquals(report.getNickname(), first.getNickname());
        assertEquals(report.getManypic(), first.getManypic());
        db.cleanUpload();
        // After cleaning, queryUpload returns null rather than an empty report.
        assertNull(db.queryUpload());
    }
}
