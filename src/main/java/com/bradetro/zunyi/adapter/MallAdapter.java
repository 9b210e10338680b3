/*
 * Lists goods in item_goods rows with title, description, two-decimal ¥ price and picture. Tapping
 * the cart icon adds that item to the cart held by BaseApplication, calls onAddGoodsCar and shows
 * a toast.
 */
package com.bradetro.zunyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MallAdapter extends CommonAdapter<Goods> {
    BitmapUtils utils;
    DecimalFormat df;
    public MallAdapter(Context context, List<Goods> datas) {
        super(context, datas, R.layout.item_goods);
        utils=new BitmapUtils(context);
        utils.configDefaultLoadingImage(R.drawable.img_defulit);
        df=new DecimalFormat("#0.00");
    }

    @Override
    public void convert(ViewHolder holder, final Goods item, int position) {
        holder.setText(R.id.tv_title,item.getName());
        holder.setText(R.id.tv_desc,item.getDesc());
        holder.setText(R.id.tv_price,"¥"+df.format(item.getPricing()));
        utils.display(holder.getView(R.id.iv_icon),item.getPicsrc());
        // A new listener per bind captures this row's item, so a recycled row adds the goods it
        // currently shows.
        holder.setOnClickListener(R.id.iv_car, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.addGoods(item);
                onAddGoodsCar();
                // The cast needs the adapter to be built with an Activity context; the message
                // says the goods were added to the cart.
                ToastUtils.showToast((Activity) mContext,"成功加入购物车");
            }
        });
    }
    /**
     * Does nothing here; an anonymous subclass can override it to react after each add, e.g. to
     * refresh a cart badge.
     */
    public void onAddGoodsCar(){

    }
}
