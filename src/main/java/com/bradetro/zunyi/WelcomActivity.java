/*
 * Runs at launch: it counts the device, starts push binding, then fetches the channel
 * configuration and the latest version info on a background thread. The results go into extras of
 * an Intent for MainActivity. The network reads and JSON parsing stay off the main thread. Only
 * the last step goes back to the UI thread through runOnUiThread: it either starts MainActivity
 * and finishes, or shows the error text with the retry button. A failed channel download or parse
 * stops the launch until retry calls loadChannel again, but a failed version fetch does not.
 */
package com.bradetro.zunyi;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.utils.CommoUtils;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import java.util.ArrayList;

/**
 * 启动页：读取频道配置和最新版本后进入MainActivity
 */
public class WelcomActivity extends BaseActivity {
	/** 百度推送的API Key：占位，发布前换成推送控制台给的Key */
	static final String PUSH_API_KEY = "PUSH_API_KEY";
	/**
	 * These three views swap as loadChannel runs: the spinner while loading, and the error text
	 * and retry button after a failure.
	 */
	ProgressBar mPb_loading;
	TextView mTv_error;
	Button mBt_retry;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_welcom);
		mPb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		mTv_error = (TextView) findViewById(R.id.tv_error);
		mBt_retry = (Button) findViewById(R.id.bt_retry);
	}

	@Override
	public void initData() {
		//统计日活
		CommoUtils.updatePhoneInfo(this);
		//绑定推送，结果由BaiduPushReceiver.onBind上报channelid
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
		loadChannel();
	}

	/**
	 * Reruns the whole load, channels and version, from the start.
	 */
	public void retry(View view) {
		loadChannel();
	}

	private void loadChannel() {
		// Resets the screen to the loading state, so a retry hides the previous error.
		mPb_loading.setVisibility(View.VISIBLE);
		mTv_error.setVisibility(View.GONE);
		mBt_retry.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				final Intent intent = new Intent(WelcomActivity.this, MainActivity.class);
				String error = null;
				// Blocking network read on this worker thread; an empty or null result counts as a
				// network error.
				String content = FileUtils.readhttpFile(UrlUtils.CHANNEL);
				if (TextUtils.isEmpty(content)) {
					error = getResources().getString(R.string.internet_error);
				} else {
					try {
						JSONObject json = JSON.parseObject(content);
						// These five keys are single Channel objects, so each becomes one extra.
						for (String key : new String[] { "news", "video", "photo", "tourism", "votes" }) {
							intent.putExtra(key, json.getObject(key, Channel.class));
						}
						// These five keys are arrays. Each is copied into an ArrayList, which
						// putExtra takes as a Serializable list. A missing key gives a null array,
						// so the call throws and is caught below.
						for (String key : new String[] { "community", "local", "medicine", "goods", "govern" }) {
							intent.putExtra(key, new ArrayList<Channel>(json.getJSONArray(key).toJavaList(Channel.class)));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse error, including a missing array key, shows this text instead
						// of the network error.
						error = "频道配置读取错误";
					}
				}
				// The version is fetched only when the channels loaded, so a failed load costs one
				// request.
				if (error == null) {
					// 版本信息读不到时MainActivity不做更新检查
					String version = FileUtils.readhttpFile(UrlUtils.UPDATA);
					if (!TextUtils.isEmpty(version)) {
						try {
							JSONObject obj = JSON.parseObject(version);
							intent.putExtra("version", obj.getString("version"));
							intent.putExtra("apksrc", obj.getString("src"));
						} catch (Exception e) {
							// If the version JSON does not parse, the version extras stay absent
							// and the exception is only logged.
							e.printStackTrace();
						}
					}
				}
				// The anonymous Runnable needs an effectively final copy of error.
				final String reason = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (reason == null) {
							startActivity(intent);
							// Finishing removes the splash from the back stack, so Back from
							// MainActivity does not return here.
							finish();
						} else {
							mPb_loading.setVisibility(View.GONE);
							mTv_error.setText(reason);
							mTv_error.setVisibility(View.VISIBLE);
							mBt_retry.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}
}
