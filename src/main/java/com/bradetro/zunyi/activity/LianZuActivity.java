package com.bradetro.zunyi.activity;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;

/**
 * 申请廉租: the conditions, documents and steps for low-rent housing.
 */
public class LianZuActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_lianzu);
	}
}
