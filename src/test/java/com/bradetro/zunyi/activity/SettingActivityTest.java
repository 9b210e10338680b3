/*
 * Covers the settings screen and the screens it opens: profile editing, cache clearing, the push
 * switch, the delivery address, about, feedback and the update check. Profile edits are checked by
 * reading the backend's userinfo before and after, and by reopening the editor to confirm it shows
 * the reloaded values. The userinfo, avatar and picture helpers are borrowed from
 * LoginActivityTest. The edit, confirm, saveNickname, address and pushImage helpers chain these
 * steps, and the tests below share them. Most checks wait for a toast text, because the saves and
 * loads finish asynchronously.
 */
package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.activity.LoginActivityTest.avatar;
import static com.bradetro.zunyi.activity.LoginActivityTest.picture;
import static com.bradetro.zunyi.activity.LoginActivityTest.userinfo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Settings, and the profile editing it opens. */
public class SettingActivityTest extends AppTestBase {

    /** Settings → 编辑信息, once the backend's profile shows. */
    static EditInfoActivity edit(JSONObject info) {
        SettingActivity settings = start(SettingActivity.class);
        // showinfo only starts the editor; nextStarted takes the intent it sent, and start
        // launches EditInfoActivity with that intent.
        settings.showinfo(null);
        EditInfoActivity edit = start(EditInfoActivity.class, nextStarted(settings));
        // The profile loads after the editor starts, so the nickname is awaited before the sex
        // label is checked.
        waitFor(() -> info.getString("nickname").equals(text(edit, R.id.tv_nick_name)));
        // A sex of 0 must show 男, and any other value 女.
        assertEquals(info.getIntValue("sex") == 0 ? "男" : "女", text(edit, R.id.tv_sex));
        return edit;
    }

