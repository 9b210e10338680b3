/*
 * Lists Channel entries in item_govern rows, showing only each channel's item name in the title
 * view.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Channel;

import java.util.List;

public class GovernAdapter extends CommonAdapter<Channel> {
    public GovernAdapter(Context context, List<Channel> datas) {
        super(context, datas, R.layout.item_govern);
    }

    @Override
    public void convert(ViewHolder holder, Channel item, int position) {
        holder.setText(R.id.title,item.getItemname());
    }
}
