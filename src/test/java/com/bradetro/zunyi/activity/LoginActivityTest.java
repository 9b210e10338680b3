package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.fragment.MenuFragmentTest.name;
import static com.bradetro.zunyi.fragment.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.fragment.MenuFragmentTest;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.MD5Utils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void usersLogInFromTheMenuAndOutInSettings() {
        MainActivity main = MenuFragmentTest.startMain();
        for (String[] user : new String[][] {{"zhangsan", "123456"}, {"lisi", "654321"}}) {
            assertEquals("未登录", name(main));
            tap(main, 4); // 我的收藏 needs a user
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup();
            LoginActivity login = controller.get();
            type(login, R.id.et_username, user[0]);
            login.login(null);
            assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
            type(login, R.id.et_pwd, user[1] + "0");
            login.login(null);
            waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
            type(login, R.id.et_pwd, user[1]);
            login.login(null);
            waitFor(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
            controller.destroy();

            assertEquals(user[0], name(main));
            int volunteer = JSON.parseObject(FileUtils.readhttpFile(String.format(UrlUtils.LOGIN, user[0],
                    MD5Utils.getMD5(user[1])))).getJSONObject("userinfo").getIntValue("isVolunteer");
            assertEquals(volunteer == 1, MenuFragmentTest.dot(main, 0));
            tap(main, 4);
            assertEquals(SaveActivity.class.getName(), nextStarted(main).getComponent().getClassName());

            click(main, R.id.iv_setting);
            asked = shadowOf(main).getNextStartedActivityForResult();
            SettingActivity settings = start(SettingActivity.class, asked.intent);
            settings.exitLogin(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("已成功退出", ShadowToast.getTextOfLatestToast());
            assertEquals("", SPUtils.getUsername());
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals("未登录", name(main));
        SettingActivity settings = start(SettingActivity.class);
        settings.exitLogin(null);
        assertEquals("您并未登录", ShadowToast.getTextOfLatestToast());
    }
}
