/*
 * Shows the About screen with the app's version name, read from the package manager at runtime,
 * under a title set through BaseActivity's title_top field.
 */
package com.bradetro.zunyi.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		title_top = "关于";
	}

	@Override
	public void initData() {
		// The version text is set only when the package lookup succeeds; otherwise the exception
		// is only logged and the layout's text stays.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_version)).setText("版本号 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
