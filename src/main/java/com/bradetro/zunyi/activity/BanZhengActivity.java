package com.bradetro.zunyi.activity;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;

/**
 * 办证: the common certificate services and the documents each needs.
 */
public class BanZhengActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_banzheng);
	}
}
