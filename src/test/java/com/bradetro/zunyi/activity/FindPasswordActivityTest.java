package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.activity.RegistActivityTest.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.server.SmsGateway;
import com.bradetro.zunyi.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordActivityTest extends AppTestBase {

    static FindPasswordActivity open(String user, String phone) {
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
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usersResetTheirPasswordWithTheTextedCodeAndLogInWithIt() {
        for (String[] user : new String[][] {{"zhangsan", "13800000001", "123456"}, {"lisi", "13800000002", "654321"}}) {
            FindPasswordActivity find = open(user[0], user[1]);
            find.getCheckNumber(null);
            waitFor(() -> SmsGateway.lastCode(user[1]) != null);
            reset(find, "new" + user[2], "new" + user[2], SmsGateway.lastCode(user[1]));
            waitFor(find::isFinishing);
            assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
            assertNull(userinfo(user[0], user[2]));
            login(user[0], "new" + user[2]);
            assertEquals(user[0], SPUtils.getUsername());
        }
    }

    @Test
    public void anotherPhoneAWrongCodeAndEarlyRequestsAreRefused() {
        FindPasswordActivity find = open("zhangsan", "13800000002");
        find.getCheckNumber(null);
        toast("获取验证码失败，请检查用户名和手机号是否一致");
        assertNull(SmsGateway.lastCode("13800000002"));

        type(find, R.id.et_phone, "13800000001");
        find.getCheckNumber(null);
        waitFor(() -> SmsGateway.lastCode("13800000001") != null);
        String code = SmsGateway.lastCode("13800000001");
        toast("获取验证码成功，验证码已发送到您的手机");
        find.getCheckNumber(null);
        assertEquals("请不要频繁的获取验证码", ShadowToast.getTextOfLatestToast());
        find.oldtime -= 10000; // ten seconds later
        find.getCheckNumber(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已获取过验证码，请等待"));
        assertEquals(code, SmsGateway.lastCode("13800000001"));

        reset(find, "abcdef", "abcdeg", code);
        assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        reset(find, "abcdef", "abcdef", code + "1");
        toast("重置密码失败,验证码错误");
        type(find, R.id.et_phone, "13800000002");
        reset(find, "abcdef", "abcdef", code);
        toast("重置密码失败,用户名和手机号不匹配");
        assertFalse(find.isFinishing());
        assertNotNull(userinfo("zhangsan", "123456"));
    }
}
