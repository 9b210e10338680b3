/*
 * Binds each Comment's user name, date and text to the three text views of an item_comment row
 * through CommonAdapter.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Comment;

import java.util.List;

public class CommentAdapter extends CommonAdapter<Comment> {

	public CommentAdapter(Context context, List<Comment> datas) {
		super(context, datas, R.layout.item_comment);
	}

	@Override
	public void convert(ViewHolder holder, Comment item, int position) {
		holder.setText(R.id.tv_username, item.getUsername());
		holder.setText(R.id.tv_time, item.getDate());
		holder.setText(R.id.tv_comment, item.getComment());
	}
}
