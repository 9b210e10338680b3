/*
 * Opens two videos from the 视频 list as zhangsan and checks the detail screen's comment, collect,
 * share and play actions. The first video is already collected: a comment is posted, and a second
 * collect is refused with a toast. The second video is collected, which the backend confirms, and
 * then shared and played. The score is read once at the start, and the share, read and total
 * counts are compared against it at the end.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.NewsTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;


public class VideoDetailActivityTest extends NewsTestBase {

    @Test
    public void commentsCollectShareAndPlay() {
        login("zhangsan", "123456");
        JSONObject before = score("zhangsan");
        MainActivity main = startApp();
        ListView videos = list(main, "视频");

        // a collected video: its comments, one more, and a second collect refused
        Intent open = tap(main, videos, 1);
        News first = content(open);
        VideoDetailActivity detail = start(VideoDetailActivity.class, open);
        comment(detail, first, "好看&清楚 #1");
        // The collected icon appears once the detail screen has loaded the collect state.
        waitFor(() -> saveIcon(detail) == R.drawable.shoucang);
        click(detail, R.id.iv_save);
        assertEquals("不要重复收藏哟", ShadowToast.getTextOfLatestToast());

        // another video: collect, share with the score, play
        open = tap(main, videos, 2);
        News second = content(open);
        VideoDetailActivity other = start(VideoDetailActivity.class, open);
        loaded(other);
        click(other, R.id.iv_save);
        waitFor(() -> saveIcon(other) == R.drawable.shoucang);
        // The backend's collect state for the second video's contentid must now read "true".
        assertEquals("true", backend("zhihuibaotou/login.do?method=collectStateWithArticle&username=zhangsan&linkid="
                + second.getContentid()));
        click(other, R.id.iv_share);
        // Sharing starts a chooser; its EXTRA_INTENT holds the text, which includes the share link
        // followed by "?tjm=ZHHC".
        Intent shared = nextStarted(other).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(second.getShareLink() + "?tjm=ZHHC"));
        waitFor(() -> score("zhangsan").getIntValue("sharecount") == before.getIntValue("sharecount") + 1);
        // each opened video gave a read point
        waitFor(() -> score("zhangsan").getIntValue("readcount") == before.getIntValue("readcount") + 2);
        // By this point the score has risen by four over the starting score.
        assertEquals(before.getIntValue("score") + 2 + 2, score("zhangsan").getIntValue("score"));

        click(other, R.id.iv_vedio);
        Intent play = nextStarted(other);
        VideoView video = (VideoView) start(VideoPlayActivity.class, play).findViewById(R.id.vv_video);
        ShadowVideoView player = shadowOf(video);
        assertEquals(second.getResourcesrc(), player.getVideoURIString());
        // The prepared callback is fired by hand, and the activity must then start playing.
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }
}
