/*
 * Shows one channel's goods in a paged grid and keeps a badge with the item count of the app-wide
 * goods cart. initView injects the views and wires the scroll and item-click listeners, and
 * initData then builds the adapter, reads the channel URL and loads page one on a worker thread.
 * loadData runs off the main thread, fetches a page through the protocol and posts it to the
 * handler. The handler appends the page to mList and refreshes the grid, or shows a throttled
 * end-of-data toast. The page counter, the hasMore flag and the url are shared by the worker
 * threads that the first load and the scroll listener start.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.MallAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.protocol.GoodsProtocol;
import com.bradetro.zunyi.utils.LogUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MallActivity extends BaseActivity {

	@ViewInject(R.id.progressbar)
	ProgressBar mProgressBar;
	@ViewInject(R.id.gridview)
	GridView mGridView;
	@ViewInject(R.id.tv_count)
	TextView tv_count;
	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;

	String baseUrl;
	boolean hasMore;
	String url;
	int page;
	GoodsProtocol protocol;
	MallAdapter adapter;
	/**
	 * Backing list for the adapter; the handler appends each page to it and item clicks index into
	 * it.
	 */
	List<Goods> mList = new ArrayList<Goods>();
	// 上次提示的时间，两秒内不重复提示
	long duringTime = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mall);
		ViewUtils.inject(this); // 注入view和事件
		tv_title_top.setText(getIntent().getStringExtra("name"));
		mGridView.setOnScrollListener(new LoadListener());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MallActivity.this,
						GoodsDetailActivity.class);
				// Position indexes mList because that list is the one the adapter shows, so it
				// matches the tapped goods.
				intent.putExtra("content", mList.get(position));
				// Request code 3 is also used by the cart button; onActivityResult ignores the
				// code and refreshes the badge on any return.
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	public void initData() {
		if (adapter == null) {

			// The adapter calls onAddGoodsCar after adding to the cart, so the badge updates
			// without leaving the page.
			adapter = new MallAdapter(this,mList){

				@Override
				public void onAddGoodsCar() {
					setCount();
				}
			};
			mGridView.setAdapter(adapter);
		}
		setCount();
		protocol = new GoodsProtocol(getIntent().getStringExtra("name"));
		// loadData fills the %s with the page number, so page 2 becomes the channel's item URL
		// followed by time_2.json.
		baseUrl = ((Channel) getIntent().getSerializableExtra("channel"))
				.getItemurl() + "time_%s.json";
		// 在子线程中加载第一页数据
		new Thread() {
			@Override
			public void run() {
				loadData(0);

			}
		}.start();
	}

	/**
	 * Built during activity construction, so messages run on the main thread. What 0 carries a
	 * fetched page as an ArrayList, and what 1 means there is no more data.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mList.addAll((ArrayList<Goods>) msg.obj);
				if (mList.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			case 1:
				if (mProgressBar.isShown()) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				// Toasts only if more than 2000 ms have passed since the last one: a toast at
				// 10000 ms suppresses another at 11500 ms.
				if (System.currentTimeMillis() - duringTime > 2000) {
					ToastUtils.showToast(MallActivity.this, "没有更多的数据了");
					duringTime = System.currentTimeMillis();

				}
				break;
			default:
				break;
			}
		}

	};

	// 0：重新加载第一页，1：加载下一页
	private void loadData(int mode) {
		ArrayList<Goods> goods = null;
		switch (mode) {
		case 0:
			mList.clear();
			hasMore = true;
			page = 1;
			break;
		case 1:
			page++;
			break;
		}
		if (hasMore) {
			url = String.format(baseUrl, page);
			goods = protocol.getArrayList(url);
		} else {
			handler.sendEmptyMessage(1);
		}
		if (goods != null && goods.size() != 0) {
			// the grid's list changes on the main thread, where the grid reads it
			LogUtils.i("sznew", "界面更新了，list.size()=" + (mList.size() + goods.size()));
			handler.obtainMessage(0, goods).sendToTarget();
		} else {
			// A null or empty page ends paging, so later scroll-triggered calls fetch nothing
			// until mode 0 sets hasMore back to true.
			hasMore = false;
			handler.sendEmptyMessage(1);

		}
	}

	@OnClick({ R.id.bt_search, R.id.iv_car })
	public void onViewClick(View view) { // 方法返回值必须为void.方法参数必须为View。方法不能用private等修饰
		switch (view.getId()) {
		case R.id.bt_search:
			startActivity(new Intent(this, SearchGoodsActivity.class));
			break;
		case R.id.iv_car:
			startActivityForResult(new Intent(this, GoodsCarActivity.class), 3);
			break;
		}
	}

	// 判断列表是否滚动到最后一个点

	private class LoadListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 当不滚动时
				// Fires only when scrolling stops with the last item visible, and each such stop
				// starts a new thread.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// 加载更多，在子线程中
					new Thread() {
						@Override
						public void run() {
							loadData(1);
						}
					}.start();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	private void setCount() {
		// The empty-string concatenation turns the cart size into text for the badge.
		tv_count.setText(BaseApplication.getApplication().getGoodsCar().size()
				+ "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		setCount(); // 返回页面时，去更新徽标
	}
}
