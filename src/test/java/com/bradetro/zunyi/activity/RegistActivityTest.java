package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.MD5Utils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class RegistActivityTest extends AppTestBase {

    /** Writes a picture of the given size, as the gallery or the camera leaves one. */
    static void picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks the avatar through the activity's popup: from the gallery, or else the camera. */
    static void avatar(Activity activity, PopupWindow popup, boolean gallery, int width, int height) throws Exception {
        popup.getContentView().findViewById(gallery ? R.id.ll_pick_photo : R.id.ll_take_photo).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (gallery) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
            picture(file, width, height);
            result.setData(Uri.fromFile(file));
        } else {
            picture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
    }

    static JSONObject userinfo(String user, String pwd) {
        return JSON.parseObject(FileUtils.readhttpFile(String.format(UrlUtils.LOGIN, user, MD5Utils.getMD5(pwd))))
                .getJSONObject("userinfo");
    }

    static Bitmap image(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static RegistActivity open() {
        LoginActivity login = start(LoginActivity.class);
        login.toRegist(null);
        return start(RegistActivity.class, nextStarted(login));
    }

    static void fill(RegistActivity regist, String user, String pwd, String phone) {
        type(regist, R.id.et_username, user);
        type(regist, R.id.et_pwd, pwd);
        type(regist, R.id.et_phone, phone);
    }

    @Test
    public void newUsersRegisterWithAnAvatarFromTheGalleryOrTheCameraAndLogIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[][] users = {{"zhaoliu", "liu666", "13900000006", "赵六"}, {"sunqi", "qi7777", "13900000007", "孙七"}};
        for (int i = 0; i < users.length; i++) {
            String[] user = users[i];
            RegistActivity regist = open();
            regist.toShengMing(null);
            assertEquals("法律声明", text(start(LegalStatementActivity.class, nextStarted(regist)), R.id.tv_title_top));
            fill(regist, user[0], user[1], user[2]);
            type(regist, R.id.et_nickname, user[3]);
            if (i == 1) regist.findViewById(R.id.rb_woman).performClick();
            regist.getPicture(regist.findViewById(R.id.iv_user_icon));
            avatar(regist, regist.mPopupWindow, i == 0, 200 + i * 40, 100);
            regist.regist(null);
            waitFor(regist::isFinishing);
            assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

            JSONObject info = userinfo(user[0], user[1]);
            assertEquals(user[3], info.getString("nickname"));
            assertEquals(i, info.getIntValue("sex"));
            assertEquals(user[2], info.getString("phone"));
            Bitmap uploaded = image(info.getString("src"));
            assertEquals(200 + i * 40, uploaded.getWidth());
            assertEquals(100, uploaded.getHeight());
            login(user[0], user[1]);
            assertEquals(user[0], EMChatManager.getInstance().getCurrentUser());
        }
    }

    @Test
    public void badNamesPasswordsAndPhonesAndATakenNameAreRefused() {
        RegistActivity regist = open();
        String[][] cases = {
                {"", "123456", "13900000000", "用户名或密码不能为空"},
                {"ab cd", "123456", "13900000000", "用户名不能带有空格"},
                {"abc", "123456", "13900000000", "用户名为4到10位英文或数字"},
                {"abcdefghijk", "123456", "13900000000", "用户名为4到10位英文或数字"},
                {"ab-cd", "123456", "13900000000", "用户名为4到10位英文或数字"},
                {"abcd", "12345", "13900000000", "密码为6到16位英文或数字"},
                {"abcd", "12345678901234567", "13900000000", "密码为6到16位英文或数字"},
                {"abcd", "123456", "1390000000", "请输入正确的手机号"},
        };
        for (String[] c : cases) {
            fill(regist, c[0], c[1], c[2]);
            regist.regist(null);
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        fill(regist, "zhangsan", "abcdef", "13900000000");
        regist.regist(null);
        waitFor(() -> "该用户名已被占用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        assertEquals("13800000001", userinfo("zhangsan", "123456").getString("phone"));
    }
}
