package com.bradetro.zunyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Base of the screen tests: the backend stand-in runs once per JVM (its address set before any app
 * class reads UrlUtils) and is reseeded before each test, and the app's static state is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        BackendServer.start();
    }

    @Before
    public void resetState() {
        BackendServer.reset();
        EMChatManager.getInstance().clear();
        BaseApplication.getActivitys().clear();
        BaseApplication.getGoodsCar().clear();
        BaseApplication.isInit = false;
        SPUtils.initSP(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds: HTTP and image loads post back to it. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Lets pending background work post back, then runs what it posted. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the app as the launcher does: WelcomActivity, then the MainActivity it opens. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<WelcomActivity> welcome = Robolectric.buildActivity(WelcomActivity.class).setup();
        waitFor(() -> welcome.get().isFinishing());
        Intent main = nextStarted(welcome.get());
        welcome.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    public static MainActivity startApp() {
        return startMain().get();
    }

    /** The side menu's list. */
    public static ListView menu(MainActivity main) {
        return (ListView) main.findViewById(R.id.lv_menu);
    }

    /** Logs in through LoginActivity, as a user does. */
    public static void login(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, password);
        login.login(null);
        waitFor(() -> login.isFinishing());
    }

    /** The backend's JSON answer to a GET. */
    public static JSONObject getJson(String url) {
        return JSON.parseObject(FileUtils.readhttpFile(url));
    }

    /** The user's counters and score on the backend. */
    public static JSONObject score(String user) {
        return getJson(String.format(UrlUtils.GETSCORE, user));
    }

    /** A page of zhangsan's orders on the backend, newest first. */
    public static JSONArray orders(int page) {
        return getJson(String.format(UrlUtils.GET_ORDER_LIST, page) + "zhangsan").getJSONArray("contentList");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) fail("nothing answered the click on " + view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the app started from this one, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
