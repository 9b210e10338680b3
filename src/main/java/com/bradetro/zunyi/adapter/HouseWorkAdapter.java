/*
 * Shows housework services in item_house_work rows and opens HouseYuYueActivity for the one
 * tapped. convert fills picture, title, description and price. It stores the HouseWork as the tag
 * of tv_yuyue and makes the adapter itself that view's click listener. onClick reads the tag back
 * and passes it on as the "housework" extra.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.HouseYuYueActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.HouseWork;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class HouseWorkAdapter extends CommonAdapter<HouseWork> implements View.OnClickListener {
    BitmapUtils utils;
    DecimalFormat df;

    public HouseWorkAdapter(Context context, List<HouseWork> datas) {
        super(context, datas, R.layout.item_house_work);
        utils = new BitmapUtils(mContext);
        // The default image shows in iv_icon while the picture is still loading.
        utils.configDefaultLoadingImage(R.drawable.img_defulit);
        df = new DecimalFormat("#0.00");
    }

    @Override
    public void convert(ViewHolder holder, HouseWork item, int position) {
        utils.display(holder.getView(R.id.iv_icon), item.getPicsrc());
        holder.setText(R.id.tv_title, item.getName());
        holder.setText(R.id.tv_desc, item.getDesc());
        if(TextUtils.isEmpty(item.getUnit()))
            holder.setText(R.id.tv_price, "¥"+df.format((item.getPricing())));
        else
        holder.setText(R.id.tv_price, "¥"+df.format((item.getPricing()))+ "/" + item.getUnit());
        // onClick only receives the view, so the tag carries the item; it is set on every bind
        // because a recycled row gets a new item.
        holder.setTag(R.id.tv_yuyue, item);
        holder.setVisible(R.id.tv_yuyue, View.VISIBLE);
        holder.setOnClickListener(R.id.tv_yuyue, this);
    }

    @Override
    public void onClick(View v) {
        // The cast relies on convert having tagged every tv_yuyue with a HouseWork; putExtra with
        // this type needs HouseWork to be Serializable or Parcelable.
        mContext.startActivity(new Intent(mContext, HouseYuYueActivity.class)
                .putExtra("housework", (HouseWork) v.getTag()));
    }
}
