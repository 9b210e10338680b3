package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.MallFragmentTest.get;
import static com.bradetro.zunyi.fragment.MallFragmentTest.names;
import static com.bradetro.zunyi.fragment.MallFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

/** Job 19: goods search; a second search replaces the first. */
public class SearchGoodsActivityTest extends AppTestBase {

    @Test
    public void searchAndSearchAgain() throws Exception {
        SearchGoodsActivity search = start(SearchGoodsActivity.class);
        click(search, R.id.bt_search);
        assertEquals("请输入要搜索的商品名", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"遵义", "酒"}) {
            List<String> found = names(get(String.format(UrlUtils.SERCHGOODS, URLEncoder.encode(name, "utf-8")))
                    .getJSONArray("contentList").toJavaList(Goods.class));
            assertTrue(found.size() >= 2);
            type(search, R.id.et_search, name);
            click(search, R.id.bt_search);
            ListView list = search.findViewById(R.id.mListView);
            waitFor(() -> shown(list).equals(found));
            list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
            Intent detail = shadowOf(search).getNextStartedActivityForResult().intent;
            assertEquals(found.get(1), ((Goods) detail.getSerializableExtra("content")).getName());
        }
    }
}
