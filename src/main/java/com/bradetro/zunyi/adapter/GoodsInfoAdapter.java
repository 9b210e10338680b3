/*
 * Binds read-only goods rows of an order into item_order_goods: picture, name, unit price,
 * quantity as "(xN)" and line total.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Goods;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsInfoAdapter extends CommonAdapter<Goods> {
    BitmapUtils utils;
    DecimalFormat df;
    public GoodsInfoAdapter(Context context, List<Goods> datas) {
        super(context, datas, R.layout.item_order_goods);
        utils=new BitmapUtils(context);
        df=new DecimalFormat("#0.00");
    }

    @Override
    public void convert(ViewHolder holder, Goods item, int position) {
        utils.display(holder.getView(R.id.iv_icon), item.getPicsrc());
        holder.setText(R.id.tv_name, item.getName());
        // Without a unit the price reads "¥12.50"; with unit "kg" it reads "¥12.50/kg".
        if (TextUtils.isEmpty(item.getUnit()))
            holder.setText(R.id.tv_price, "¥" + df.format((item.getPricing())));
        else
            holder.setText(R.id.tv_price, "¥" + df.format((item.getPricing())) + "/" + item.getUnit());
        holder.setText(R.id.tv_count, "(x" + item.getCount() + ")");
        // The line total is pricing times count with two decimals and no ¥ sign, e.g. 2.5 × 3 →
        // "7.50".
        holder.setText(R.id.tv_price_all, "" + df.format(item.getPricing() * item.getCount()));
    }
}
