/*
 * Binds orders into item_order rows: order id, an amount whose label and source depend on the
 * order type, a status text, a pay button, and one item_order_goods sub-row per goods entry. The
 * pay button shows only for orderflag 0. It reaches the caller through the OnButtonClickListener
 * given to setOnButtonClickListener, which gets the Order back from a view tag stored under the
 * tv_commit key.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.bean.Order;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class OrderAdapter extends CommonAdapter<Order> {

    BitmapUtils utils;
    DecimalFormat df;
    private OnButtonClickListener mOnButtonClickListener;

    public OrderAdapter(Context context, List<Order> datas) {
        super(context, datas, R.layout.item_order);
        utils = new BitmapUtils(mContext);
        df=new DecimalFormat("#0.00");
    }

    @Override
    public void convert(ViewHolder holder, Order item, int position) {
        holder.setText(R.id.tv_order_id, "订单号:" + item.getOrderid());
        // Type 0 shows moneysum labelled as the order total; type 1 shows premoney labelled as the
        // booking deposit; any other type leaves both texts unchanged, so a recycled row keeps its
        // old values.
        if(item.getType()==0){
            holder.setText(R.id.tv_price_desc,"订单总额");
            holder.setText(R.id.tv_order_price, "¥" + df.format(item.getMoneysum()));
        }else if(item.getType()==1){
            holder.setText(R.id.tv_price_desc,"预约金");
            holder.setText(R.id.tv_order_price, "¥" + df.format(item.getPremoney()));
        }

        // orderflag indexes Order.STATES directly, so it must lie within that array's range.
        String state=Order.STATES[item.getOrderflag()];
        switch (item.getOrderflag()){
            case 0://待付款状态
                holder.setText(R.id.tv_commit,"去付款");
                holder.setVisible(R.id.tv_commit,View.VISIBLE);
                // The Order is stored under key R.id.tv_commit so that
                // OnButtonClickListener.onClick can read it back with the same key.
                holder.setTag(R.id.tv_commit,R.id.tv_commit,item);
                // Rows bound before the listener is set get no click handler until they are bound
                // again.
                if(mOnButtonClickListener!=null)
                    holder.setOnClickListener(R.id.tv_commit,mOnButtonClickListener);
                break;
            default:
                holder.setVisible(R.id.tv_commit,View.GONE);
                break;
        }

        holder.setText(R.id.tv_order_state,state);
        LinearLayout ll_goods=holder.getView(R.id.ll_goods);
        // Cleared on every bind because a recycled row would otherwise keep the previous order's
        // goods.
        ll_goods.removeAllViews();
        List<Goods> goodsInfos=item.getGoodsinfo();
        // A null or empty goods list leaves the container empty.
        if(goodsInfos == null || !(goodsInfos.size()>0))
            return;
         View view =  null;
        for (Goods info:goodsInfos){
             // With a null parent the root's layout params are dropped, and addView gives the view
             // LinearLayout defaults.
             view  =  LayoutInflater.from(mContext).inflate(R.layout.item_order_goods,null);
            utils.display(view.findViewById(R.id.iv_icon),info.getPicsrc());
            ((TextView) view.findViewById(R.id.tv_name)).setText(info.getName());
            ((TextView) view.findViewById(R.id.tv_price)).setText("¥"+df.format((info.getPricing())));
            ((TextView) view.findViewById(R.id.tv_count)).setText("(x"+info.getCount()+")");
            ((TextView) view.findViewById(R.id.tv_price_all)).setText(""+df.format(info.getPricing()*info.getCount()));
            ll_goods.addView(view);
        }

    }

    public void setOnButtonClickListener(OnButtonClickListener listener){
        this.mOnButtonClickListener=listener;
    }
    /**
     * Subclasses implement only onButtonClick; onClick does the tag lookup and cast, so the
     * clicked view must carry an Order under tv_commit, as convert sets it.
     */
    public static abstract class OnButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onButtonClick(v, (Order) v.getTag(R.id.tv_commit));
        }
        public abstract void onButtonClick(View view, Order item);
    }
}
