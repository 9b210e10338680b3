/*
 * Shows the details of a housework order that arrives in the intent under "order", and lets the
 * user cancel it and then either pay or phone. initView binds the views and sets up the image
 * loader and price format. initData fills those views from the Order, so it needs initView to have
 * run first. When a merchant reply names a waiter, the right-hand button starts payment; otherwise
 * its tag holds a phone number and a click opens the dialer. Cancelling posts orderflag 5, and
 * when the server's "message" field is 200 the screen returns result 1 and closes.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.bean.ConsumerRequire;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.bean.MerchantReply;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;

/**
 * 家政订单详情
 *
 */
public class OrderHouseworkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The order being shown. It is set in initData and used again by the click handlers for the
     * order id, phone and prepaid amount.
     */
    Order mOrder;
    BitmapUtils utils;
    /**
     * Prints at least one integer digit and exactly two decimals, so 12.5 becomes "12.50" and 0.5
     * becomes "0.50".
     */
    DecimalFormat df;
    
    TextView tv_left;
    TextView tv_right;
    TextView tv_title;
    TextView tv_desc;
    TextView tv_price;
    ImageView iv_icon;
    
    TextView tv_order_id;
    TextView tv_order_time;
    TextView tv_user_phone;
    TextView tv_user_time;
    TextView tv_user_desc;
    TextView tv_server_name;
    TextView tv_server_phone;
    TextView tv_server_time;
    TextView tv_server_desc;
    LinearLayout ll_reply;
    
    @Override
    protected void initView() {
	setContentView(R.layout.activity_order_housework);
	setTitle_top("订单详情");
	
	ll_reply = (LinearLayout)findViewById(R.id.ll_reply);
	
	tv_order_id = (TextView)findViewById(R.id.tv_order_id);
	tv_order_time = (TextView)findViewById(R.id.tv_order_time);
	tv_user_time = (TextView)findViewById(R.id.tv_user_time);
	tv_user_phone = (TextView)findViewById(R.id.tv_user_phone);
	tv_user_desc = (TextView)findViewById(R.id.tv_user_desc);
	
	tv_server_time = (TextView)findViewById(R.id.tv_server_time);
	tv_server_name = (TextView)findViewById(R.id.tv_server_name);
	tv_server_phone = (TextView)findViewById(R.id.tv_server_phone);
	tv_server_desc = (TextView)findViewById(R.id.tv_server_desc);
	
	tv_title = (TextView) findViewById(R.id.tv_title);
	tv_desc = (TextView) findViewById(R.id.tv_desc);
	tv_price = (TextView) findViewById(R.id.tv_price);
	tv_left = (TextView) findViewById(R.id.tv_left);
	tv_right = (TextView) findViewById(R.id.tv_right);
	iv_icon = (ImageView) findViewById(R.id.iv_icon);
	
	
	// Loads the goods picture, showing img_defulit until the image arrives.
	utils = new BitmapUtils(this); 
	utils.configDefaultLoadingImage(R.drawable.img_defulit);
	df = new DecimalFormat("#0.00");
    }

    @Override
    public void initData() {	
	// Needs a non-null Order with a non-null consumer requirement, or the lines below throw.
	mOrder = (Order) getIntent().getSerializableExtra("order");
	ConsumerRequire require = mOrder.getConsumerRequire();
	
	tv_order_id.setText(mOrder.getOrderid());
	tv_order_time.setText(mOrder.getOrderdate());
	tv_user_phone.setText(mOrder.getReceivephone());
	tv_user_desc.setText(require.getWorkcontent());
	// Date and time are joined with one space between them.
	tv_user_time.setText(require.getWorkdate()+" "+require.getWorktime());
	
	MerchantReply reply = mOrder.getMerchantReply();
	// The reply section and payment only appear when the waiter name is non-empty; a missing reply
	// or an empty name takes the phone branch.
	if(reply != null && !TextUtils.isEmpty(reply.getWaiter())){	    
	    ll_reply.setVisibility(View.VISIBLE);
	    tv_server_name.setText(reply.getWaiter());
	    tv_server_phone.setText(reply.getWaiterphone());
	    tv_server_desc.setText(reply.getMerchantMessage());
	    tv_server_time.setText(reply.getArrivedate()+" "+reply.getArrivetime());
	    
	    tv_left.setText("取消订单");
	    tv_right.setText("去付款");
	}else{
	    tv_left.setText("取消订单");
	    
	    Drawable d = getResources().getDrawable(R.drawable.icon_call_phone);
	    // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
	    // minimum size first; without this the icon may not appear.
	    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
	    tv_right.setCompoundDrawables(null, null, null, d);
	    
	    // onClick tests for this String tag to choose dialing over payment. The reply branch sets
	    // no tag, so its click goes to PayActivity.
	    tv_right.setTag(mOrder.getPhone());
	}
	
	tv_left.setOnClickListener(this);
	tv_right.setOnClickListener(this);
	
	// Only the first goods entry is shown; an empty goods list throws here.
	Goods goods = mOrder.getGoodsinfo().get(0);
	
	tv_title.setText(goods.getName());
	tv_desc.setText(goods.getDesc());
	tv_price.setText(df.format(goods.getPricing()));
	
	utils.display(iv_icon, goods.getPicsrc());
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// When the screen was opened with isPush and the application is not yet initialised, closing
	// it starts the welcome screen.
	boolean isPush = getIntent().getBooleanExtra("isPush", false);
	if(isPush && !BaseApplication.isInit){
	    Intent intent = new Intent(this, WelcomActivity.class);
	    startActivity(intent);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_left:
	    ToastUtils.showToast(this, "正在取消订单，请稍等");
	    
	    new HttpWorkTask().addBodyParams("username", SPUtils.getUsername())
	    .addBodyParams("orderid", mOrder.getOrderid())
	    .addBodyParams("orderflag", "5")
	    .sendPost(UrlUtils.CHANGE_ORDER_FLAG , new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
		    try {
			// getInteger returns an Integer. A missing field unboxes to a NullPointerException,
			// and bad JSON also throws; both reach the catch below and show the failure toast.
			int message = JSON.parseObject(responseInfo.result).getInteger("message");
			if(message== 200){
			    ToastUtils.showToast(OrderHouseworkActivity.this, "成功取消订单");
			    // Result code 1 goes back to the caller before the screen closes;
			    // OrderListActivity reloads on any result.
			    setResult(1);
			    finish();
			}else{
			    ToastUtils.showToast(OrderHouseworkActivity.this, "取消订单失败");
			}
		    } catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(OrderHouseworkActivity.this, "取消订单失败");
		    }
		}
		
		@Override
		public void onFailure(HttpException e, String s) {
		    ToastUtils.showToast(OrderHouseworkActivity.this, getString(R.string.internet_error));
		}
	    });
	    break;
	case R.id.tv_right:
	    // A String tag exists only in the no-reply branch of initData.
	    if(v.getTag() instanceof String){
		Intent intent = new Intent(Intent.ACTION_DIAL);  
		intent.setData(Uri.parse("tel:"+v.getTag()));
		startActivity(intent);
	    }else{
		// Request code 1 passes the prepaid amount and order id; the returning result is handled
		// in onActivityResult.
		startActivityForResult(new Intent(this, PayActivity.class).putExtra("price", mOrder.getPremoney()).putExtra("orderid", mOrder.getOrderid()),1);		
	    }
	    break;
	default:
	    break;
	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any result from PayActivity closes this screen, whether payment succeeded or not.
	finish();
    }
}
