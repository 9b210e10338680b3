/*
 * Tests registration and password reset, both reached from LoginActivity, against the test backend
 * and its SmsGateway. Registration fills the form with type and calls the screen's handler methods
 * directly. It picks an avatar by writing a real PNG where the gallery or camera would and feeding
 * the result back, then checks the stored profile, the uploaded picture's width and a chat login.
 * Password reset asks for a code, reads it from SmsGateway.lastCode and submits it. Refusals are
 * checked through the latest toast, with a wait whenever the answer comes from the backend.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.server.SmsGateway;
import com.bradetro.zunyi.utils.MD5Utils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Register and find password, both opened from the login screen. */
public class LoginActivityTest extends AppTestBase {

    /** Writes a picture of the given size, as the gallery or the camera leaves one. */
    static void picture(File file, int width, int height) throws Exception {
        // The camera's target path may sit in a directory that does not exist yet, so the parents
        // are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is saved as a PNG, a lossless format, so its width can later be compared
            // with the uploaded picture.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks the avatar through the screen's popup: from the gallery, or else with the camera. */
    static void avatar(Activity activity, PopupWindow popup, boolean gallery, int width, int height) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        popup.getContentView().findViewById(gallery ? R.id.ll_pick_photo : R.id.ll_take_photo).performClick();
        // The popup's choice starts an activity for a result; that request is taken here to build
        // the matching answer.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A gallery pick is written to a file in the cache directory; a camera pick is written to
        // the path the screen put in EXTRA_OUTPUT.
        File file = gallery ? new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png")
                : new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(file, width, height);
        // Delivers RESULT_OK for the original request, with the file's Uri as data, as the picking
        // activity would.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The profile the backend answers to a login, or null when it refuses it. */
    public static JSONObject userinfo(String user, String pwd) {
        // The password is sent as its MD5 hash, matching what the login URL expects.
        return getJson(String.format(UrlUtils.LOGIN, user, MD5Utils.getMD5(pwd)))
                .getJSONObject("userinfo");
    }

    static RegistActivity regist() {
        LoginActivity login = start(LoginActivity.class);
        // The screen's click handler is called directly; it receives null in place of a view.
        login.toRegist(null);
        return start(RegistActivity.class, nextStarted(login));
    }

    static void fill(RegistActivity regist, String user, String pwd, String phone) {
        type(regist, R.id.et_username, user);
        type(regist, R.id.et_pwd, pwd);
        type(regist, R.id.et_phone, phone);
        // Calls the submit handler directly once the three fields are typed.
        regist.regist(null);
    }

    static FindPasswordActivity findPassword(String user, String phone) {
        LoginActivity login = start(LoginActivity.class);
        login.toFindPassword(null);
        FindPasswordActivity find = start(FindPasswordActivity.class, nextStarted(login));
        type(find, R.id.et_username, user);
        type(find, R.id.et_phone, phone);
        return find;
    }

    static void reset(FindPasswordActivity find, String pwd, String sure, String code) {
        type(find, R.id.et_pwd, pwd);
        type(find, R.id.et_pwd_sure, sure);
        type(find, R.id.et_check, code);
        click(find, R.id.bt_bottom);
    }

    static void toast(String text) {
        // Toasts raised by backend answers arrive later, so this polls for the exact text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newUsersRegisterWithAnAvatarFromTheGalleryOrTheCameraAndLogIn() throws Exception {
        // Each row holds username, password, phone and nickname. The first user picks from the
        // gallery and keeps the default sex; the second picks woman and uses the camera.
        String[][] users = {{"zhaoliu", "liu666", "13900000006", "赵六"}, {"sunqi", "qi7777", "13900000007", "孙七"}};
        for (int i = 0; i < 2; i++) {
            String[] user = users[i];
            RegistActivity regist = regist();
            type(regist, R.id.et_nickname, user[3]);
            if (i == 1) regist.findViewById(R.id.rb_woman).performClick();
            regist.getPicture(regist.findViewById(R.id.iv_user_icon));
            // The avatar widths are 200 for the first user and 240 for the second, and the
            // uploaded picture must keep them.
            avatar(regist, regist.mPopupWindow, i == 0, 200 + i * 40, 100);
            fill(regist, user[0], user[1], user[2]);
            waitFor(regist::isFinishing);

            JSONObject info = userinfo(user[0], user[1]);
            assertEquals(user[3], info.getString("nickname"));
            // The stored sex equals the loop index: 0 for the default, 1 after choosing woman.
            assertEquals(i, info.getIntValue("sex"));
            // Downloads the avatar from the profile's src URL and compares its width with the one
            // written.
            Bitmap uploaded = BitmapFactory.decodeStream(new URL(info.getString("src")).openStream());
            assertEquals(200 + i * 40, uploaded.getWidth());
            login(user[0], user[1]);
            assertEquals(user[0], EMChatManager.getInstance().getCurrentUser());
        }
    }

    @Test
    public void registrationRefusesBadNamesPasswordsPhonesAndATakenName() {
        RegistActivity regist = regist();
        String name = "用户名为4到10位英文或数字", pwd = "密码为6到16位英文或数字";
        String[][] cases = {{"", "123456", "", "用户名或密码不能为空"}, {"ab cd", "123456", "", "用户名不能带有空格"},
                {"abc", "123456", "", name}, {"abcdefghijk", "123456", "", name}, {"ab-cd", "123456", "", name},
                {"abcd", "12345", "", pwd}, {"abcd", "12345678901234567", "", pwd}, {"abcd", "123456", "1390000000", "请输入正确的手机号"}};
        for (String[] c : cases) {
            fill(regist, c[0], c[1], c[2]);
            // The case's username is the assertion message, naming which row failed; each of these
            // is refused with a toast raised right after the submission.
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        // A taken name is refused by the backend, so its toast is awaited, and the screen stays
        // open.
        fill(regist, "zhangsan", "abcdef", "13900000000");
        toast("该用户名已被占用");
        assertFalse(regist.isFinishing());
        BackendServer.setErrorPage(true);
        fill(regist, "zhouba", "abcdef", "13900000008");
        toast("服务器异常,解析错误");
        // When the answer is an error page, the screen still closes its progress dialog.
        assertFalse(regist.mProgressDialog.isShowing());
        BackendServer.setErrorPage(false);

        regist.toShengMing(null);
        assertEquals("法律声明", text(start(LegalStatementActivity.class, nextStarted(regist)), R.id.tv_title_top));
    }

    @Test
    public void usersResetTheirPasswordWithTheTextedCodeAndLogInWithIt() {
        for (String[] user : new String[][] {{"zhangsan", "13800000001", "123456"}, {"lisi", "13800000002", "654321"}}) {
            FindPasswordActivity find = findPassword(user[0], user[1]);
            find.getCheckNumber(null);
            // The code is texted asynchronously, so the test waits until the gateway holds one for
            // the phone.
            waitFor(() -> SmsGateway.lastCode(user[1]) != null);
            reset(find, "new" + user[2], "new" + user[2], SmsGateway.lastCode(user[1]));
            waitFor(find::isFinishing);
            // After the reset the old password no longer logs in, while the new one does.
            assertNull(userinfo(user[0], user[2]));
            login(user[0], "new" + user[2]);
        }
    }

    @Test
    public void findPasswordRefusesAnotherPhoneAWrongCodeAndEarlyRequests() {
        // zhangsan with lisi's phone is refused, and no code is texted to that phone.
        FindPasswordActivity find = findPassword("zhangsan", "13800000002");
        find.getCheckNumber(null);
        toast("获取验证码失败，请检查用户名和手机号是否一致");
        assertNull(SmsGateway.lastCode("13800000002"));

        type(find, R.id.et_phone, "13800000001");
        find.getCheckNumber(null);
        toast("获取验证码成功，验证码已发送到您的手机");
        String code = SmsGateway.lastCode("13800000001");
        // A request right after a successful one is refused as too frequent.
        find.getCheckNumber(null);
        assertEquals("请不要频繁的获取验证码", ShadowToast.getTextOfLatestToast());
        // Moving oldtime 10 seconds back simulates time passing; the request is then refused with
        // a wait message, and no new code is sent.
        find.oldtime -= 10000; // ten seconds later
        find.getCheckNumber(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已获取过验证码，请等待"));
        assertEquals(code, SmsGateway.lastCode("13800000001"));

        // Mismatched passwords are refused before any request; then a wrong code, a phone that
        // does not match the username, and an error page each fail with their own toast.
        reset(find, "abcdef", "abcdeg", code);
        assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        reset(find, "abcdef", "abcdef", code + "1");
        toast("重置密码失败,验证码错误");
        type(find, R.id.et_phone, "13800000002");
        reset(find, "abcdef", "abcdef", code);
        toast("重置密码失败,用户名和手机号不匹配");
        assertFalse(find.isFinishing());
        BackendServer.setErrorPage(true);
        reset(find, "abcdef", "abcdef", code);
        toast("重置密码失败");
        BackendServer.setErrorPage(false);
        // None of the failed attempts changed zhangsan's password.
        assertNotNull(userinfo("zhangsan", "123456"));
    }
}
