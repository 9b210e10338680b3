/*
 * Shows the static legal statement layout under a fixed title set through title_top.
 */
package com.bradetro.zunyi.activity;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;

/**
 * 法律声明
 */
public class LegalStatementActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_legal_statement);
		title_top = "法律声明";
	}

}
