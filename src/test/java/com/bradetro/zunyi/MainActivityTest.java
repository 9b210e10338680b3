/*
 * Drives MainActivity end to end against the backend. It checks the channel data the launch path
 * carries, the device report sent on opening, the five bottom tabs, the side menu, the double back
 * press that exits, and the update check at start and from settings. Each test begins from
 * AppTestBase's reset state and uses waitFor or settle where the app answers later on the main
 * looper. Results are read through Robolectric shadows for toasts, dialogs and started intents.
 */
package com.bradetro.zunyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.activity.SettingActivity;
import com.bradetro.zunyi.activity.UpDataActiviy;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.CommoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /** The device's Wi-Fi MAC, which CommoUtils reads from sysfs; the test host has no wlan0. */
    @Implements(CommoUtils.class)
    public static class ShadowWifiMac {
        /**
         * Gives a known address; the report drops its colons, so 02:00:00:aa:bb:cc arrives as
         * 020000aabbcc.
         */
        @Implementation
        public static String getMac() {
            return "02:00:00:aa:bb:cc";
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the utils package is named here
     * for the MAC shadow to take effect.
     */
    @Test
    @Config(shadows = ShadowWifiMac.class, instrumentedPackages = "com.bradetro.zunyi.utils")
    public void launcherOpensMainWithTheBackendsChannelsAndTheTabsSwitch() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the app starts so the first opening report carries this id.
        shadowOf(phone).setDeviceId("861234567890123");
        MainActivity main = startApp();

        // Read relative to the working directory. Single channels are compared by itemname, and
        // list channels only by their length.
        JSONObject config = JSON.parseObject(new String(Files.readAllBytes(
                new File("stubs/server/data/app/appJson/channel.json").toPath()), StandardCharsets.UTF_8));
        Intent intent = main.getIntent();
        for (String key : new String[] {"news", "video", "photo", "tourism", "votes"}) {
            assertEquals(config.getJSONObject(key).getString("itemname"),
                    ((Channel) intent.getSerializableExtra(key)).getItemname());
        }
        for (String key : new String[] {"community", "local", "medicine", "goods", "govern"}) {
            assertEquals(config.getJSONArray(key).size(), ((List<?>) intent.getSerializableExtra(key)).size());
        }
        assertEquals("1.0", intent.getStringExtra("version"));
        // The report is sent in the background; the wait also requires that opening sends exactly
        // one.
        waitFor(() -> BackendServer.appOpenings().size() == 1);
        assertEquals("861234567890123", BackendServer.appOpenings().get(0).get("phoneid"));
        assertEquals("020000aabbcc", BackendServer.appOpenings().get(0).get("mac"));
        shadowOf(phone).setDeviceId(null); // a device without a phone id reports its opening too
        CommoUtils.updatePhoneInfo(main);
        waitFor(() -> BackendServer.appOpenings().size() == 2);
        // A null device id is reported as an empty string.
        assertEquals("", BackendServer.appOpenings().get(1).get("phoneid"));

        String[] tags = {"NewsFragment", "TopNewsFragment", "BianMingFragment", "TeChanFragment", "TravalFragment"};
        int[] tabs = {R.id.iv_redian, R.id.iv_shenbian, R.id.iv_bianmin, R.id.iv_techan, R.id.iv_traval};
        // Tabs are clicked from last to first, and the listener sits on each icon's parent. After
        // each click exactly the matching fragment must be visible, and a fragment not yet added
        // counts as hidden.
        for (int i = tabs.length - 1; i >= 0; i--) {
            ((View) main.findViewById(tabs[i]).getParent()).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            for (int j = 0; j < tags.length; j++) {
                Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
                assertEquals(tags[j] + " after tab " + i, i == j, tab != null && tab.isVisible());
            }
        }

        View menu = main.mMenu.getChildAt(0);
        // The menu starts invisible, and each click on iv_menu toggles it.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        click(main, R.id.iv_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(main, R.id.iv_menu);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = startApp();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Longer than the two-second window, so this press only warns again; the next one, inside
        // the new window, finishes.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerBackendVersionIsOfferedAtStartAndInSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Installed 1.9 against backend 1.10: the test expects 1.10 to count as newer, which a
        // plain string comparison would not give.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // start() returns the backend's base address, used here to build the download link.
        BackendServer.setVersion("1.10", BackendServer.start() + "app/zunyi.apk");
        MainActivity main = startApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("1.10"));
        // Accepting the prompt should start an intent for the download link; settle lets it be
        // posted.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(BackendServer.start() + "app/zunyi.apk", nextStarted(main).getDataString());

        ShadowAlertDialog.reset();
        SettingActivity settings = start(SettingActivity.class);
        // Called directly with a null view; the intent it starts is then used to build
        // UpDataActiviy.
        settings.toUpData(null);
        UpDataActiviy check = start(UpDataActiviy.class, nextStarted(settings));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.10"));
        // without the stock browser the link opens in whichever app views it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(BackendServer.start() + "app/zunyi.apk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        // With checking on, starting an intent that no activity resolves throws. The assertion
        // below therefore also proves the link resolved to the registered viewer, and checking is
        // turned off again after it.
        shadowOf((Application) app).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(view.getData(), nextStarted(check).getData());
        shadowOf((Application) app).checkActivities(false);

        // An error page from the backend must end in the parse-error toast; the flag is reset so
        // the last check gets a normal answer.
        BackendServer.setErrorPage(true);
        start(UpDataActiviy.class);
        waitFor(() -> "服务器异常,解析错误".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.setErrorPage(false);

        // Backend 1.0 is not newer than the installed 1.9, so the check reports the app as
        // current.
        BackendServer.setVersion("1.0", "");
        ShadowAlertDialog.reset();
        start(UpDataActiviy.class);
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(check);
    }
}
