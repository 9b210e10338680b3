package com.bradetro.zunyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.utils.FileUtils;

import org.junit.Test;

import java.time.Duration;

public class BianMingFragmentTest extends AppTestBase {

    /** Runs WelcomActivity, opens MainActivity with the intent it starts, and selects tab 2. */
    public static MainActivity openServices() {
        long t0 = System.currentTimeMillis();
        WelcomActivity welcome = start(WelcomActivity.class);
        System.out.println("w " + (System.currentTimeMillis() - t0));
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        System.out.println("w2 " + (System.currentTimeMillis() - t0));
        MainActivity main = start(MainActivity.class, nextStarted(welcome));
        System.out.println("m " + (System.currentTimeMillis() - t0));
        main.selectBm(null);
        settle();
        System.out.println("s " + (System.currentTimeMillis() - t0));
        return main;
    }

    /** The backend's JSON answer to a GET. */
    public static JSONObject backend(String url) {
        return JSON.parseObject(FileUtils.readhttpFile(url));
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("BianMingFragment").getView();
    }

    /** Taps the tile with this name as a finger does and returns the screen it started, or null. */
    public static Intent tapTile(MainActivity main, String name) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((BianMinItem) grid.getItemAtPosition(i)).getName())) {
                View tile = grid.getChildAt(i - grid.getFirstVisiblePosition());
                grid.performItemClick(tile, i, i);
                settle();
                return nextStarted(main);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static void touch(View view, int action, View at) {
        float x = at.getLeft() + at.getWidth() / 2f, y = at.getTop() + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void drag() {
        MainActivity main = openServices();
        GridView grid = grid(main);
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
        settle();
        for (int i = 0; i < grid.getCount(); i++) System.out.print(((BianMinItem) grid.getItemAtPosition(i)).getName() + " ");
        System.out.println();
        System.out.println("saved " + com.bradetro.zunyi.utils.SPUtils.getSP().getString("bmlist", null));
        System.out.println("started " + nextStarted(main));
    }
}
