/*
 * Shows the store instruction layout under the title "说明".
 */
package com.bradetro.zunyi.activity;

import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 说明
 */
public class StoreInstructionActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_store_instruction);
		// Injection must come after setContentView so the annotated field finds its view; before
		// that, tv_title_top is null.
		ViewUtils.inject(this);
		tv_title_top.setText("说明");
	}
}
