/*
 * Shows the logged-in user's orders in a list that supports pull-to-refresh and load-more. Pages
 * are fetched on a background thread through OrderProtocol, and the Handler applies them on the
 * main thread. loadData(0) goes back to page 1 and clears the list; loadData(1) moves to the next
 * page. Results arrive as message 0 (a page of orders), 1 (nothing further) or 2 (clear the list).
 * Returning from the housework screen or from payment reloads from page 1.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.OrderAdapter;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.protocol.BaseProtocol;
import com.bradetro.zunyi.protocol.OrderProtocol;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {
	
    @ViewInject(R.id.mListView)
    CustomListView mListView;
    @ViewInject(R.id.tv_title_top)
    TextView tv_title_top;
    @ViewInject(R.id.progressbar)
    ProgressBar mProgressBar;
	@ViewInject(R.id.bt_progress)
	Button bt_progress;
	
    BaseProtocol<Order> protocol;
    OrderAdapter adapter;
    /**
     * Shared by the loader thread, which creates it, and the handler, which adds to it and clears
     * it. It is also the adapter's backing list.
     */
    List<Order> list;
    String url;
    String baseUrl;
    /**
     * Page number substituted into baseUrl; it is set to 1 on refresh.
     */
    int page;
    /**
     * Time of the last "no more data" toast, so the toast shows at most once every 5 seconds.
     */
    long time = 0;

    @Override
    protected void initView() {
	setContentView(R.layout.activity_list);
	ViewUtils.inject(this);
	      
	tv_title_top.setText("我的订单");
	
	mListView.setOnRefreshListener(new ListOnRefreshListener());
	mListView.setOnLoadListener(new ListOnLoadMoreListener());	
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Order order = (Order) parent.getAdapter().getItem(position);
		if(order.getType() == 0){
		    startActivity(new Intent(OrderListActivity.this, OrderDetailActivity.class).putExtra("order", order));
		}else{
		    // Request code 2; OrderHouseworkActivity finishes after a cancel or payment, which
		    // triggers the reload below.
		    startActivityForResult(new Intent(OrderListActivity.this, OrderHouseworkActivity.class).putExtra("order", order),2);
		}
	    }
	});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Reloads from page 1 for any request or result code.
	loadData(0);
    }

    @Override
    public void initData() {
	String username = SPUtils.getUsername();
	// baseUrl is a format pattern; loadData fills in the page number with String.format.
	baseUrl = UrlUtils.GET_ORDER_LIST + username;
	protocol = new OrderProtocol();
	if (!TextUtils.isEmpty(baseUrl)) {
	    loadData(0);
	}
    }

    /**
     * Set to false when a page comes back null or empty, which stops load-more from fetching; a
     * refresh sets it back to true.
     */
    boolean hasMore;

    private void loadData(final int state) {
	new Thread() {
	    @Override
	    public void run() {
		ArrayList<Order> orders = null;
		switch (state) {
		case 0:// 刷新
		    // Later refreshes send message 2, so the clear runs on the main thread. Messages are
		    // handled in order, so the clear happens before the new page's message 0 adds to the
		    // list.
		    if (list == null) {
			list = new ArrayList<Order>();
		    } else {
			handler.sendEmptyMessage(2);
		    }
		    hasMore = true;
		    page = 1;
		    break;
		case 1:// 加载
		    if(page == 0){page++;}
		    page++;	
		    break;
		}

		if (hasMore) {
		    url = String.format(baseUrl, page);
		    // A URL not ending in ".json" is fetched with an extra name made of user name,
		    // underscore, page and ".json", so page 3 gives "<user>_3.json".
		    if(url.endsWith(".json")){		
			orders = protocol.getArrayList(url);	
		    }else{
			String username = SPUtils.getUsername();
			orders = protocol.getArrayList(url, username+"_"+page+".json");
		    }
		} else {
		    handler.sendEmptyMessage(1);
		}

		// A null or empty page marks the end of the data.
		if (orders != null && orders.size() != 0) {
		    handler.obtainMessage(0, orders).sendToTarget();
		} else {
		    hasMore = false;
		    handler.sendEmptyMessage(1);
		}
	    }
	}.start();
    }

    Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		// Appends the page on the main thread; the adapter is created on the first page.
		list.addAll((ArrayList<Order>) msg.obj);
		if (adapter == null) {
		    initAdapter();
		}
		if (list.size() > 0) {
		    adapter.notifyDataSetChanged();
		}
                bt_progress.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		break;
	    case 1:
		if(mProgressBar.isShown()){
		    mProgressBar.setVisibility(View.INVISIBLE);
		}
		// An empty list after loading shows the retry button instead of the toast.
		if(list.size() == 0){
			bt_progress.setVisibility(View.VISIBLE);
		}else{
		    // With a toast at 0 ms, reaching the end again at 3000 ms shows nothing, while at 6000
		    // ms the toast shows again.
		    if(System.currentTimeMillis()-time>=5000){
			ToastUtils.showToast(OrderListActivity.this, "没有更多数据了");
			time = System.currentTimeMillis();
		    }
		}
		break;
	    case 2:
		if (adapter != null) {
		    list.clear();
		    adapter.notifyDataSetChanged();
		}
		break;
	    }
	    // Both completion calls run for every message, so whichever indicator was active, refresh
	    // or load-more, stops.
	    mListView.onRefreshComplete();
	    mListView.onLoadMoreComplete();
	};
    };

    private void initAdapter() {
	adapter = new OrderAdapter(OrderListActivity.this, list);
	
	adapter.setOnButtonClickListener(new OrderAdapter.OnButtonClickListener() {
	    @Override
	    public void onButtonClick(View view, Order item) {
		// Only orderflag 0 has a button action. The amount is moneysum for type 0, premoney for
		// type 1 and 0 for any other type.
		switch(item.getOrderflag()){
		case 0:
		    double price = 0;
		    if(item.getType()==0){
			price = item.getMoneysum();
		    }else if(item.getType()==1){
			price = item.getPremoney();
		    }
		    startActivityForResult(new Intent(OrderListActivity.this, PayActivity.class).putExtra("price", price).putExtra("orderid", item.getOrderid()).putExtra("list", (Serializable)item.getGoodsinfo()),1);
		    break;
		}
	    }
	});
	mListView.setAdapter(adapter);
	adapter.notifyDataSetChanged();
    }

    private class ListOnRefreshListener implements CustomListView.OnRefreshListener {
	@Override
	public void onRefresh() {
	    loadData(0);
	}
    }

    private class ListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {
	@Override
	public void onLoadMore() {
	    loadData(1);
	}
    }
    
    /**
     * The retry button shows the spinner, hides itself and reruns initData, which reloads page 1.
     */
    @OnClick(R.id.bt_progress)
	public void reload(View v){
    	mProgressBar.setVisibility(View.VISIBLE);
		bt_progress.setVisibility(View.INVISIBLE);
		initData();
	}

}
