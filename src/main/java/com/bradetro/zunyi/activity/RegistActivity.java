/*
 * Collects sign-up details and an optional avatar, then registers the user in two stages: a POST
 * to the app server, then an account on the chat server. getPicture opens a popup that launches
 * the camera or the gallery. onActivityResult decodes, rotates and saves the chosen image to
 * FileUtils.USERICON and sets isSetIcon, which regist reads to decide whether to attach the file.
 * regist needs check to pass first, because check fills the shared username, pwd, nickname and
 * phone fields, with pwd already MD5-hashed. InnerHandler handles the server reply and starts
 * HXRegistThread on success; that thread reports back as message 1 or 2.
 */
package com.bradetro.zunyi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.utils.BitMapUtils;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.LogUtils;
import com.bradetro.zunyi.utils.MD5Utils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 注册
 *
 */
public class RegistActivity extends BaseActivity {
    /**
     * Request codes passed back to onActivityResult so it can tell a camera result from a gallery
     * result.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;//照相
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;//从图库选择
    Bitmap bmp;
    EditText mEt_pwd,mEt_username,mEt_nickname,mEt_phone;
    ImageView mIv_user_icon;
    /**
     * Set only after an image has been saved to USERICON; regist attaches the file only when this
     * is true and the file exists.
     */
    boolean isSetIcon;
    PopupWindow mPopupWindow;
    /**
     * Target file for the camera capture; onActivityResult reads it back, so it is assigned before
     * the camera intent starts.
     */
    File mFile;
    RadioButton mRb_man,mRb_woman;
    ProgressDialog mProgressDialog;
    private Uri photoUri;
    /**
     * Filled by check and read later by regist, InnerHandler and HXRegistThread; once check
     * passes, pwd holds the MD5 digest rather than the typed text.
     */
    String username,pwd,nickname,phone;
    /**
     * 0 when the man button is checked, 1 otherwise; set in regist.
     */
    int sex;

    @Override 
    public void initView() {
        setContentView(R.layout.activity_regist);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mEt_username = (EditText) findViewById(R.id.et_username);
        mEt_nickname = (EditText) findViewById(R.id.et_nickname);
        mIv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        TextView tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        tv_title_top.setText("注册");
        mRb_man = (RadioButton) findViewById(R.id.rb_man);
        // Man is preselected, so one radio button is checked from the start and sex always gets a
        // value.
        mRb_man.setChecked(true);
        mRb_woman = (RadioButton) findViewById(R.id.rb_woman);

    }

    /**
     * 检查输入合法性
     * @return 能否注册
     */
    private boolean check(){
        // Every call re-reads all four fields from the views, so a digest left in pwd by an
        // earlier call that failed on the phone check does not carry over.
        boolean result = false;
        username = mEt_username.getText().toString().trim();
        pwd = mEt_pwd.getText().toString().trim();
        nickname = mEt_nickname.getText().toString().trim();
        phone = mEt_phone.getText().toString().trim();

        if (TextUtils.isEmpty(username)||TextUtils.isEmpty(pwd)){
            ToastUtils.showToast(this,"用户名或密码不能为空");
            return result;
        }

        // Spaces would also fail the regex below; checking them first gives the user this more
        // specific message.
        if (username.contains(" ")){
            ToastUtils.showToast(this,"用户名不能带有空格");
            return result;
        }

        // \w matches letters, digits and underscore, so "ab_1" (4 characters) passes while "abc"
        // (3) or an 11-character name fails.
        String nameRull = "[\\w]{4,10}";
        if (!username.matches(nameRull)){
            ToastUtils.showToast(this,"用户名为4到10位英文或数字");
            return result;
        }

        // Same character class with length 6 to 16, tested on the raw text before it is hashed.
        String pwdRull = "[\\w]{6,16}";
        if (!pwd.matches(pwdRull)){
            ToastUtils.showToast(this,"密码为6到16位英文或数字");
            return result;
        }
        // Hashing here means the app server POST, the chat account and the saved preferences all
        // receive the digest.
        pwd = MD5Utils.getMD5(pwd);

        // Only the length is tested, so any 11-character input such as "13800000000" passes.
        if (phone.length()!=11){
            ToastUtils.showToast(this,"请输入正确的手机号");
            return result;
        }
        result = true;
        return result;
    }

