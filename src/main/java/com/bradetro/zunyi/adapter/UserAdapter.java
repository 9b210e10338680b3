/*
 * Binds each User to an item_friend row showing the username. The indicator's tag holds that
 * username, so the one listener passed in can tell which row was tapped.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.view.View;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.User;

import java.util.List;

public class UserAdapter extends CommonAdapter<User> {

	View.OnClickListener listener;

	public UserAdapter(Context context, List<User> datas,
			View.OnClickListener l) {
		super(context, datas, R.layout.item_friend);
		this.listener = l;
	}

	@Override
	public void convert(ViewHolder holder, User item, int position) {
		holder.setText(R.id.name, item.getUsername());
		holder.getView(R.id.indicator).setTag(item.getUsername());
		holder.setOnClickListener(R.id.indicator, listener);

	}

}
