/*
 * Edits the signed-in user's avatar, nickname and sex, and saves them to the server. initData logs
 * in again with the stored user name and password through HttpWorkTask, then loads the current
 * profile into the views, nicikName and sex. The avatar comes from the camera, which writes
 * straight to FileUtils.USERICON, or from the gallery, whose image is decoded and written to the
 * same path. Either way, onActivityResult keeps the decoded Bitmap in bmp and sets isSetIcon.
 * saveInfo posts the fields and attaches the icon file only when isSetIcon is true and the file
 * exists; after a 200 reply, update2HX uploads bmp as a PNG through DemoHelper's profile manager.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.UserInfo;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

/**
 * 功能:编辑个人信息
 */
public class EditInfoActivity extends BaseActivity {

    /**
     * Kept so the sex dialog's cancel button can dismiss it.
     */
    AlertDialog mDialog;
    RoundImageView iv_user_icon;

    TextView tv_nick_name;
    TextView tv_sex;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * The content URI returned by the gallery pick.
     */
    private Uri photoUri;
    /**
     * The target file handed to the camera; only takePhoto sets it, and onActivityResult checks
     * that it exists after the camera returns.
     */
    File mFile;
    PopupWindow mPopupWindow;
    /**
     * The current nickname, loaded from the server profile and replaced by setNickName; saveInfo
     * sends an empty string while it is null.
     */
    String nicikName;
    /**
     * 0 selects the first label and any other value the second, both on screen and in the value
     * sent to the server.
     */
    int sex;
    String userIconPath;
    BitmapUtils utils;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_info_edit);
        setTitle_top("个人信息");
        iv_user_icon = (RoundImageView) findViewById(R.id.iv_user_icon);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        // The BitmapUtils instance is created once and shows icon_person while the avatar URL
        // loads.
        if (utils == null) {
            utils = new BitmapUtils(this);
            utils.configDefaultLoadingImage(R.drawable.icon_person);
        }
    }

    @Override
    public void initData() {
        super.initData();
        String username = SPUtils.getUsername();
        final String pwd = SPUtils.getPwd();
        // The profile is fetched by posting the stored credentials to the login URL and reading
        // "userinfo" from the answer.
        new HttpWorkTask().addBodyParams("username",username)
                .addBodyParams("pwd", pwd).sendPost(UrlUtils.LOGIN_POST, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json = null;
                try {
                    json = JSON.parseObject(responseInfo.result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success needs a JSON body whose "message" is 200; a parse failure leaves json
                // null and leads to the failure toast.
                if (json != null && json.getIntValue("message") == 200) {
                    UserInfo userinfo = JSON.parseObject(json.getString("userinfo"), UserInfo.class);
                    // The avatar is loaded from the URL in the profile's src field.
                    utils.display(iv_user_icon,userinfo.getSrc());
                    nicikName = userinfo.getNickname();
                    tv_nick_name.setText(nicikName);
                    sex = userinfo.getSex();
                    // Any value other than 0 shows the second label.
                    tv_sex.setText(sex == 0 ? "男" : "女");
                }else{
                    ToastUtils.showToast(EditInfoActivity.this,"获取个人信息失败");
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(EditInfoActivity.this, getString(R.string.internet_error));
            }
        });
    }

    /**
     * Shows the photo-source popup below the tapped view; onActivityResult dismisses it when
     * either picker returns.
     */
    public void setUserIcon(View view) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = mInflater.inflate(R.layout.popwindow_getpicture, null);
        // The popup covers the screen and takes focus; the empty BitmapDrawable background set
        // below lets outside touches dismiss it.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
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
        mPopupWindow.showAsDropDown(view);
    }

    public void setNickName(View view) {
        final EditText inputServer = new EditText(this);
        inputServer.setHint("请输入昵称");
        inputServer.setBackgroundColor(getResources().getColor(R.color.transparent));
        inputServer.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("昵称").setView(inputServer).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The input is only trimmed, so an empty entry is kept as an empty nickname.
                nicikName = inputServer.getText().toString().trim();
                tv_nick_name.setText(nicikName);
            }
        });
        builder.show();
    }

    /**
     * Holds the pending choice until it is confirmed, then resets to 0 to match the dialog's
     * preselected first item.
     */
    int sexCache = 0;

    public void setUserSex(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        String[] sexs = {"男", "女"};
        // Index 0 is preselected, so confirming without tapping an item keeps the current
        // sexCache.
        builder.setSingleChoiceItems(sexs, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sexCache = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sex = sexCache;
                tv_sex.setText(sex == 0 ? "男" : "女");
                sexCache = 0;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mDialog is the dialog returned by builder.show() below.
                mDialog.dismiss();
            }
        });
        mDialog = builder.show();
    }

    public void setPassWord(View view) {
        startActivity(new Intent(this, FindPasswordActivity.class));
    }

    /**
     * Set only when a picture was taken or picked on this screen; saveInfo uses it to decide
     * whether to attach the icon file.
     */
    boolean isSetIcon;
    public void saveInfo(View view) {
        ToastUtils.showToast(this,"正在保存个人信息");
        HttpWorkTask httpWorkTask=new HttpWorkTask();
        File file= new File(FileUtils.USERICON);
        // Both checks are needed: an existing USERICON file is left out unless a new picture was
        // chosen here, and a chosen picture is left out if its file is missing.
        if(isSetIcon&&file.exists()){
            httpWorkTask.addBodyParams("usericon", file);
        }
        httpWorkTask.addBodyParams("username", SPUtils.getUsername())
                .addBodyParams("nickname", URLEncoder.encode(nicikName == null ? "" : nicikName))
                .addBodyParams("sex", sex + "").sendPost(UrlUtils.UPDATA_USERR_INFO, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = JSON.parseObject(responseInfo.result);
                    // A body without "message" makes getInteger return null, and unboxing it
                    // throws; that exception, like a parse error, is caught and only logged, with
                    // no toast.
                    int code = json.getInteger("message");
                    if (code == 200) {
                        ToastUtils.showToast(EditInfoActivity.this, "成功保存信息");
                        // The avatar is pushed to the chat profile only after the server accepts
                        // the save.
                        update2HX();
                    } else {
                        ToastUtils.showToast(EditInfoActivity.this, "保存信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(EditInfoActivity.this, getString(R.string.internet_error));
            }
        });
    }
    Bitmap bmp;
    /**
     * Compresses bmp to PNG on a background thread and passes the bytes to uploadUserAvatar; it
     * does nothing when no picture was chosen.
     */
    private void update2HX(){
        new Thread(){
            @Override
            public void run() {
                if(bmp!=null){
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG,100,baos);
                    DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(baos.toByteArray());
                }
            }
        }.start();
    }
    private void takePhoto() {
        String sdcardStatus = Environment.getExternalStorageState();
        // The camera route needs mounted external storage; otherwise it only shows a toast.
        if (sdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(FileUtils.CACHEPATH);
            if (!path.exists()) {
                // mkdir creates only the last directory level, so CACHEPATH's parent must already
                // exist.
                path.mkdir();
            }
            mFile = new File(FileUtils.USERICON);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its image to mFile, so onActivityResult reads that file instead of
            // the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            ToastUtils.showToast(EditInfoActivity.this, "SD不存在");
            return;
        }
    }

    /**
     * 选择图库图片
     */
    private void pickPhoto() {
        Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the picker popup whenever any request returns, whatever its result.
        if (mPopupWindow != null)
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/16 of the width and height, so a 4000x3200 photo becomes about 250x200,
            // which keeps memory small.
            options.inSampleSize = 16;
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Success requires the file the camera was told to write to exist.
                if (mFile != null && mFile.exists()) {
                    isSetIcon=true;
                    bmp = BitmapFactory.decodeFile(mFile.getPath(), options);
                    iv_user_icon.setImageBitmap(bmp);
                } else {
                    ToastUtils.showToast(EditInfoActivity.this, "拍摄的照片不存在");
                }
            }
        } else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    ToastUtils.showToast(EditInfoActivity.this, "选择图片文件出错");
                } else {
                    String picPath = null;
                    photoUri = data.getData();
                    if (photoUri == null) {
                        ToastUtils.showToast(EditInfoActivity.this, "选择图片文件出错");
                    } else {
                        // The URI's path is the fallback when the media query returns no cursor.
                        picPath = photoUri.getPath();
                        String[] projection = {MediaStore.Images.Media.DATA};
                        // Looks up the file path in the DATA column and reads the first row.
                        Cursor cursor = managedQuery(photoUri, projection, null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor
                                    .getColumnIndexOrThrow(projection[0]);
                            cursor.moveToFirst();
                            picPath = cursor.getString(columnIndex);
                        }
                        // Only these exact endings are accepted, so a path like photo.Jpg, or one
                        // with no extension, is rejected.
                        if (picPath != null
                                && (picPath.endsWith(".png")
                                || picPath.endsWith(".PNG")
                                || picPath.endsWith(".jpg")
                                || picPath.endsWith(".JPG")
                                || picPath.endsWith(".jpeg")
                                || picPath.endsWith(".JPEG")
                                || picPath.endsWith(".BMP")
                                || picPath.endsWith(".bmp"))) {
                            bmp = BitmapFactory.decodeFile(picPath, options);
                            // The scaled-down bitmap is written to USERICON so saveInfo uploads
                            // the same file as on the camera route.
                            FileUtils.bmp2File(bmp,FileUtils.USERICON);
                            isSetIcon=true;
                            iv_user_icon.setImageBitmap(bmp);
                        } else {
                            ToastUtils.showToast(EditInfoActivity.this, "选择的文件格式不正确");
                        }
                    }
                }
            }
        }
    }
}
