package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.ImageView;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class SettingActivityTest extends AppTestBase {

    static long kilobytes(File dir) throws Exception {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum() / 1024;
        }
    }

    static int pushImage(SettingActivity settings) {
        return shadowOf(((ImageView) settings.findViewById(R.id.iv_push_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsClearTheCacheSwitchPushSaveTheAddressForTheCartAndCheckTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login("zhangsan", "123456");
        File cached = new File(FileUtils.CACHEPATH, "news/time_1.json");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[5000]);
        Files.write(new File(app.getFilesDir(), "kept").toPath(), new byte[10]);
        SPUtils.getCacheSp().edit().putString("news", "[]").apply();
        SettingActivity settings = start(SettingActivity.class);
        assertEquals(kilobytes(new File(FileUtils.CACHEPATH)) + " KB", text(settings, R.id.tv_cachesize));
        settings.clearCache(null);
        assertFalse(new File(FileUtils.CACHEPATH).exists());
        assertEquals(0, app.getFilesDir().list().length);
        assertTrue(SPUtils.getCacheSp().getAll().isEmpty());
        assertEquals("0 KB", text(start(SettingActivity.class), R.id.tv_cachesize));

        assertEquals(R.drawable.button_open, pushImage(settings));
        settings.changePush(null);
        assertEquals(R.drawable.button_close, pushImage(settings));
        assertFalse(SPUtils.getSP().getBoolean("isPush", true));
        assertEquals(R.drawable.button_close, pushImage(start(SettingActivity.class)));

        settings.setAdress(null);
        AdressActivity adress = start(AdressActivity.class, nextStarted(settings));
        type(adress, R.id.et_name, "张三");
        type(adress, R.id.et_adress, "遵义市红花岗区中华路1号");
        type(adress, R.id.et_phone, "13800000001");
        adress.save(null);
        assertTrue(adress.isFinishing());
        GoodsCarActivity car = start(GoodsCarActivity.class);
        assertEquals("张三", text(car, R.id.et_shouhuoren));
        assertEquals("遵义市红花岗区中华路1号", text(car, R.id.et_adress));
        assertEquals("13800000001", text(car, R.id.et_phone));

        settings.toAbout(null);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("版本号 " + version, text(start(AboutActivity.class, nextStarted(settings)), R.id.tv_version));

        settings.toFeedBack(null);
        FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted(settings));
        click(feedback, R.id.btn_title_right);
        assertEquals("反馈提交完成", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        Dialog before = ShadowDialog.getLatestDialog();
        settings.toUpData(null);
        start(UpDataActiviy.class, nextStarted(settings));
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, ShadowDialog.getLatestDialog());
        BackendServer.setVersion("1.1", "http://127.0.0.1/zunyi.apk");
        settings.toUpData(null);
        start(UpDataActiviy.class, nextStarted(settings));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("检查到新版本  V 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void addressAndFeedbackNeedAUserAndTheAddressRulesHold() {
        SettingActivity settings = start(SettingActivity.class);
        settings.setAdress(null);
        assertEquals("请先登陆再设置收货信息", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(settings));
        settings.toFeedBack(null);
        FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted(settings));
        click(feedback, R.id.btn_title_right);
        assertEquals("请先登陆再提交反馈", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        login("lisi", "654321");
        settings = start(SettingActivity.class);
        settings.setAdress(null);
        AdressActivity adress = start(AdressActivity.class, nextStarted(settings));
        String[][] cases = {{"", "遵义市汇川区1号", "13800000002", "请填写收货信息"},
                {"李四", "遵义市汇川区1号", "1380000000", "请输入正确的手机号"},
                {"李四", "汇川区1号", "13800000002", "请输入正确的地址"}};
        for (String[] c : cases) {
            type(adress, R.id.et_name, c[0]);
            type(adress, R.id.et_adress, c[1]);
            type(adress, R.id.et_phone, c[2]);
            adress.save(null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(adress.isFinishing());
        assertEquals("", SPUtils.getName());
    }
}
