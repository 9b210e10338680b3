package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.BianMingFragmentTest.backend;
import static com.bradetro.zunyi.fragment.BianMingFragmentTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.fragment.BianMingFragmentTest;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VolunteerApplyActivityTest extends AppTestBase {

    static void fill(VolunteerApplyActivity apply, String name, String id, String community, String unit, int sex) {
        type(apply, R.id.et_name, name);
        type(apply, R.id.et_id_card, id);
        type(apply, R.id.et_shequ, community);
        type(apply, R.id.et_danwei, unit);
        if (sex >= 0) ((RadioButton) apply.findViewById(sex == 0 ? R.id.rb_man : R.id.rb_woman)).setChecked(true);
    }

    @Test
    public void applyThenSeeTheActions() {
        MainActivity main = BianMingFragmentTest.openServices();
        String[][] users = {{"lisi", "654321"}, {"wangwu", "111111"}};
        for (int u = 0; u < users.length; u++) {
            login(users[u][0], users[u][1]);
            VolunteerApplyActivity apply = start(VolunteerApplyActivity.class, tapTile(main, "志愿者"));
            fill(apply, "申请人" + u, "52030219900101123" + u, "红花岗社区", "遵义市政府", u);
            click(apply, R.id.btn_commit);
            waitFor(() -> apply.isFinishing());
            assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
            // the backend now answers the login with a volunteer
            login(users[u][0], users[u][1]);
            assertTrue(SPUtils.isVolunteer());
        }

        JSONArray actions = backend(String.format(UrlUtils.GET_VOLUNTEER_ACTION, 1) + "wangwu").getJSONArray("contentList");
        VolunteerActionListActivity list = start(VolunteerActionListActivity.class, tapTile(main, "志愿者"));
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(actions.size() + 2, rows.getCount());
        for (int i = 0; i < 2; i++) {
            JSONObject want = actions.getJSONObject(i);
            rows.performItemClick(null, i + 1, i);
            ActionActivity action = start(ActionActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
            String shown = "";
            for (int id : new int[] {R.id.tv_title, R.id.tv_time, R.id.tv_adress, R.id.tv_people_bumber,
                    R.id.tv_enroll_bumber, R.id.tv_desc, R.id.tv_state}) shown += text(action, id) + "|";
            assertEquals(want.getString("title") + "|" + want.getString("time") + "|" + want.getString("address") + "|"
                    + want.getString("inviteNumber") + "|" + want.getString("enrollNumber") + "|" + want.getString("desc")
                    + "|" + new String[] {"未报名", "已报名", "已签到"}[want.getIntValue("state")] + "|", shown);
        }
    }

    @Test
    public void applicationNeedsEveryFieldAndAnEighteenCharacterId() {
        login("lisi", "654321");
        VolunteerApplyActivity apply = start(VolunteerApplyActivity.class);
        String id = "520302199001011234";
        Object[][] cases = {
                {"李四", id, "社区", "单位", -1, "请告诉我们您是先生还是女士"},
                {"", id, "社区", "单位", 0, "请输入真实姓名和身份证号"},
                {"李四", "", "社区", "单位", 0, "请输入真实姓名和身份证号"},
                {"李四", id.substring(1), "社区", "单位", 0, "请输入正确的身份证号"},
                {"李四", id, "", "单位", 0, "请输入您所在的社区"},
                {"李四", id, "社区", "", 0, "请输入您所属的单位"},
        };
        for (Object[] c : cases) {
            fill(apply, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (Integer) c[4]);
            click(apply, R.id.btn_commit);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(apply.isFinishing());
        login("lisi", "654321");
        assertFalse(SPUtils.isVolunteer());
    }
}
