/*
 * Binds each shopping-cart Goods row into the item_car layout: picture via BitmapUtils, name,
 * quantity and a two-decimal ¥ price. The delete, decrease and add buttons of a row share one
 * CarOnClickListener built for that row's holder. On a click it reads the quantity currently
 * shown, writes the new value back into the view and reports the row position and count to the
 * GoodsCarListener given at construction. The Goods list is not changed here; the listener decides
 * what to do.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Goods;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsCarAapter extends CommonAdapter<Goods> {
    BitmapUtils utils;
    GoodsCarListener listener;
    DecimalFormat df;
    public GoodsCarAapter(Context context, List<Goods> datas,GoodsCarListener listener) {
        super(context, datas, R.layout.item_car);
        utils=new BitmapUtils(context);
        this.listener=listener;
        // "#0.00" always prints two decimals and at least one integer digit, e.g. 5 → "5.00", 0.5
        // → "0.50".
        df=new DecimalFormat("#0.00");
    }

    @Override
    public void convert(final ViewHolder holder,final Goods item, final int position) {
        // One listener per bind ties the three buttons to this holder, and the position is read
        // from the holder at click time rather than from the captured argument.
        CarOnClickListener clickListener=new CarOnClickListener(holder);
        utils.display(holder.getView(R.id.iv_icon),item.getPicsrc());
        holder.setText(R.id.tv_name,item.getName())
                .setText(R.id.tv_count,item.getCount()+"")
                .setText(R.id.tv_price,"¥"+df.format(item.getPricing()))
                .setOnClickListener(R.id.tv_delete,clickListener)
                .setOnClickListener(R.id.tv_decret,clickListener)
                .setOnClickListener(R.id.tv_add,clickListener)

        ;
    }

    private class CarOnClickListener implements View.OnClickListener{
         ViewHolder holder;

        CarOnClickListener(ViewHolder holder) {
            this.holder=holder;
        }

        @Override
        public void onClick(View v) {
            // The count comes from the text in tv_count, not from the Goods item, so with "3"
            // shown, add writes "4" and reports 4.
            int count=Integer.parseInt(((TextView)holder.getView(R.id.tv_count)).getText().toString());
            switch (v.getId()){
                case R.id.tv_delete:
                    listener.onDelete(holder.getPosition());
                    break;
                case R.id.tv_decret:
                    // Decrease stops at zero: with "0" shown nothing changes and no callback
                    // fires; removal only goes through tv_delete.
                    if(count!=0){
                        count=count-1;
                        holder.setText(R.id.tv_count,count+"");
                        listener.onCountChange(holder.getPosition(),count);
                    }
                    break;
                case R.id.tv_add:
                    count=count+1;
                    holder.setText(R.id.tv_count,count+"");
                    listener.onCountChange(holder.getPosition(),count);
                    break;
            }
        }
    }
}
