/*
 * Logs in by posting the username and the MD5 of the password through HttpWorkTask. On a message
 * code of 200, onLogin stores the session in shared preferences, starts the chat login in the
 * background and returns RESULT_OK. login sets the fields username and pwd before the request and
 * onLogin reads them, so onLogin depends on login having run first. A progress dialog covers the
 * request and is dismissed in both callbacks.
 */
package com.bradetro.zunyi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.LogUtils;
import com.bradetro.zunyi.utils.MD5Utils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.EMCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 登录，成功后返回RESULT_OK
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.et_username)
	EditText et_username;
	@ViewInject(R.id.et_pwd)
	EditText et_pwd;
	ProgressDialog mProgressDialog;
	/**
	 * Values of the latest login attempt; pwd holds the hash, not the typed text.
	 */
	String username, pwd;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		title_top = "登录";
	}

	public void login(View view) {
		username = et_username.getText().toString().trim();
		String password = et_pwd.getText().toString().trim();
		// The input is trimmed, so a password of only spaces counts as empty.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastUtils.showToast(this, "用户名或密码不能为空");
			return;
		}
		// 与注册时保存的一样，用MD5
		pwd = MD5Utils.getMD5(password);
		mProgressDialog = ProgressDialog.show(this, null, "正在登录...");
		new HttpWorkTask().addBodyParams("username", username).addBodyParams("pwd", pwd)
				.sendPost(UrlUtils.LOGIN_POST, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mProgressDialog.dismiss();
						try {
							JSONObject json = JSON.parseObject(responseInfo.result);
							// getInteger returns an Integer; if message is missing it is null,
							// unboxing throws, and the catch below reports a parse error.
							if (json.getInteger("message") == 200) {
								// A missing userinfo object makes onLogin throw inside this try
								// before apply runs, so nothing is stored and the parse error
								// shows.
								onLogin(json.getJSONObject("userinfo"));
							} else {
								ToastUtils.showToast(LoginActivity.this, "用户名或密码错误");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(LoginActivity.this, "服务器异常,解析错误");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Network failures get the shared internet error text, unlike the
						// server-side rejection above.
						mProgressDialog.dismiss();
						ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.internet_error));
					}
				});
	}

	private void onLogin(JSONObject userinfo) {
		// One edit writes the whole session together; isVolunteer is true only for the value 1.
		SPUtils.getSP().edit()
				.putString("username", username)
				.putString("pwd", pwd)
				.putBoolean("isLogin", true)
				.putBoolean("isVolunteer", userinfo.getIntValue("isVolunteer") == 1)
				.putString("recommendcode", userinfo.getString("recommendcode"))
				.apply();
		// 聊天登录失败不影响应用登录
		DemoHelper.getInstance().login(username, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtils.i("HX", "聊天登录成功");
			}

			@Override
			public void onError(int code, String message) {
				LogUtils.e("HX", "聊天登录失败: " + code + " " + message);
			}
		});
		ToastUtils.showToast(this, "登录成功");
		setResult(RESULT_OK);
		finish();
	}

	public void toRegist(View view) {
		startActivity(new Intent(this, RegistActivity.class));
		// Login closes so the registration screen replaces it, while the password screen below
		// opens on top of login and keeps it underneath.
		finish();
	}

	public void toFindPassword(View view) {
		startActivity(new Intent(this, FindPasswordActivity.class));
	}

}
