/*
 * Posts reports through UploadActivity, first from the around list with a type of 1 and then from
 * the 爆料 tile, and tests the rules that block a post. Photos come from two sources: images copied
 * into the Pictures folder, which the gallery option picks up, and a JPEG written to the camera
 * intent's output URI with an EXIF turn. Each post is checked against BackendServer.reports(),
 * whose newest entry is at index 0, and against the user's reportcount score. Back on the main
 * screen, the result intent makes the around list reload and show the new report with its
 * pictures.
 */
package com.bradetro.zunyi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bradetro.zunyi.AppTestBase;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.TopItem;
import com.bradetro.zunyi.fragment.TopNewsFragmentTest;
import com.bradetro.zunyi.server.BackendServer;
import com.bradetro.zunyi.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class UploadActivityTest extends AppTestBase {

    /**
     * A path relative to the working directory, holding the PNGs that gallery copies.
     */
    static final File IMG = new File("stubs/server/data/app/img");

    /** Puts images in the device's Pictures folder, where the gallery finds them. */
    static void gallery(String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Files.copy throws FileAlreadyExistsException if a name is already in the Pictures
        // folder, so each name can be copied only once per device state.
        for (String name : names) Files.copy(new File(IMG, name).toPath(), new File(dir, name).toPath());
    }

    /**
     * Opens the picture popup, clicks the option with the given id inside its content view, and
     * settles so that the chosen photos are added.
     */
    static void pick(UploadActivity upload, int id) {
        upload.getPicture(null);
        upload.mPopupWindow.getContentView().findViewById(id).performClick();
        settle();
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void postFromAroundAndTile() throws Exception {
        login("zhangsan", "123456");
        MainActivity main = TopNewsFragmentTest.around();
        click(main, R.id.iv_shangchuan);
        ShadowActivity.IntentForResult toUpload = shadowOf(main).getNextStartedActivityForResult();
        // The around list starts the upload for a result with request code 5; the same intent
        // carries the result back to main later on.
        assertEquals(5, toUpload.requestCode);
        UploadActivity upload = start(UploadActivity.class, toUpload.intent);
        assertEquals("发表社区热点", text(upload, R.id.tv_title_top));
        // The location is filled in from the around screen before the user types anything.
        assertEquals("凤凰路3号", text(upload, R.id.tv_locate));
        type(upload, R.id.et_title, "路面塌陷");
        type(upload, R.id.et_desc, "人民路中段路面塌陷");

        // two photos from the gallery, one from the camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gallery("red.png", "green.png");
        pick(upload, R.id.ll_pick_photo);
        // Both copied images are picked in a single gallery pass.
        assertEquals(2, upload.mFilePaths.size());
        pick(upload, R.id.ll_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a camera that keeps the photo lying on its side and notes the turn in EXIF
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            // A 60-wide, 30-high JPEG at quality 90 is written to the path the camera was told to
            // use.
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(3, upload.mFilePaths.size());
        Bitmap upright = BitmapFactory.decodeFile(upload.mFilePaths.get(2));
        // The stored photo is 30 by 60, so the activity turned the pixels by the 90-degree EXIF
        // tag and swapped width and height.
        assertEquals("30x60", upright.getWidth() + "x" + upright.getHeight());
        for (int i = 0; i < 3; i++) assertFalse(upload.mList.get(i).getDrawable() == null);

        // Read before sending so that the later wait can expect exactly one more report.
        int reports = score("zhangsan").getIntValue("reportcount");
        click(upload, R.id.btn_title_right);
        waitFor(() -> upload.isFinishing());
        assertEquals(UploadActivity.FLAG_UPLOAD_SUCCESS, shadowOf(upload).getResultCode());
        Map<String, Object> posted = BackendServer.reports().get(0);
        assertEquals("路面塌陷", posted.get("title"));
        assertEquals("人民路中段路面塌陷", posted.get("desc"));
        assertEquals("凤凰路3号", posted.get("location"));
        // The around screen's post carries flag "1"; the tile's post later carries "0".
        assertEquals("1", posted.get("flag"));
        List<String> pics = (List<String>) posted.get("manypic");
        for (int i = 0; i < 3; i++) {
            // The URLs in manypic keep the order of mFilePaths, and each serves the same bytes as
            // its local file.
            assertArrayEquals(Files.readAllBytes(new File(upload.mFilePaths.get(i)).toPath()), fetch(pics.get(i)));
        }
        // the score post counts one report more
        waitFor(() -> score("zhangsan").getIntValue("reportcount") == reports + 1);

        // MainActivity reloads the list, which shows the new report with its pictures
        shadowOf(main).receiveResult(toUpload.intent, UploadActivity.FLAG_UPLOAD_SUCCESS, null);
        waitFor(() -> TopNewsFragmentTest.rows(main).stream().anyMatch(r -> r.getId().equals(posted.get("id"))));
        TopItem top = TopNewsFragmentTest.rows(main).get(0);
        assertEquals(pics, top.getManypic());
        // The new report is the first row, with the posted picture URLs and a distance of 0.
        assertEquals(0, top.getDistance());
        LinearLayout imgs = (LinearLayout) TopNewsFragmentTest.row(main, top.getId()).findViewById(R.id.ll_imgs);
        assertEquals(3, imgs.getChildCount());

        // the 爆料 tile posts with type 0
        main.selectBm(null);
        settle();
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentByTag("BianMingFragment").getView()
                .findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The tile is found by its name rather than a fixed position; every tile with a
            // matching name is clicked.
            if ("爆料".equals(((BianMinItem) grid.getAdapter().getItem(i)).getName())) grid.performItemClick(null, i, i);
        }
        UploadActivity tile = start(UploadActivity.class, nextStarted(main));
        assertEquals("爆料", text(tile, R.id.tv_title_top));
        type(tile, R.id.et_title, "违章停车");
        type(tile, R.id.et_desc, "小区门口有车堵路");
        click(tile, R.id.btn_title_right);
        waitFor(() -> tile.isFinishing());
        assertEquals("违章停车", BackendServer.reports().get(0).get("title"));
        assertEquals("0", BackendServer.reports().get(0).get("flag"));
    }

    @Test
    public void postRules() throws Exception {
        // Every refused post below must leave this count unchanged.
        int stored = BackendServer.reports().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("type", 1);

        // not logged in: sent to log in
        UploadActivity upload = start(UploadActivity.class, intent);
        type(upload, R.id.et_title, "标题");
        type(upload, R.id.et_desc, "描述");
        click(upload, R.id.btn_title_right);
        assertEquals("您未登录请先登录", ShadowToast.getTextOfLatestToast());
        // A logged-out submit shows a toast and starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(upload).getComponent().getClassName());

        // title and text are both required
        login("zhangsan", "123456");
        // A title of a single space is refused like an empty description: both fields are required
        // and the space counts as empty.
        type(upload, R.id.et_title, " ");
        click(upload, R.id.btn_title_right);
        assertEquals("请填写标题和描述", ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_title, "标题");
        type(upload, R.id.et_desc, "");
        click(upload, R.id.btn_title_right);
        assertEquals("请填写标题和描述", ShadowToast.getTextOfLatestToast());
        // Settling before the count check shows that nothing was sent in the background.
        settle();
        assertEquals(stored, BackendServer.reports().size());

        // at most six photos
        gallery("red.png", "orange.png", "yellow.png", "green.png", "cyan.png", "blue.png", "purple.png");
        pick(upload, R.id.ll_pick_photo);
        assertEquals(6, upload.mFilePaths.size());
        upload.getPicture(null);
        assertEquals("选择图片的数量已达到上限", ShadowToast.getTextOfLatestToast());

        // a user the backend does not know is refused
        SPUtils.getSP().edit().putString("username", "nobody").apply();
        type(upload, R.id.et_desc, "描述");
        click(upload, R.id.btn_title_right);
        waitFor(() -> "服务器异常，上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upload.isFinishing());
        assertEquals(stored, BackendServer.reports().size());
        assertNull(nextStarted(upload));

        // so is a post that the backend answers with an error page
        SPUtils.getSP().edit().putString("username", "zhangsan").apply();
        // The toast is reset because the wait looks for the same text as the previous failure, and
        // a stale toast would end it at once.
        ShadowToast.reset();
        BackendServer.setErrorPage(true);
        click(upload, R.id.btn_title_right);
        waitFor(() -> "服务器异常，上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the error-page failure the progress dialog is no longer showing.
        assertFalse(upload.mDialog.isShowing());
    }
}
