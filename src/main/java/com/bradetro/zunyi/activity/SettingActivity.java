/*
 * A settings screen that keeps a push on/off flag in shared preferences, shows and clears the
 * cache size, and opens the address, update, about, feedback and profile-edit screens. initData
 * relies on the views that initView looks up. The username read in initView decides whether the
 * address and logout actions go ahead. Logout asks for confirmation in a dialog. It then removes
 * the stored community as a Baidu push tag, clears the login preferences through SPUtils, logs out
 * of the chat helper and closes the screen.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity{
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);	
		((TextView)findViewById(R.id.tv_title_top)).setText("设置");
		mIv_push_btn = (ImageView) findViewById(R.id.iv_push_btn);
		mTv_cacheSize = (TextView) findViewById(R.id.tv_cachesize);
		// Read only once, so setAdress and exitLogin see the login state as it was when the screen
		// was built.
		username = SPUtils.getSP().getString("username", "");
	}
	
	@Override
	public void initData() {
		
		//更新推送按钮的图片
		mIv_push_btn.setImageResource(SPUtils.getSP().getBoolean("isPush", true)?R.drawable.button_open:R.drawable.button_close);
		
		//更新缓存大小
		try {
			// If sizing the cache throws, the error is only logged and the label keeps its layout
			// text.
			String cacheSize = FileUtils.getCacheSize(new File(FileUtils.CACHEPATH));
			mTv_cacheSize.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 清理缓存
	 * @param v
	 */
	public void clearCache(View v){
		// Clears the cache folder, the files that FileUtils.cleanFiles handles and the cache
		// preferences; the label is then set to "0 KB" without measuring again.
		FileUtils.deleteFolderFile(FileUtils.CACHEPATH, true);
		FileUtils.cleanFiles(this);
		SPUtils.getCacheSp().edit().clear().apply();
		ToastUtils.showToast(this, "缓存清理成功");
		mTv_cacheSize.setText("0 KB");
	}
	
	public void setAdress(View v){
		//设置收货地址
		if(TextUtils.isEmpty(username)){
			ToastUtils.showToast(this, "请先登陆再设置收货信息");
		}else{
			startActivity(new Intent(this,AdressActivity.class));
		}
	}
	
	/*******************推送设置*************************/
	ImageView mIv_push_btn;//推送按钮
	Boolean isPush;//是否接收推送
	public void changePush(View v){
		// The icon follows the old value: a stored true is saved as false and shows button_close.
		isPush = SPUtils.getSP().getBoolean("isPush", true);
		SPUtils.getSP().edit().putBoolean("isPush", !isPush).apply();	
		mIv_push_btn.setImageResource(isPush?R.drawable.button_close:R.drawable.button_open);
	}
	
	/************检查更新***********************************/
	public void toUpData(View v){
		startActivity(new Intent(this,UpDataActiviy.class));
	}
	
	/************关于***********************************/
	public void toAbout(View v){
		startActivity(new Intent(this,AboutActivity.class));
	}
	
	public void toFeedBack(View v){
		//消息反馈
		startActivity(new Intent(this,FeedBackActivity.class));
	}
	
	/***************退出登陆*******************************/
	String username;//用户名
	public void exitLogin(View v){
		// An empty or missing username means not logged in, so only a toast is shown and no
		// dialog.
		if(TextUtils.isEmpty(username)){
			ToastUtils.showToast(this, "您并未登录");
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setTitle("是否退出登录");
			builder.setPositiveButton("退出", new Dialog.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//注销百度推送标签
					String community = SPUtils.getSP().getString("community", "");
	    			// With no stored community there is no tag to remove, so delTags is skipped.
	    			if(!TextUtils.isEmpty(community)){
	    				List<String> mList = new ArrayList<>();
	    				mList.add(community);
	    				PushManager.delTags(SettingActivity.this,mList);//删除tags
	    			}
					// The community is read before SPUtils.onLoginOut runs.
					SPUtils.onLoginOut();
					DemoHelper.getInstance().logout(false,null);
					ToastUtils.showToast(SettingActivity.this, "已成功退出");
					finish();
				}
			});
			builder.setNegativeButton("取消", new Dialog.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			Dialog dialog = builder.create();
			dialog.show();	
		}
		
	}
	
	
	/**********************编辑信息*******************/
	public void showinfo(View v){
		// This local variable reads the name from BaseApplication, not from the field loaded in
		// initView; with no name the tap does nothing and shows no toast.
		String username = BaseApplication.getUserName();
		//编辑信息
		if(!TextUtils.isEmpty(username)){
			startActivity(new Intent(this,EditInfoActivity.class));
		}
	}
	
	
	/*****************缓存***************************/
	TextView mTv_cacheSize;//缓存大小
	
}
