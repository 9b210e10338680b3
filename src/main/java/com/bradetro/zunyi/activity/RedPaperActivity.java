/*
 * Red-envelope detail screen that only sets its title and closes when the OK button is tapped.
 */
package com.bradetro.zunyi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 红包详情
 * 
 */
public class RedPaperActivity extends BaseActivity {
	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.bt_ok)
	Button bt_ok;

	protected void initView() {
		setContentView(R.layout.activity_redpaper);
		ViewUtils.inject(this);
		tv_title_top.setText("红包详情");
		// Finishing is the button's only action, returning to the screen that opened this one.
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
