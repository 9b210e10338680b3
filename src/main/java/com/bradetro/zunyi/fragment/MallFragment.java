/*
 * Mall tab with a row of category tabs, built from the first three channels of the "goods"
 * argument, above a paged goods grid. Selecting a tab resets paging and calls loadData. Its worker
 * thread fetches pages through GoodsProtocol and posts results to the main-thread handler: 0
 * appends a page to mList, 1 ends loading with a throttled notice, and 2 clears the grid.
 * Scrolling to the bottom requests the next page. The cart icon shows the size of the
 * application-wide goods cart, refreshed after an add-to-cart and after any activity result.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.GoodsCarActivity;
import com.bradetro.zunyi.activity.GoodsDetailActivity;
import com.bradetro.zunyi.activity.SearchGoodsActivity;
import com.bradetro.zunyi.adapter.MallAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.protocol.GoodsProtocol;
import com.bradetro.zunyi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明:商城主界面
 */
public class MallFragment extends Fragment implements View.OnClickListener {
	TextView tv_count;
	ImageView iv_car;
	Button bt_search;
	LinearLayout mLl_fenlei;
	GridView mGridView;
	ProgressBar mProgressBar;
	Button bt_progress;
	/**
	 * Built once in initData over mList. The grid redraws from that shared list, so mList is only
	 * cleared and appended and never reassigned.
	 */
	MallAdapter adapter;
	List<Channel> channels;
	List<TextView> textViews = new ArrayList<>();

