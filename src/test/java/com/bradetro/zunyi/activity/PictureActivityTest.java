/*
 * Tests the picture gallery opened from the 美图 list: stepping through the pictures with their
 * captions, downloading them all to the cache folder, and commenting. The item's picture URLs are
 * separated by ";" and its captions by "|". The test checks paging at both ends, that each
 * downloaded file matches the server copy byte for byte, and that an empty comment is refused
 * before one is posted.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.NewsTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PictureActivityTest extends NewsTestBase {

    @Test
    public void browseDownloadAndComment() throws Exception {
        login("zhangsan", "123456");
        MainActivity main = startApp();
        Intent open = tap(main, list(main, "美图"), 1);
        News item = content(open);
        PictureActivity pictures = start(PictureActivity.class, open);
        String[] urls = item.getImgsrc().split(";");
        // The bar is escaped because split takes a regular expression.
        String[] captions = item.getImgsrcdesc().split("\\|");
        // At least three pictures are needed to test both ends of paging.
        assertTrue(urls.length >= 3);
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.vp);
        assertEquals(urls.length, pager.getAdapter().getCount());
        assertEquals(item.getTitle(), text(pictures, R.id.tv_title_news));
        assertEquals(captions[0], text(pictures, R.id.tv_content));

        // next up to the last picture and no further, then back to the first and no further
        int[] after = {1, 2, 2, 1, 0, 0};
        // The first three presses are 下一张 and the rest 上一张; with three pictures the index goes 1,
        // 2, stays 2, then 1, 0, stays 0.
        for (int i = 0; i < after.length; i++) {
            press(pictures, i < 3 ? "下一张" : "上一张");
            assertEquals(after[i], pager.getCurrentItem());
            assertEquals(captions[after[i]], text(pictures, R.id.tv_content));
        }

        // download: each picture into the cache folder, named as in its URL
        press(pictures, "下载");
        waitFor(() -> "图片已保存至存储根目录baotou文件夹".equals(ShadowToast.getTextOfLatestToast()));
        for (String url : urls) {
            // The file name is the part of the URL after its last slash.
            String name = url.substring(url.lastIndexOf('/') + 1);
            // Each saved file must match, byte for byte, the server's copy in
            // stubs/server/data/app/img.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/app/img", name).toPath()),
                    Files.readAllBytes(new File(FileUtils.CACHEPATH, name).toPath()));
        }

        // the comments: an empty one refused, then the backend's and one more
        press(pictures, "评论");
        CommentListActivity commentList = start(CommentListActivity.class, nextStarted(pictures));
        // Posting with the box still empty shows 请填写评论.
        press(commentList, "发表");
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        comment(commentList, item, "色彩&构图都好 #2");
    }
}
