/*
 * Fills a detail screen from an Action passed as a Serializable extra. xUtils injects the
 * annotated views after setContentView. initData then copies each text field, maps the state code
 * to a label and badge, and loads the picture or hides it.
 */
package com.bradetro.zunyi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Action;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows one volunteer action or meeting passed in the "volunteerAction" extra.
 */
public class ActionActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_state)
	TextView tv_state;
	@ViewInject(R.id.iv_img)
	ImageView iv_img;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_adress)
	TextView tv_adress;
	@ViewInject(R.id.tv_people_bumber)
	TextView tv_people_bumber;
	@ViewInject(R.id.tv_enroll_bumber)
	TextView tv_enroll_bumber;
	@ViewInject(R.id.tv_desc)
	TextView tv_desc;

	//0未报名1已报名2已签到3已签退4已请假
	String[] states = {"未报名", "已报名", "已签到", "已签退", "已请假"};
	/**
	 * Badge for each state, parallel to states: index i of both arrays describes the same state,
	 * so the two must keep the same length and order.
	 */
	int[] stateBgs = {R.drawable.circle_gray, R.drawable.circle_orange, R.drawable.circle_green, R.drawable.circle_green, R.drawable.circle_gray};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_action);
		// Must follow setContentView, because injection looks up the annotated ids in the inflated
		// layout.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		Action action = (Action) getIntent().getSerializableExtra("volunteerAction");
		tv_title.setText(action.getTitle());
		tv_time.setText(action.getTime());
		tv_adress.setText(action.getAddress());
		// inviteNumber and enrollNumber are Strings, so setText shows them as given; an int passed
		// here would be taken as a resource id.
		tv_people_bumber.setText(action.getInviteNumber());
		tv_enroll_bumber.setText(action.getEnrollNumber());
		tv_desc.setText(action.getDesc());
		// An out-of-range state such as 7 leaves the state view as the layout defines it, instead
		// of indexing past the arrays.
		if (action.getState() >= 0 && action.getState() < states.length) {
			tv_state.setText(states[action.getState()]);
			tv_state.setBackgroundResource(stateBgs[action.getState()]);
		}
		// With no picture URL the image view is hidden, so it takes no space.
		if (!TextUtils.isEmpty(action.getPicsrc())) {
			new BitmapUtils(this).display(iv_img, action.getPicsrc());
		} else {
			iv_img.setVisibility(View.GONE);
		}
	}
}