    /**
     * 调用系统摄像头或者从相册获取图片
     * @param view
     */
    public void getPicture(View view){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.popwindow_getpicture, null);
        // A full-screen, focusable popup; the empty BitmapDrawable background lets a touch outside
        // the content dismiss it.
        mPopupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        popView.findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        popView.findViewById(R.id.ll_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // onActivityResult dismisses this popup once either picker returns.
        mPopupWindow.showAsDropDown(view);
    }

    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡，如果有sd卡存入sd卡
            // The directory is created before the camera starts so that the camera app can write
            // into the target file.
            File dir = new File(FileUtils.CACHEPATH);
            if(!dir.exists()){
                dir.mkdirs();
            }
            mFile = new File(FileUtils.USERICON);//设置路径
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT makes the camera write the full image to mFile instead of returning it
            // in the result intent, so onActivityResult reads the file rather than data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            ToastUtils.showToast(this, "SD不存在");
        }
    }

    /**
     * 从相册中选取照片
     */
    private void pickPhoto() {

        Intent intent = new Intent();
        intent.setType("image/*");// 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_GET_CONTENT); // 使用以上这种模式，并设置上面的type为image/*时，会打开系统自带的图库文件夹
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This dismissal runs for any request or result code, so a cancelled pick also closes the
        // popup.
        if(mPopupWindow!=null){
            if (mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;

        // 相机拍图片
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Both branches follow the same steps: decode with 480 and 800 as size arguments,
                // rotate by the degree read from the file, save to USERICON and show the image.
                // USERICON therefore holds the processed image whichever source was used.
                if(mFile!=null&&mFile.exists()){
                    isSetIcon=true;
                    int degree =  BitMapUtils.readPictureDegree(mFile.getPath());
                    Bitmap bp = BitMapUtils
                            .decodeSampledBitmapFromFile(mFile.getPath(), 480, 800);
                    bp = BitMapUtils.rote(bp, degree);
                    // This overwrites the camera's original file with the rotated, downsampled
                    // copy, which regist later uploads.
                    BitMapUtils.saveBmp2File(bp,mFile.getPath());
                    mIv_user_icon.setImageBitmap(bp);

                }else{
                    ToastUtils.showToast(this, "拍摄的照片不存在");
                }
            }
            //从图库选图片
        } else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {

            if (resultCode == RESULT_OK) {
                if (data == null) {
                    ToastUtils.showToast(this, "选择图片文件出错");
                } else {
                    photoUri = data.getData();
                    if (photoUri == null) {
                        ToastUtils.showToast(this, "选择图片文件出错");
                        return;
                    }
                    // The Uri path is kept as a fallback when the media query returns no cursor;
                    // when a cursor exists, the DATA column replaces it with the file path.
                    String picPath = photoUri.getPath() ;
                    String[] projection = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(photoUri, projection, null, null,
                            null);
                    if (cursor != null) {
                        int columnIndex = cursor
                                .getColumnIndexOrThrow(projection[0]);
                        cursor.moveToFirst();
                        picPath = cursor.getString(columnIndex);
                    }
                    // Only these extensions in all lower or all upper case are accepted; "a.Jpg"
                    // or a null path gets the format error.
                    if (picPath != null && (picPath.endsWith(".png")  || picPath.endsWith(".PNG")  || picPath.endsWith(".jpg")
                            || picPath.endsWith(".JPG") || picPath.endsWith(".jpeg") || picPath.endsWith(".JPEG")
                            ||picPath.endsWith(".BMP")||picPath.endsWith(".bmp"))) {
                        File file = new File(FileUtils.USERICON);
                        // The parent directory is created here because the gallery route never
                        // passes through takePhoto, which otherwise makes it.
                        file.getParentFile().mkdirs();
                        Bitmap bp = BitMapUtils.decodeSampledBitmapFromFile(picPath,480,800);
                        int degree = BitMapUtils.readPictureDegree(picPath);
                        bp = BitMapUtils.rote(bp, degree);
                        BitMapUtils.saveBmp2File(bp,file.getPath());
                        // This is set only after the save succeeds in this screen, so a USERICON
                        // file left from earlier is not attached unless a new image was chosen.
                        isSetIcon=true;
                        mIv_user_icon.setImageBitmap(bp);
                    } else {
                        ToastUtils.showToast(this, "选择的文件格式不正确");
                    }
                }

            }
        }

    }

    /**
     * 点击登录按钮
     * @param view
     */
    public void toLogin(View view){
        // Finishing makes the login screen replace this one rather than stack on top of it.
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    /**
     * 注册
     * @param view
     */
    public void regist(View view){
        // check must pass first; it fills the fields used in the request below.
        if (check()){
            mProgressDialog = ProgressDialog.show(this,null,"正在进行注册...");
            // The dialog cannot be cancelled by the user; only the failure callback or
            // InnerHandler dismisses it.
            mProgressDialog.setCancelable(false);
            sex = mRb_man.isChecked()?0:1;
            HttpWorkTask task = new HttpWorkTask()
                    .addBodyParams("methodtype","regi")
                    .addBodyParams("username",username)
                    .addBodyParams("pwd",pwd)
                    .addBodyParams("nickname",nickname)
                    .addBodyParams("sex",sex+"")
                    .addBodyParams("phone",phone);
            // The avatar is sent as the file field "src" only when one was chosen in this screen
            // and the file still exists.
            if (isSetIcon&&new File(FileUtils.USERICON).exists()){
                task.addBodyParams("src",new File(FileUtils.USERICON));
            }

            task.sendPost(UrlUtils.FUNCTION, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The raw reply body goes to InnerHandler as message 0, so parsing and UI
                    // updates run on the thread where the handler was created.
                    Message msg =  handler.obtainMessage();
                    msg.what =0;
                    msg.obj = responseInfo.result;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    mProgressDialog.dismiss();
                    ToastUtils.showToast(RegistActivity.this,"注册失败，请检查网络连接");
                }
            });
        }
    }

    private Handler handler = new InnerHandler(this);

    /**
     * Dispatches on what: 0 carries the app server reply, 1 means the chat account was created,
     * and 2 carries a failure text from HXRegistThread.
     */
    static class InnerHandler extends Handler {
        RegistActivity mActivity;

        InnerHandler(RegistActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String content = (String) msg.obj;
                    try {
                        JSONObject json = JSON.parseObject(content);
                        // A message value of 0 means the app server accepted the user, 1 means the
                        // name is taken, and any other value is shown as a server error. A
                        // non-JSON body or a missing key ends in the catch.
                        int result = json.getInteger("message");
                        if (result == 0) {
                            // The progress dialog stays up here; it is dismissed only when
                            // HXRegistThread reports back as message 1 or 2.
                            new HXRegistThread(mActivity).start();
                        } else {
                            mActivity.mProgressDialog.dismiss();
                            ToastUtils.showToast(mActivity, result == 1 ? "该用户名已被占用" : "服务器异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mActivity.mProgressDialog.dismiss();
                        ToastUtils.showToast(mActivity, "服务器异常,解析错误");
                    }
                    break;
                }
                case 1://环信注册成功了
                    mActivity.mProgressDialog.dismiss();
                    ToastUtils.showToast(mActivity, "注册成功！");
                    // The saved pwd is the digest, the same value sent to both servers.
                    SPUtils.getSP().edit()
                            .putString("username", mActivity.username)
                            .putString("pwd", mActivity.pwd)
                            .putString("nickname", mActivity.nickname)
                            .apply();
                    mActivity.finish();
                    break;
                case 2://环信注册失败
                    mActivity.mProgressDialog.dismiss();
                    ToastUtils.showToast(mActivity, (String) msg.obj);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Creates the chat-server account on its own thread and reports through the activity's
     * handler: message 1 on success, or message 2 with a text on failure.
     */
    private static class HXRegistThread extends Thread {

        RegistActivity mActivity;
        HXRegistThread(RegistActivity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            try {
                // call method in SDK
                EMChatManager.getInstance().createAccountOnServer(mActivity.username, mActivity.pwd);
                DemoHelper.getInstance().setCurrentUserName(mActivity.username);
                if (mActivity.bmp!=null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    mActivity.bmp.compress(Bitmap.CompressFormat.PNG, 90, baos);
                    DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(baos.toByteArray());
                }
                mActivity.handler.sendEmptyMessage(1);
            } catch (final EaseMobException e) {//注册失败
                Message msg =  mActivity.handler.obtainMessage();
                msg.what = 2;
                int errorCode = e.getErrorCode();
                // Maps the error code to the text shown: -1001 uses the internet_error string, an
                // existing user and -1021 get their own texts, and any other code gets a generic
                // failure.
                if (errorCode == -1001){
                    msg.obj = mActivity.getResources().getString(R.string.internet_error);
                }else if(errorCode == EMError.USER_ALREADY_EXISTS){
                    msg.obj = "用户已存在！";
                }else if(errorCode == -1021){
                    msg.obj = "注册失败，无权限！";
                }else {
                    msg.obj = "注册失败！";
                }
                LogUtils.i("HX",(String)msg.obj);
                mActivity.handler.sendMessage(msg);
            }
        }
    }
    @Override
    public void toBack(View view) {
        finish();
    }

    /**
     * The legal statement opens without finishing this screen, so going back returns to the filled
     * form.
     */
    public void toShengMing(View view){
        startActivity(new Intent(this,LegalStatementActivity.class));
    }
}
