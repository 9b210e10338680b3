/*
 * A screen for writing and posting either a news tip (type 0) or a community hot topic (any other
 * type) with up to six photos. Photos come from the camera or a GalleryFinal multi-select. Each
 * one is decoded within 480x800 bounds, saved as a JPEG under saveDir, shown in the next free
 * ImageView slot, and has its path added to mFilePaths. upload() first calls check() for login,
 * title and description. It then posts all files and fields to UrlUtils.FUNCTION while a progress
 * dialog runs. Cancelling that dialog cancels the request through onCancel, and a successful post
 * also sends a score request and returns FLAG_UPLOAD_SUCCESS.
 */
package com.bradetro.zunyi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.BitMapUtils;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上传页面  爆料 以及社区热点
 */
public class UploadActivity extends BaseActivity implements DialogInterface.OnCancelListener{
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_upload);		
		// A missing extra gives 0 and the tip title; the value is also sent as "flag".
		type = getIntent().getIntExtra("type", 0);		
		String title;
		if(type == 0){
			title = "爆料";
		}else{
			title = "发表社区热点";
		}
		((TextView)findViewById(R.id.tv_title_top)).setText(title);
		
		//设置地址
		tv_locate = (TextView) findViewById(R.id.tv_locate);
		// "火星" is the fallback when no location has been stored; upload sends the same default.
		if(SPUtils.getSP()!=null){
			tv_locate.setText(SPUtils.getSP().getString("location", "火星"));
		}		
		
		//标题和描述
		mEt_title = (EditText) findViewById(R.id.et_title);
		mEt_desc = (EditText) findViewById(R.id.et_desc);
		
		//图片
		mList.add((ImageView)findViewById(R.id.iv_photo1));
		mList.add((ImageView)findViewById(R.id.iv_photo2));
		mList.add((ImageView)findViewById(R.id.iv_photo3));
		mList.add((ImageView)findViewById(R.id.iv_photo4));
		mList.add((ImageView)findViewById(R.id.iv_photo5));
		mList.add((ImageView)findViewById(R.id.iv_photo6));
		//title
		Button btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setText("发布");
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//上传
				upload();
			}
		});
	}	
	
	
	/************选择需要上传的图片***************/
	List<ImageView> mList = new ArrayList<ImageView>();
	List<String> mFilePaths = new ArrayList<String>();//上传的文件路径
	/**
	 * Every path that adds an image increments count and appends to mFilePaths together, so count
	 * is both the image total and the index of the next free slot.
	 */
	int count = 0;//已选择的图片数
	File file;
	/**
	 * Names have one-second resolution. Gallery picks append count, so a batch saved within one
	 * second gets different names, for example <stamp>2.jpg for the third image.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	String saveDir = FileUtils.CACHEPATH + File.separator + "uploadimages";
	
	/*
	 * 增加六张图片显示
	 */
	public void getPicture(View v) {
		// Six is the number of preview slots in mList.
		if (mFilePaths.size() == 6) {//页面只可显示6张图片
			ToastUtils.showToast(this, "选择图片的数量已达到上限");
		} else {
			//弹出选择图片的窗口
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = mInflater.inflate(R.layout.popwindow_getpicture, null);
			TextView tv_desc = (TextView) popView.findViewById(R.id.tv_desc);
			tv_desc.setText("请选择图片");
			
			mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,		
					LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			popView.findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto(); // 打开照相机
					mPopupWindow.dismiss();
				}
			});
			popView.findViewById(R.id.ll_pick_photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickPhoto(); // 打开本地图库
					mPopupWindow.dismiss();
				}
			});
			// The full-screen chooser is anchored below the location label.
			mPopupWindow.showAsDropDown(tv_locate);
			
		}
	}
	
	/*************选择图片*********************/
	private void takePhoto() {
		// The camera is opened only when external storage is mounted; otherwise only a toast is
		// shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(saveDir);
			if (!dir.exists()) {// 确保dir目录存在
				dir.mkdirs();
			}
			//创建照片的名字，按照时间命名
			file = new File(saveDir, sdf.format(new Date())+".jpg");			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 打开相机的Intent			
			intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);//设置相机拍摄照片的方向				
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));// 这句作用是如果没有指定uri，则data就返回有数据！
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO); // 用户点击了从照相机获取									
		} else {
			ToastUtils.showToast(this, "SD不存在");
		}
	}
	
	/**
	 * private Uri mPhotoUri:手机相册选择向服务端传递数据
	 * private String mPicPath;用与进行压缩处理
	 */
	private Uri mPhotoUri;
	private String mPicPath;
	private void pickPhoto(){
		// Limits the gallery to the free slots, e.g. with four images chosen only two more can be
		// picked.
		int selectSize = 6;
		if(mFilePaths != null && mFilePaths.size()>0){
			selectSize  = selectSize-mFilePaths.size();
		}
		
		FunctionConfig config = new FunctionConfig.Builder()
        .setMutiSelectMaxSize(selectSize)
        .build();
		GalleryFinal.openGalleryMuti(SELECT_PIC_BY_PICK_PHOTO, config, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if(resultList != null && resultList.size()!=0){
                	for(PhotoInfo info : resultList){
                		//转化成文件
                		file=new File(saveDir,sdf.format(new Date())+count+".jpg");
                		// The folder is created here too, since takePhoto may never have run.
                		file.getParentFile().mkdirs();
                		Bitmap bp = BitMapUtils.decodeSampledBitmapFromFile(info.getPhotoPath(), 480, 800);
    					//将bitmap转化成file
    					BitMapUtils.saveBmp2File(bp, file.getPath());
    					//查看本地是否存在的方法
    			        if (file != null && file.exists()){
			            	//将文件的路径存起来，再压缩完之后一起上传
			            	mFilePaths.add(file.getPath());
			            	//在图片列表中把bitmap分别设置到父布局		            		
			            	mList.get(count).setImageBitmap(bp);
			            	count++;			            		    		
    			        }
                	}
                }
            }
            
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            	ToastUtils.showToast(UploadActivity.this, "获取相册图片失败");
            }
        });
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chooser is dismissed here as well, in case it is still showing when the camera
		// returns.
		super.onActivityResult(requestCode, resultCode, data);
		//取消弹窗
		if(mPopupWindow!=null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}	
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			if (resultCode == RESULT_OK) {// 如果调用照相机成功
				// file was set by takePhoto; if the camera wrote nothing there, the user gets a
				// toast and nothing is added.
				if (file != null && file.exists()) {
					// 得到旋转角度
					int degree = BitMapUtils.readPictureDegree(file.getPath());
					//得到bitmap
					Bitmap bitmap = BitMapUtils.
							decodeSampledBitmapFromFile(file.getPath(), 480, 800);
					// the file is saved upright, as the preview shows it
					if (degree != 0) {// 旋转角度不等于0，则旋转图片
						bitmap =BitMapUtils.rote(bitmap, degree);
					}
					//将bitmap转化成file
					BitMapUtils.saveBmp2File(bitmap, file.getPath());
					//查看本地是否存在的方法
		            if (file.exists()){
			            mList.get(count).setImageBitmap(bitmap);//在图片列表中把bitmap分别设置到父布局
			            mFilePaths.add(file.getPath());//将文件的路径存起来，再压缩完之后一起上传
			            count++;			            		    		
		            }    					
				}else{
					Toast.makeText(this, "照片文件保存失败", Toast.LENGTH_LONG).show(); // 点击图片不正常
				}				
			}
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// This branch handles a result that carries a Uri; GalleryFinal picks are handled in
			// the callback of pickPhoto.
			if (resultCode == RESULT_OK) {// 如果调用成功
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show(); // 点击图片不正常
				} else {
					mPhotoUri = data.getData();
					// The Uri's own path is the fallback when no MediaStore cursor is returned.
					mPicPath = mPhotoUri != null ? mPhotoUri.getPath() : null;
					if (mPhotoUri == null) {
						Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show(); // 点击图片不正常
					} else {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(mPhotoUri, projection, null, null, null);
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
							cursor.moveToFirst();
							mPicPath = cursor.getString(columnIndex);
						}
						//试着转化成图片
						File file = null;
						Bitmap bp = null;
						if (mPicPath != null) {
			                try{
			                	//转化成文件
			                	file=new File(saveDir,sdf.format(new Date())+".jpg");
			                	file.getParentFile().mkdirs();
			                	bp = BitMapUtils.decodeSampledBitmapFromFile(mPicPath, 480, 800);
			                	//将bitmap转化成file
								BitMapUtils.saveBmp2File(bp, file.getPath());								
							}catch(Exception e){
								// After a decode or save failure the copy may not exist, and the
								// check below then skips it.
								Toast.makeText(this,
										"图片加载出错，请选择正确的图片",
										Toast.LENGTH_LONG).show(); // 点击图片不正常
							}
						}else{
							Toast.makeText(this,
									"文件路径错误，获取图片失败", Toast.LENGTH_LONG)
									.show();
						}
						//如果不为空说明图片正确
			            if (file != null && file.exists()){
			            	mFilePaths.add(file.getPath());//将文件的路径存起来，再压缩完之后一起上传
			            	mList.get(count).setImageBitmap(bp);//在图片列表中把bitmap分别设置到父布局
			            	count++;			            		    		
			            }    	
					}
				}
			}
		}
		
	}
	/*********************请求模块**************************/	
	final public static int SELECT_PIC_BY_TACK_PHOTO = 1;//拍照
	final public static int SELECT_PIC_BY_PICK_PHOTO = 2;//选择图片
	final public static int FLAG_UPLOAD_SUCCESS = 1;//上传成功
	
	ProgressDialog mDialog;
	private void upload(){
		if(check()){
			mDialog = new ProgressDialog(this);
			mDialog.setTitle("正在上传");
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //形式    
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(this);
			// Progress is shown in kilobytes: onLoading divides the byte counts by 1000.
			mDialog.setProgressNumberFormat("%s kb/%s kb");
			mDialog.show();
			
			httpWorkTask = new HttpWorkTask();
			//将所有的图片添加到请求参数中
			for(int i=0;i<mFilePaths.size();i++){
				// Files are sent as parts named file0, file1 and so on, in the order they were
				// chosen.
				httpWorkTask.addBodyParams("file"+i,  new File(mFilePaths.get(i)));
			}
			
			//将所有字符串都网络转码
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			try {
				// title and desc are encoded in place, but check() reloads them from the EditTexts
				// before every attempt, so the encoding never stacks on a retry.
				title = URLEncoder.encode(title,"utf-8");
				time = URLEncoder.encode(time,"utf-8");
				desc = URLEncoder.encode(desc,"utf-8");
				httpWorkTask.addBodyParams("methodtype", "report")
							.addBodyParams("username", username)
							.addBodyParams("description", desc)
							.addBodyParams("title", title)
							.addBodyParams("datetime", time)
							.addBodyParams("flag",""+type)
							.addBodyParams("jingdu",SPUtils.getLongtitude())
							.addBodyParams("weidu", SPUtils.getLatitude())
							.addBodyParams("location", SPUtils.getSP().getString("location", "火星"))
							.sendPost(UrlUtils.FUNCTION, new RequestCallBack<String>() {
								//三个参数  总大小     当前大小  是否正在上传
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									// The maximum is set only on the first callback of an upload
									// and is reset on success or failure. For example, a total of
									// 2,500,000 bytes gives a maximum of 2500, and 1,000,000 bytes
									// sent shows as 1000.
									if(!isSetTotal){
										mDialog.setMax((int)(total/1000L));
										isSetTotal = true;
									}
									mDialog.setProgress((int)(current/1000L));
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// an answer that is no JSON object, or has no result, is a failure
									boolean result = JSONObject.isValidObject(responseInfo.result)
											&& JSONObject.parseObject(responseInfo.result).getBooleanValue("result");
									isSetTotal = false;
									if(result){
										ToastUtils.showToast(UploadActivity.this, "上传成功");
										//用户积分
										new HttpWorkTask().addBodyParams("username", SPUtils.getUsername())
											.addBodyParams("type", "2")
											.sendPost(UrlUtils.SCORE, new RequestCallBack(){

												@Override
												public void onSuccess(ResponseInfo responseInfo) {
													
												}

												@Override
												public void onFailure(HttpException error, String msg) {
													
												}
												
											});
										// The result is set before finish() so the caller receives
										// FLAG_UPLOAD_SUCCESS.
										setResult(FLAG_UPLOAD_SUCCESS);
										finish();
									}else{
										ToastUtils.showToast(UploadActivity.this, "服务器异常，上传失败");			
									}
									
									mDialog.dismiss();									
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									isSetTotal = false;
									ToastUtils.showToast(UploadActivity.this, "上传失败，请检查网络连接");
									mDialog.dismiss();
								}
							});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 发布之前检查是否登录
	 */
	String desc,title;
	String username;
	/**
	 * Returns true only when a username is stored and both the title and description are non-empty
	 * after trimming; without a login it opens LoginActivity. It also fills the username, title
	 * and desc fields that upload() sends.
	 */
	private boolean check(){
		boolean result = false;		
		//检查用户是否登陆
		username = SPUtils.getSP().getString("username", "");
		if(TextUtils.isEmpty(username)){
			ToastUtils.showToast(this, "您未登录请先登录");
			startActivity(new Intent(this,LoginActivity.class));
		}else{			
			title = mEt_title.getText().toString().trim();
			desc = mEt_desc.getText().toString().trim();
			if(TextUtils.isEmpty(title)||TextUtils.isEmpty(desc)){
				ToastUtils.showToast(this, "请填写标题和描述");
			}else{
				result = true;
			}
		}		
		return result;
	}
	
	
	TextView tv_locate;//显示地理位置的控件
	EditText mEt_title,mEt_desc;
	PopupWindow mPopupWindow;	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The slots are emptied; count and mFilePaths are left as they are.
		mList.clear();
		mPopupWindow = null;
	}
	
	
	int type;//页面加载进来的状态：0爆料，1热点	
	HttpWorkTask httpWorkTask;
	/**
	 * isSetTotal makes sure the progress maximum is set only once per upload.
	 */
	boolean isSetTotal,isUploading;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// If no upload has started there is no task to cancel, so this does nothing.
		if(httpWorkTask!=null){
			httpWorkTask.cancle();
		}
	}
}
