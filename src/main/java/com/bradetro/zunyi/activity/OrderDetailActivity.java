/*
 * Shows one order passed in the "order" extra: id, state, price, receiver name, address and phone,
 * plus its goods in a ListView through GoodsInfoAdapter. initView inflates the layout and looks up
 * the views. initData fills them, so initView's lookups must come first.
 */
package com.bradetro.zunyi.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.GoodsInfoAdapter;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.bean.Order;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	TextView tv_order_id;
	TextView tv_order_state;
	TextView tv_order_price;
	TextView tv_order_name;
	TextView tv_order_adress;
	TextView tv_order_phone;
	ListView mListView;
	
	Order order;
	List<Goods> mList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);

		((TextView) findViewById(R.id.tv_title_top)).setText("订单详情");
		findView();
	}

	@Override
	public void initData() {
		order=(Order) getIntent().getSerializableExtra("order");
		tv_order_id.setText(order.getOrderid());
		// orderflag indexes Order.STATES directly, so it must lie within that array's bounds.
		tv_order_state.setText(Order.STATES[order.getOrderflag()]);
		// The total is shown with "¥" appended after the number.
		tv_order_price.setText(order.getMoneysum()+"¥");
		tv_order_name.setText(order.getReceiveusername());
		tv_order_adress.setText(order.getReceiveaddress());
		tv_order_phone.setText(order.getReceivephone());
		// The list comes from the order itself, and the adapter shows these goods as they are.
		mList=order.getGoodsinfo();
		CommonAdapter<Goods> adapter=new GoodsInfoAdapter(this,mList);
		mListView.setAdapter(adapter);
	}
	
	private void findView(){
		tv_order_id=(TextView) findViewById(R.id.tv_order_id);
		tv_order_state=(TextView) findViewById(R.id.tv_order_state);
		tv_order_price=(TextView) findViewById(R.id.tv_order_price);
		tv_order_name=(TextView) findViewById(R.id.tv_order_name);
		tv_order_adress=(TextView) findViewById(R.id.tv_order_adress);
		tv_order_phone=(TextView) findViewById(R.id.tv_order_phone);
		mListView=(ListView) findViewById(R.id.listview);
	}

}
