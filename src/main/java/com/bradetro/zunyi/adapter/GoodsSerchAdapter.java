/*
 * Binds goods search results into item_goods_search rows: picture loaded by BitmapUtils, name,
 * price and description.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Goods;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GoodsSerchAdapter extends CommonAdapter<Goods> {
    BitmapUtils utils;
    public GoodsSerchAdapter(Context context, List<Goods> datas) {
        super(context, datas, R.layout.item_goods_search);
        utils=new BitmapUtils(context);
    }

    @Override
    public void convert(ViewHolder holder, Goods item, int position) {
        utils.display(holder.getView(R.id.iv_icon),item.getPicsrc());
        holder.setText(R.id.tv_name,item.getName());
        // The price uses the value's default string form after "¥", not the two-decimal
        // DecimalFormat the other goods adapters apply.
        holder.setText(R.id.tv_price,"¥"+item.getPricing());
        holder.setText(R.id.tv_desc,item.getDesc());
    }
}