	List<Goods> mList = new ArrayList<>();
	Thread thread;
	/**
	 * Index of the tab whose loads may update the grid. loadData compares it with the position
	 * each load was started for.
	 */
	int selectedPosition;
	String baseUrl;
	/**
	 * Time of the last "没有更多的数据了" toast, used to show that toast at most once every 2000 ms.
	 */
	long duringTime = 0;
	/**
	 * Replaced on every tab change with a protocol built from that channel's item name.
	 */
	GoodsProtocol protocol;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mall, container, false);
		initView(view);
		// initData needs the views from initView, because it sets the grid adapter and shows the
		// first tab's spinner.
		initData();
		return view;
	}

	/**
	 * @des 初始化View
	 */
	private void initView(View view) {
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		iv_car = (ImageView) view.findViewById(R.id.iv_car);
		iv_car.setOnClickListener(this);
		bt_search = (Button) view.findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);
		mLl_fenlei = (LinearLayout) view.findViewById(R.id.ll_fenlei);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		bt_progress = (Button) view.findViewById(R.id.bt_progress);
		bt_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				bt_progress.setVisibility(View.INVISIBLE);
				// Retries the current tab from page 1.
				loadData(0, selectedPosition);
			}
		});
		// Requires a "goods" argument holding at least three channels; otherwise subList throws
		// IndexOutOfBoundsException. Only the first three channels become tabs.
		channels = (List<Channel>) getArguments().getSerializable("goods");
		channels = channels.subList(0, 3);
		for (int i = 0; i < channels.size(); i++) {
			TextView textView = new TextView(getActivity());
			textView.setText(channels.get(i).getItemname());
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			textView.setPadding(10, 10, 10, 10);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_mid));
			// The tag holds the tab index that the click listener passes to setFenLei.
			textView.setTag(i);
			// Width 0 with weight 1 makes the three tabs share the row width equally.
			LinearLayout.LayoutParams expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

			expandedTabLayoutParams.setMargins(1, 1, 1, 1);
			textView.setClickable(true);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFenLei((int) v.getTag());
				}
			});
			textViews.add(textView);
			mLl_fenlei.addView(textView, expandedTabLayoutParams);
		}

		mGridView.setOnScrollListener(new LoadListener());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				// The grid position indexes mList directly, because the adapter shows that same
				// list in the same order.
				intent.putExtra("content", mList.get(position));
				getActivity().startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * 设置商品车上的数量
	 */
	private void setCount() {
		tv_count.setText(BaseApplication.getApplication().getGoodsCar().size() + "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the cart count for every result, whatever the request or result code.
		setCount();
	}

	/**
	 * @des 初始化数据
	 */
	private void initData() {
		if (adapter == null) {
			adapter = new MallAdapter(getActivity(), mList) {
				@Override
				public void onAddGoodsCar() {
					setCount();
				}
			};
			mGridView.setAdapter(adapter);
		}
		// Selecting tab 0 starts the first load; the cart count is then shown.
		setFenLei(0);
		setCount();
	}

	/**
	 * 设置选中分类的背景颜色
	 * @param position 选中的位置
	 */
	private void setFenLei(int position) {
		selectedPosition = position;
		if (thread != null) {
			thread = null;
		}
		// Drops queued messages from the previous tab. A load still running may post later, and
		// for pages the selectedPosition check filters it.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		for (int i = 0; i < textViews.size(); i++) {
			// Every tab keeps a white background, so only the text colour marks the selected one.
			textViews.get(i).setBackgroundColor(getResources().getColor(R.color.white));
			if (i == position) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.themecolor));
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.textcolor));
			}
		}
		protocol = new GoodsProtocol(channels.get(position).getItemname());
		// Page URLs are the channel URL followed by "time_%s.json". For page 2, loadData formats
		// this to the channel URL plus "time_2.json".
		baseUrl = channels.get(position).getItemurl() + "time_%s.json";

		mProgressBar.setVisibility(View.VISIBLE);
		bt_progress.setVisibility(View.INVISIBLE);
		loadData(0, position);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_search:
				startActivity(new Intent(getActivity(), SearchGoodsActivity.class));

				break;
			case R.id.iv_car:

				getActivity().startActivityForResult(new Intent(getActivity(), GoodsCarActivity.class), 3);

				break;
		}
	}

	// 滚动到最底部
	private class LoadListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires once scrolling stops with the last item visible, for example 20 items with
			// last visible position 19. It always asks for the next page of the selected tab.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {//到达底部
				loadData(1, selectedPosition);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Cleared once a page of the selected tab comes back null or empty. Load-more then skips the
	 * network until a refresh (state 0) sets it again.
	 */
	boolean hasMore;// 是否还有更多
	String url;

	/**
	 * @des 加载数据
	 * @param state 是进行刷新还是加载
	 */
	private void loadData(final int state, final int position) {
		// State 0 first posts code 2 to clear mList, then sets hasMore and resets page to 1; state
		// 1 advances page. A request is made only while hasMore is set, so after the last page,
		// further scrolls post code 1 without using the network.
		thread = new Thread() {
			@Override
			public void run() {
				ArrayList<Goods> list = null;
				switch (state) {
					case 0:
						handler.sendEmptyMessage(2);
						hasMore = true;
						page = 1;
						break;
					case 1:
						page++;
						break;
					default:
						break;
				}
				if (hasMore) {
					url = String.format(baseUrl, page);
					list = protocol.getArrayList(url);
				} else {
					handler.sendEmptyMessage(1);
				}
				if (list == null || list.size() == 0) {
					// Only the selected tab's own load ends its paging.
					if (selectedPosition == position) {
						hasMore = false;
					}
					handler.sendEmptyMessage(1);
				} else {
					if(selectedPosition==position){
						Message msg = handler.obtainMessage(0, list);
						handler.sendMessage(msg);
					}

				}
			}
		};
		thread.start();
	}

	/**
	 * Current page of the selected tab. It is 1 after each refresh and is raised by each
	 * load-more.
	 */
	int page;

	/**
	 * Created together with the fragment on the main thread, so handleMessage runs on the UI
	 * thread and the handler exists before initData's first setFenLei.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					@SuppressWarnings("unchecked")
					ArrayList<Goods> list = (ArrayList<Goods>) msg.obj;
					if (list != null && list.size() > 0) {
						adapter.notifyDataSetChanged();
					}
					// mList only grows here, so successive pages stack in the order they arrive.
					mList.addAll(list);
					adapter.notifyDataSetChanged();
					mProgressBar.setVisibility(View.INVISIBLE);
					bt_progress.setVisibility(View.GONE);
					break;
				case 1:
					if (mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					// Retry appears only when the grid is empty. A failed first page can then be
					// retried, while the end of the list on later pages leaves the loaded items in
					// place.
					if (mList.size() == 0) {
						bt_progress.setVisibility(View.VISIBLE);
					}
					// duringTime starts at 0, so the first notice always shows. Another code 1
					// within 2000 ms of a shown toast shows nothing.
					if (System.currentTimeMillis() - duringTime > 2000) {
						ToastUtils.showToast(getActivity(), "没有更多的数据了");
						duringTime = System.currentTimeMillis();
					}
					break;
				case 2:
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
			}
		};
	};

}
