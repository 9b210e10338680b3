/*
 * Drives the gift screen against the test backend. After zhangsan logs in, it waits until the
 * score counters and today's flash sale match what the backend returns, then follows the goods,
 * share and recommend-code paths and opens the red-paper and instructions screens. Recommend-code
 * results are judged by reading lisi's backend score before and after each submission. A second
 * test serves the error page for the score and lets the main looper settle repeatedly, then checks
 * that the process was not killed.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The gift screen (score counters, flash sale, share, recommend code) and its two screens. */
public class GiftActivityTest extends AppTestBase {

    /**
     * Takes the recommend code from the profile the backend answers to this login; a refused login
     * yields a null profile, so getString would throw.
     */
    static String code(String user, String password) {
        return LoginActivityTest.userinfo(user, password).getString("recommendcode");
    }

    /** Sends a recommend code through the dialog; returns the toast it ends with. */
    static String recommend(GiftActivity gift, String code) {
        // Clears the toast record so the wait below can only be satisfied by a toast this
        // submission raises, not one left by an earlier call.
        ShadowToast.reset();
        click(gift, R.id.ll_tuijianma);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's submission is answered asynchronously, so this polls until some toast
        // appears and returns that one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void scoresFlashSaleShareAndCode() {
        login("zhangsan", "123456");
        JSONObject mine = score("zhangsan");
        JSONObject sale = getJson(UrlUtils.HOTGOODS).getJSONArray("contentList").getJSONObject(0);
        GiftActivity gift = start(GiftActivity.class);
        // Both values are filled from backend answers after start, so the screen is polled until
        // the score and the sale name match.
        waitFor(() -> text(gift, R.id.tv_score).equals(mine.getString("score"))
                && text(gift, R.id.tv_miaosha_name).equals("今日秒杀: " + sale.getString("name")));
        // The four counters are compared as one joined string, each label followed by two newlines
        // and its count, so a count shown in the wrong view also fails.
        assertEquals("阅读\n\n" + mine.get("readcount") + "分享\n\n" + mine.get("sharecount") + "推荐\n\n"
                + mine.get("recommendcount") + "社区\n\n" + mine.get("reportcount"), text(gift, R.id.tv_readcount)
                + text(gift, R.id.tv_sharecount) + text(gift, R.id.tv_adcount) + text(gift, R.id.tv_reportcount));
        // The server opens the sale an hour before its own clock; PlayFragment compares with
        // System.currentTimeMillis(), which in app classes is the same real clock.
        assertEquals("秒杀火热进行中", text(gift, R.id.tv_miaosha_time));
        assertEquals("数量: " + sale.getString("killcount"), text(gift, R.id.tv_miaosha_count));
        click(gift, R.id.iv_goods);
        assertEquals(sale.getString("contentid"), ((Goods) nextStarted(gift).getSerializableExtra("content")).getContentid());

        click(gift, R.id.ll_store);
        // The share click starts a chooser; the intent actually sent sits inside it as
        // EXTRA_INTENT.
        Intent send = nextStarted(gift).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("recommendAPP.html?tjm=" + code("zhangsan", "123456")));

        long recommended = score("lisi").getLongValue("recommendcount"), points = score("lisi").getLongValue("score");
        // zhangsan submits lisi's code, and lisi, the code's owner, gains one recommend and 10
        // points; for example a score of 40 becomes 50.
        assertEquals("成功提交推荐码", recommend(gift, code("lisi", "654321")));
        assertEquals(recommended + 1, score("lisi").getLongValue("recommendcount"));
        assertEquals(points + 10, score("lisi").getLongValue("score"));
        // A blank code and an unknown one each get their own toast, and the unchanged recommend
        // count shows neither was credited.
        assertEquals("推荐码不能为空", recommend(gift, " "));
        assertEquals("提交推荐码失败", recommend(gift, "ZY0000"));
        assertEquals(recommended + 1, score("lisi").getLongValue("recommendcount"));

        click(gift, R.id.ll_redpaper);
        RedPaperActivity paper = start(RedPaperActivity.class, nextStarted(gift));
        assertEquals("红包详情", text(paper, R.id.tv_title_top));
        click(paper, R.id.bt_ok);
        assertTrue(paper.isFinishing());
        click(gift, R.id.tv_howto);
        assertEquals("说明", text(start(StoreInstructionActivity.class, nextStarted(gift)), R.id.tv_title_top));
    }

    @Test
    public void anErrorPageForTheScoreCrashesNothing() {
        login("zhangsan", "123456");
        BackendServer.setErrorPage(true);
        start(GiftActivity.class);
        // Five settle rounds give the screen's failing score request time to come back and be
        // handled before the kill check.
        for (int i = 0; i < 5; i++) settle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
