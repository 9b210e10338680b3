/*
 * Resets a password in two server steps. getCheckNumber requests a verification code for a
 * username and phone. The bottom button then validates every field and calls resetPwd, which posts
 * the MD5 of the new password together with the code. checkUP and check fill the fields that the
 * request methods format into UrlUtils templates, so validation has to run first. Both requests
 * run on plain background threads and report through toasts chosen by the JSON "message" code.
 */
package com.bradetro.zunyi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.MD5Utils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FindPasswordActivity extends BaseActivity {
	@ViewInject(R.id.et_username)
	EditText et_username;
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_pwd)
	EditText et_pwd;
	@ViewInject(R.id.et_pwd_sure)
	EditText et_pwd_sure;
	@ViewInject(R.id.et_check)
	EditText et_check;
	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;
	@ViewInject(R.id.bt_bottom)
	Button bt_bottom;
	String username, phone, pwd, pwd_sure, check;

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_find_password);
		ViewUtils.inject(this);
		tv_title_top.setText("\u91cd\u7f6e\u5bc6\u7801");
		bt_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check() stores the values resetPwd reads, so it must pass before the request is
				// sent.
				if (check()) {
					resetPwd();
				}
			}
		});
	}

	public void resetPwd() {
		// Only the hash goes in the form body; username, phone and code fill the URL template in
		// that order.
		String password = MD5Utils.getMD5(pwd);
		final String url = String.format(UrlUtils.RESETPWD, username, phone, check);
		final String form = "pwd=" + password;
		new Thread() {
			public void run() {
				// A null or empty reply is treated as a network error.
				String content = FileUtils.readhttpFile(url, false, form);
				if (TextUtils.isEmpty(content)) {
					// 网络异常提示
					ToastUtils.showToast(FindPasswordActivity.this, getResources().getString(R.string.internet_error));
				} else {
					// message stays 0 when parsing throws or the key is absent, which falls
					// through to the generic failure toast.
					int message = 0;
					try {
						message = JSON.parseObject(content).getIntValue("message");
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (message) {
					case 200:
						ToastUtils.showToast(FindPasswordActivity.this, "\u91cd\u7f6e\u5bc6\u7801\u6210\u529f");
						// Only code 200 closes the screen; 401 and 402 leave it open so the input
						// can be corrected.
						finish();
						break;
					case 401:
						ToastUtils.showToast(FindPasswordActivity.this, "\u91cd\u7f6e\u5bc6\u7801\u5931\u8d25,\u7528\u6237\u540d\u548c\u624b\u673a\u53f7\u4e0d\u5339\u914d");
						break;
					case 402:
						ToastUtils.showToast(FindPasswordActivity.this, "\u91cd\u7f6e\u5bc6\u7801\u5931\u8d25,\u9a8c\u8bc1\u7801\u9519\u8bef");
						break;
					default:
						ToastUtils.showToast(FindPasswordActivity.this, "\u91cd\u7f6e\u5bc6\u7801\u5931\u8d25");
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Runs checkUP first so a missing username or phone is reported before the other fields. It
	 * then checks the code, that both passwords are non-empty, and that they are equal, showing
	 * only the first failure.
	 */
	public Boolean check() {
		if (!checkUP()) {
			return false;
		}
		pwd = et_pwd.getText().toString().trim();
		pwd_sure = et_pwd_sure.getText().toString().trim();
		check = et_check.getText().toString().trim();

		if (TextUtils.isEmpty(check)) {
			ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
			return false;
		} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd_sure)) {
			ToastUtils.showToast(this, "\u5bc6\u7801\u548c\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return false;
		} else if (!pwd.equals(pwd_sure)) {
			ToastUtils.showToast(this, "\u5bc6\u7801\u548c\u786e\u8ba4\u5bc6\u7801\u4e0d\u4e00\u81f4");
			return false;
		}
		return true;
	}

	public Boolean checkUP() {
		username = et_username.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(phone)) {
			// Only the length is tested: a 10-character phone fails, and any 11 characters pass.
			if (phone.length() != 11) {
				ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
				return false;
			}
			return true;
		} else {
			ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u7528\u6237\u540d\u548c\u624b\u673a\u53f7");
		}
		return false;
	}

	/**
	 * Time of the last successful code request. Starting at 0 makes the first gap very large, so
	 * the first tap is never throttled.
	 */
	long oldtime = 0;
	boolean isGetCheck = false;

	public void getCheckNumber(View view) {
		if (!checkUP()) {
			return;
		}
		// Two limits apply after a success: any tap within 5 s is refused, and later taps within
		// 60 s show the remaining seconds. Example: 20 000 ms after a success, t = (60 000 - 20
		// 000) / 1000 = 40.
		long time = 60 * 1000;
		long during = System.currentTimeMillis() - oldtime;
		if (during < 5000) {
			ToastUtils.showToast(this, "\u8bf7\u4e0d\u8981\u9891\u7e41\u7684\u83b7\u53d6\u9a8c\u8bc1\u7801");
			return;
		}
		if (isGetCheck && during < time) {
			int t = (int) (time - during) / 1000;
			ToastUtils.showToast(this, "\u60a8\u5df2\u83b7\u53d6\u8fc7\u9a8c\u8bc1\u7801\uff0c\u8bf7\u7b49\u5f85" + t + "\u79d2\u540e\u91cd\u8bd5");
			return;
		}
		final String url = String.format(UrlUtils.CHECKNUMBER, username, phone);
		new Thread() {
			public void run() {
				ToastUtils.showToast(FindPasswordActivity.this, "\u6b63\u5728\u83b7\u53d6\u9a8c\u8bc1\u7801\uff0c\u8bf7\u7a0d\u540e");
				String content = FileUtils.readhttpFile(url);
				if (TextUtils.isEmpty(content)) {
					// 网络异常提示
					ToastUtils.showToast(FindPasswordActivity.this, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
				} else {
					int message = 0;
					try {
						message = JSON.parseObject(content).getIntValue("message");
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (message) {
					case 200:
						// The throttle state is set only on code 200, so a failed request can be
						// retried at once.
						isGetCheck = true;
						oldtime = System.currentTimeMillis();
						ToastUtils.showToast(FindPasswordActivity.this, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f\uff0c\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u60a8\u7684\u624b\u673a");
						break;
					case 400:
						ToastUtils.showToast(FindPasswordActivity.this, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7528\u6237\u540d\u548c\u624b\u673a\u53f7\u662f\u5426\u4e00\u81f4");

						break;
					case 500:
						ToastUtils.showToast(FindPasswordActivity.this, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u670d\u52a1\u5668\u5f02\u5e38");
						break;
					// Other codes, including 0 from a failed parse, show nothing beyond the
					// earlier progress toast.
					default:
						break;
					}
				}
			}
		}.start();

	}
}
