/*
 * Shows the installed app version and checks a server for a newer one. initData reads versionName
 * from the PackageManager, then fetches UrlUtils.UPDATA on a background thread. The fetched text
 * goes to a Handler that parses the "version" and "src" fields and compares them with
 * CommoUtils.compareVersion. If the server version is newer, a dialog offers to open the download
 * link in a browser.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.CommoUtils;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import org.json.JSONObject;

public class UpDataActiviy extends BaseActivity{
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_updata);	
		((TextView)findViewById(R.id.tv_title_top)).setText("检查更新");
		mTv_version = (TextView) findViewById(R.id.tv_version);
	}
	
	
	/**
	 * appVersion comes from the package info, while serviceVersion and url are filled in by the
	 * handler from the server reply.
	 */
	TextView mTv_version;
	String appVersion;
	String serviceVersion;
	@Override
	public void initData() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);			
			appVersion = info.versionName;			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTv_version.setText("示例·新区 信息中心\n版本号"+appVersion);
		
		//服务器获取最新版本
		new Thread(){
			public void run() {
				// The network read runs on its own thread, and its result, which may be empty, is
				// handed to the handler as msg.obj.
				String path = UrlUtils.UPDATA;
				
				//网络获取最新版本号信息
				String content = FileUtils.readhttpFile(path);
				//发送handler
				Message msg = handler.obtainMessage();
				msg.obj = content;
				handler.sendMessage(msg);
			};
		}.start();
		
	}
	
	//新版本下载地址
	String url;
	/**
	 * Made when the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage can touch views and show dialogs.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			// Null or empty content is treated as a network failure.
			if(!TextUtils.isEmpty(content)){
				try {				
					JSONObject obj = new JSONObject(content);
					// getString throws if a key is missing, so a reply without "version" or "src"
					// shows the parse-error toast and returns before any comparison.
					serviceVersion = obj.getString("version");
					url = obj.getString("src");										
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(UpDataActiviy.this, "服务器异常,解析错误");
					return;
				}
				// A result of zero or more counts as up to date.
				if(CommoUtils.compareVersion(appVersion, serviceVersion)>=0){
					ToastUtils.showToast(UpDataActiviy.this, "已经是最新版本");
				}else{
					//弹出更新按钮
					AlertDialog.Builder builder = new AlertDialog.Builder(UpDataActiviy.this);
					builder.setTitle("提示");
					builder.setMessage("检查到新版本  V "+serviceVersion);
					
					builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");  
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							// The stock browser is tried first by naming its component.
							intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
							dialog.dismiss();
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// no stock browser: any app that views the link
								intent.setComponent(null);
								startActivity(intent);
							}
						}
					});
					builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
							
			}else{				
				// Only an empty reply reaches this branch; a reply that fails to parse has already
				// shown its own toast.
				ToastUtils.showToast(UpDataActiviy.this, "网络连接异常");
			}			
		};
	};

}
