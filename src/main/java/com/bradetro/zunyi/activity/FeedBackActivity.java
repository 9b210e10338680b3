/*
 * Shows a feedback screen whose right title button acts as submit. The click checks
 * SharedPreferences for a stored username and, when one exists, shows a confirmation toast and
 * closes.
 */
package com.bradetro.zunyi.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_title_right)
	Button btn_title_right;

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
		btn_title_right.setText("\u63d0\u4ea4");
		btn_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences preferences = SPUtils.getSP();
		String username = preferences.getString("username", "");
		// A missing username reads as the default "", which counts as not logged in, so the click
		// only shows a prompt and the screen stays open.
		if (TextUtils.isEmpty(username)) {
			ToastUtils.showToast(this, "\u8bf7\u5148\u767b\u9646\u518d\u63d0\u4ea4\u53cd\u9988");
			return;
		}
		ToastUtils.showToast(this, "\u53cd\u9988\u63d0\u4ea4\u5b8c\u6210");
		this.finish();
	}

}
