package com.bradetro.zunyi.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A CommonAdapter whose rows may use different layouts. The layout and the item of a row both
 * come from its list position, through getLayoutId(position, item) and getItem(position), so
 * subclasses that add rows of their own (dividers) map positions to items in getItem.
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> implements MultiItemTypeSupport<T> {

    public MultiItemCommonAdapter(Context context, List<T> datas) {
        super(context, datas, -1);
    }

    @Override
    public abstract int getViewTypeCount();

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getLayoutId(position, item), position);
        convert(holder, item, position);
        return holder.getConvertView();
    }
}
