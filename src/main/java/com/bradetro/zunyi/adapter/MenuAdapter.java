/*
 * Binds side-menu rows from MenuItem objects into the item_menu layout: every row gets its icon
 * and name, and the marker image shows only for a real resource id.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.view.View;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.MenuItem;

import java.util.List;

public class MenuAdapter extends CommonAdapter<MenuItem> {

	public MenuAdapter(Context context, List<MenuItem> datas) {
		super(context, datas, R.layout.item_menu);
	}

	@Override
	public void convert(ViewHolder holder, MenuItem item, int position) {
		holder.setImageResource(R.id.iv_icon, item.getIcon());
		holder.setText(R.id.tv_name, item.getItemName());
		// 0和-1表示没有标记
		if (item.getMoreRes() != 0 && item.getMoreRes() != -1) {
			holder.setImageResource(R.id.iv_more, item.getMoreRes());
			holder.setVisible(R.id.iv_more, View.VISIBLE);
		} else {
			holder.setVisible(R.id.iv_more, View.GONE);
		}
	}

}