    /** Taps the latest dialog's positive button; the dialog answers through the main looper. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the callbacks posted by the click run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setNickName opens a dialog whose view is an EditText; the new name is typed there and
     * confirmed, and then saveInfo sends the whole profile and the success toast is awaited.
     */
    static void saveNickname(EditInfoActivity edit, String nickname) {
        edit.setNickName(null);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(nickname);
        confirm();
        edit.saveInfo(null);
        waitFor(() -> "成功保存信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usersChangeAvatarNicknameAndSexAndTheReloadShowsThem() throws Exception {
        // Each entry holds a login name, its password and the nickname it is given.
        String[][] users = {{"zhangsan", "123456", "张三丰"}, {"lisi", "654321", "李四光"}};
        for (int i = 0; i < 2; i++) {
            String[] user = users[i];
            login(user[0], user[1]);
            JSONObject before = userinfo(user[0], user[1]);
            EditInfoActivity edit = edit(before);
            edit.setUserIcon(edit.findViewById(R.id.iv_user_icon));
            // i == 0 passes a different flag to avatar for each user, so the two users take
            // different routes through it, both with a 160 by 160 picture.
            avatar(edit, edit.mPopupWindow, i == 0, 160, 160);
            edit.setUserSex(null);
            // Picks the opposite sex: a stored 0 clicks item 1, a stored 1 clicks item 0.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1 - before.getIntValue("sex"));
            confirm();
            saveNickname(edit, user[2]);

            JSONObject after = userinfo(user[0], user[1]);
            assertEquals(user[2], after.getString("nickname"));
            assertEquals(1 - before.getIntValue("sex"), after.getIntValue("sex"));
            // The avatar reached the backend: the bytes behind the new src URL equal the local
            // FileUtils.USERICON file.
            try (InputStream in = new URL(after.getString("src")).openStream()) {
                assertArrayEquals(Files.readAllBytes(new File(FileUtils.USERICON).toPath()), in.readAllBytes());
            }
            // Reopening the editor with the reloaded profile repeats the nickname and sex checks
            // against the saved values.
            edit(after);
        }
    }

    @Test
    public void savingWithoutANewAvatarKeepsTheBackendsEvenWithAPictureLeftInTheCache() throws Exception {
        // An 80 by 80 picture sits at USERICON before login; saving only a nickname must leave the
        // backend's src as it was.
        picture(new File(FileUtils.USERICON), 80, 80);
        login("zhangsan", "123456");
        JSONObject before = userinfo("zhangsan", "123456");
        saveNickname(edit(before), "老张");
        JSONObject after = userinfo("zhangsan", "123456");
        assertEquals("老张", after.getString("nickname"));
        assertEquals(before.getString("src"), after.getString("src"));
    }

    @Test
    public void aProfileThatFailedToLoadStillSaves() {
        login("zhangsan", "123456");
        // With the error page on, the profile load fails and its toast is awaited; turning it off
        // before saveInfo shows that a save still succeeds from an editor whose fields never
        // loaded.
        BackendServer.setErrorPage(true);
        SettingActivity settings = start(SettingActivity.class);
        settings.showinfo(null);
        EditInfoActivity edit = start(EditInfoActivity.class, nextStarted(settings));
        waitFor(() -> "获取个人信息失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.setErrorPage(false);
        edit.saveInfo(null);
        waitFor(() -> "成功保存信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    static int pushImage(SettingActivity settings) {
        // Returns the resource id that the push button's current drawable was created from, so the
        // on and off states can be compared by id.
        return shadowOf(((ImageView) settings.findViewById(R.id.iv_push_btn)).getDrawable()).getCreatedFromResId();
    }

    static void address(AdressActivity adress, String name, String place, String phone) {
        type(adress, R.id.et_name, name);
        type(adress, R.id.et_adress, place);
        type(adress, R.id.et_phone, phone);
        adress.save(null);
    }

    @Test
    public void settingsClearTheCacheSwitchPushSaveTheAddressForTheCartAndCheckTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login("zhangsan", "123456");
        FileUtils.deleteFolderFile(FileUtils.CACHEPATH, true); // then one list page of 5000 bytes
        File cache = new File(FileUtils.CACHEPATH);
        new File(cache, "news").mkdirs();
        // 5000 bytes of cache, which the screen must report as 4 KB rather than 5.
        Files.write(new File(cache, "news/news_1.json").toPath(), new byte[5000]);
        // A 10-byte file outside the cache folder; clearCache must still leave the files directory
        // empty.
        Files.write(new File(app.getFilesDir(), "kept").toPath(), new byte[10]);
        SPUtils.getCacheSp().edit().putString("news", "[]").apply();
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("4 KB", text(settings, R.id.tv_cachesize));
        settings.clearCache(null);
        assertFalse(cache.exists());
        assertEquals(0, app.getFilesDir().list().length);
        assertTrue(SPUtils.getCacheSp().getAll().isEmpty());
        // A freshly started settings screen recomputes the size and must show 0 KB.
        assertEquals("0 KB", text(start(SettingActivity.class), R.id.tv_cachesize));

        assertEquals(R.drawable.button_open, pushImage(settings));
        settings.changePush(null);
        assertEquals(R.drawable.button_close, pushImage(settings));
        // A new SettingActivity shows the closed state too, so the switch is stored and not only
        // drawn.
        assertEquals(R.drawable.button_close, pushImage(start(SettingActivity.class)));

        settings.setAdress(null);
        AdressActivity adress = start(AdressActivity.class, nextStarted(settings));
        address(adress, "张三", "遵义市红花岗区中华路1号", "13800000001");
        // A valid address closes the address screen, and the cart screen then shows all three
        // saved fields.
        assertTrue(adress.isFinishing());
        GoodsCarActivity car = start(GoodsCarActivity.class);
        assertEquals("张三", text(car, R.id.et_shouhuoren));
        assertEquals("遵义市红花岗区中华路1号", text(car, R.id.et_adress));
        assertEquals("13800000001", text(car, R.id.et_phone));

        settings.toAbout(null);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The about screen shows "版本号 " followed by the package's versionName.
        assertEquals("版本号 " + version, text(start(AboutActivity.class, nextStarted(settings)), R.id.tv_version));
        settings.toFeedBack(null);
        FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted(settings));
        click(feedback, R.id.btn_title_right);
        assertEquals("反馈提交完成", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        // Compared by identity after the check: with no newer version, only the toast appears and
        // no new dialog is shown.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.toUpData(null);
        start(UpDataActiviy.class, nextStarted(settings));
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addressAndFeedbackNeedAUserAndTheAddressRulesHold() {
        SettingActivity settings = start(SettingActivity.class);
        settings.setAdress(null);
        // Without a login the address screen is not started and a toast explains why.
        assertEquals("请先登陆再设置收货信息", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(settings));
        settings.toFeedBack(null);
        FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted(settings));
        click(feedback, R.id.btn_title_right);
        assertEquals("请先登陆再提交反馈", ShadowToast.getTextOfLatestToast());
        // Feedback opens without a login, but submitting is refused and the screen stays open.
        assertFalse(feedback.isFinishing());

        login("lisi", "654321");
        settings = start(SettingActivity.class);
        settings.setAdress(null);
        AdressActivity adress = start(AdressActivity.class, nextStarted(settings));
        // An empty name is refused first.
        address(adress, "", "遵义市汇川区1号", "13800000002");
        assertEquals("请填写收货信息", ShadowToast.getTextOfLatestToast());
        // A ten-digit phone number is refused; the accepted numbers have eleven.
        address(adress, "李四", "遵义市汇川区1号", "1380000000");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // This address lacks the 遵义市 part that the accepted addresses have, and it is refused.
        address(adress, "李四", "汇川区1号", "13800000002");
        assertEquals("请输入正确的地址", ShadowToast.getTextOfLatestToast());
        assertFalse(adress.isFinishing());
        // None of the three refused saves stored a name.
        assertEquals("", SPUtils.getName());
    }
}
