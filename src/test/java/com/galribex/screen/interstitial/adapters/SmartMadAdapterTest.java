package com.galribex.screen.interstitial.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.NewsDetailActivity;
import com.bradetro.zunyi.activity.VideoDetailActivity;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.UrlUtils;
import com.galribex.AdViewStream;
import com.galribex.a.b.d;
import com.galribex.a_2;
import com.galribex.screen.interstitial.AdInstlManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the news and video detail screens and checks that each one's ad slot holds a single empty
 * AdViewStream. It then loads SmartMadAdapter and gives an AdInstlManager two rations for it.
 * Since no ad is filled, the manager tries each ration in turn, and the test checks that it
 * rotated through both.
 */
public class SmartMadAdapterTest extends AppTestBase {

    /** The first item of a channel ("news", "video") of channel.json, from the backend. */
    static News firstOf(String channel) {
        // Reads the channel's item URL from channel.json, then takes the first item of that
        // channel's time_1.json.
        String url = getJson(UrlUtils.CHANNEL).getJSONObject(channel).getString("itemurl");
        return getJson(url + "time_1.json").getJSONArray("contentList")
                .getObject(0, News.class);
    }

    @Test
    public void detailAdSlotsStayEmptyAndTheInterstitialRotates() {
        List<Activity> details = new ArrayList<>();
        for (Class<? extends Activity> type : new Class[] {NewsDetailActivity.class, VideoDetailActivity.class}) {
            // News screens get the first news item and video screens the first video item, passed
            // as "content" as the screens expect.
            News item = firstOf(type == NewsDetailActivity.class ? "news" : "video");
            Activity detail = start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("content", item));
            LinearLayout slot = (LinearLayout) detail.findViewById(R.id.ll_ad);
            assertEquals(1, slot.getChildCount());
            // The slot holds exactly one AdViewStream, and that stream has no children.
            assertEquals(0, ((AdViewStream) slot.getChildAt(0)).getChildCount());
            details.add(detail);
        }

        // the ad SDK's part: it loads its network adapters, then runs an interstitial's rations
        SmartMadAdapter.load(new a_2());
        assertEquals(SmartMadAdapter.class, a_2.a(9));
        List<d> rations = new ArrayList<>();
        for (String space : new String[] {"space1", "space2"}) {
            d ration = new d();
            // Both rations use type 9, the value the assertion above ties to SmartMadAdapter, and
            // differ only in key2.
            ration.type = 9;
            ration.key = "smartmad-app";
            ration.key2 = space;
            rations.add(ration);
        }
        // The manager runs on the news detail screen, and settle lets every asynchronous attempt
        // finish before rotations is read.
        AdInstlManager manager = new AdInstlManager(details.get(0), rations);
        manager.requestAd();
        settle();
        // SmartMad fills no ad, so each ration fails over to the next
        assertEquals(2, manager.rotations);
    }
}
