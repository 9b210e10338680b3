/*
 * Shows a PlayFragment inside the shared activity_empty layout under a fixed title. The null check
 * keeps initView from adding a second fragment if it runs again on the same instance.
 */
package com.bradetro.zunyi.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.fragment.PlayFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GiftActivity extends BaseActivity {
	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;
	@ViewInject(R.id.ll_root)
	LinearLayout ll_root;
	PlayFragment mPlayFragment;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_empty);
		ViewUtils.inject(this);
		tv_title_top.setText("\u793c\u5305");
		if (mPlayFragment == null) {
			mPlayFragment = new PlayFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.ll_root, mPlayFragment).commit();
		}
	}
}
