/*
 * Binds Action items to item_volunteer_action rows through CommonAdapter, which calls convert for
 * each row with a reused holder. Text values are copied straight across. Images load through one
 * BitmapUtils shared by all rows, and the state code chooses a label and a coloured circle.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Action;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ActionAdapter extends CommonAdapter<Action> {
	BitmapUtils utils;

	public ActionAdapter(Context context, List<Action> datas) {
		super(context, datas, R.layout.item_volunteer_action);
		// One BitmapUtils serves every row for the adapter's lifetime.
		utils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, Action item, int position) {
		holder.setText(R.id.tv_title, item.getTitle());
		holder.setText(R.id.tv_desc, item.getDesc());
		holder.setText(R.id.tv_time, item.getTime());
		holder.setText(R.id.tv_adress, item.getAddress());
		holder.setText(R.id.tv_people_bumber, item.getInviteNumber());
		holder.setText(R.id.tv_enroll_bumber, item.getEnrollNumber());
		// The image view is set explicitly on both branches because holders are reused. GONE
		// collapses the space in rows without a picture, and a row that gets a picture again is
		// made visible again.
		if (!TextUtils.isEmpty(item.getPicsrc())) {
			holder.setVisible(R.id.iv_img, View.VISIBLE);
			utils.display(holder.getView(R.id.iv_img),item.getPicsrc());
		}else {
			holder.setVisible(R.id.iv_img, View.GONE);
		}
		// Codes outside 0–4 match no case, so tv_state keeps the text and background that a reused
		// row last had.
		switch (item.getState()) {
		//0未报名1已报名2已签到3已签退4已请假
		case 0:
			holder.setText(R.id.tv_state, "未报名");
			holder.setBackgroundRes(R.id.tv_state, R.drawable.circle_gray);
			break;
		case 1:
			holder.setText(R.id.tv_state, "已报名");
			holder.setBackgroundRes(R.id.tv_state, R.drawable.circle_orange);
			break;
		case 2:
			holder.setText(R.id.tv_state, "已签到");
			holder.setBackgroundRes(R.id.tv_state, R.drawable.circle_green);
			break;
		case 3:
			holder.setText(R.id.tv_state, "已签退");
			holder.setBackgroundRes(R.id.tv_state, R.drawable.circle_green);
			break;
		case 4:
			holder.setText(R.id.tv_state, "已请假");
			holder.setBackgroundRes(R.id.tv_state, R.drawable.circle_gray);
			break;

		}
	}
}
