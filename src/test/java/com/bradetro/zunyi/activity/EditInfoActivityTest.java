package com.bradetro.zunyi.activity;

import static com.bradetro.zunyi.activity.RegistActivityTest.avatar;
import static com.bradetro.zunyi.activity.RegistActivityTest.picture;
import static com.bradetro.zunyi.activity.RegistActivityTest.userinfo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class EditInfoActivityTest extends AppTestBase {

    /** Settings → 编辑信息, once the backend's profile shows. */
    static EditInfoActivity open(JSONObject info) {
        SettingActivity settings = start(SettingActivity.class);
        settings.showinfo(null);
        EditInfoActivity edit = start(EditInfoActivity.class, nextStarted(settings));
        waitFor(() -> info.getString("nickname").equals(text(edit, R.id.tv_nick_name)));
        assertEquals(info.getIntValue("sex") == 0 ? "男" : "女", text(edit, R.id.tv_sex));
        return edit;
    }

    static void nickname(EditInfoActivity edit, String nickname) {
        edit.setNickName(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nickname);
        press(dialog);
    }

    /** Taps the dialog's positive button; the dialog answers through the main looper. */
    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void save(EditInfoActivity edit) {
        edit.saveInfo(null);
        waitFor(() -> "成功保存信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void usersChangeAvatarNicknameAndSexAndTheReloadShowsThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[][] users = {{"zhangsan", "123456", "张三丰"}, {"lisi", "654321", "李四光"}};
        for (int i = 0; i < users.length; i++) {
            String[] user = users[i];
            login(user[0], user[1]);
            JSONObject before = userinfo(user[0], user[1]);
            EditInfoActivity edit = open(before);
            edit.setUserIcon(edit.findViewById(R.id.iv_user_icon));
            avatar(edit, edit.mPopupWindow, i == 0, 160, 160);
            nickname(edit, user[2]);
            edit.setUserSex(null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1 - before.getIntValue("sex"));
            press(ShadowAlertDialog.getLatestAlertDialog());
            save(edit);

            JSONObject after = userinfo(user[0], user[1]);
            assertEquals(user[2], after.getString("nickname"));
            assertEquals(1 - before.getIntValue("sex"), after.getIntValue("sex"));
            assertArrayEquals(Files.readAllBytes(new File(FileUtils.USERICON).toPath()), bytes(after.getString("src")));
            open(after);
        }
    }

    @Test
    public void savingWithoutANewAvatarKeepsTheBackendsEvenWithAPictureLeftInTheCache() throws Exception {
        picture(new File(FileUtils.USERICON), 80, 80);
        login("zhangsan", "123456");
        JSONObject before = userinfo("zhangsan", "123456");
        EditInfoActivity edit = open(before);
        nickname(edit, "老张");
        save(edit);
        JSONObject after = userinfo("zhangsan", "123456");
        assertEquals("老张", after.getString("nickname"));
        assertEquals(before.getString("src"), after.getString("src"));
    }
}
