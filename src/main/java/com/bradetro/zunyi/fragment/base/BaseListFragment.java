/*
 * Shows a paged list fed by a BaseProtocol. loadData fetches one page on a background thread and
 * posts the outcome to the handler, which appends the items to the adapter's list, clears it, or
 * handles an empty result. A refresh (state 0) clears the list, may add a carousel header from a
 * separate top request, and restarts at page 1; a load-more (state 1) asks for the next page. The
 * list view's pull-down and pull-up listeners start these loads. initView must run before any
 * handler message arrives, because the handler uses its views.
 */
package com.bradetro.zunyi.fragment.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.protocol.BaseProtocol;
import com.bradetro.zunyi.utils.NetworkUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.view.CarouselView;
import com.bradetro.zunyi.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 列表基类
 * 
 */
public class BaseListFragment<T> extends Fragment {
	CustomListView mListView;
	protected ProgressBar mProgressBar;
	protected Button bt_progress;
	/***初次进入界面时加载的URL***/
	protected String firstUrl;
	String url;
	CommonAdapter adapter;
	public ArrayList<T> imglist;
	/**
	 * Set once the adapter is attached, so setAdapter runs only with the first page of items.
	 */
	boolean isSetAdapter = false;
	AdapterView.OnItemClickListener mOnItemClickListener;
	CarouselView carouselView;
	public BaseProtocol<T> protocol;
	/**
	 * Time of the last "no more data" toast in milliseconds, used to show it at most once per 5000
	 * ms.
	 */
	long time = 0;
	List<T> list;
	boolean hasMore;
	/**
	 * 0 until the first refresh sets it to 1; each load-more adds one.
	 */
	int page;
	String baseUrl;
	/**
	 * When true, a refresh also fetches the top images and may add a carousel header.
	 */
	boolean loadTop;
	/**
	 * Set by the delayed retry, so a later empty result with no items shows the retry button
	 * instead of scheduling another retry.
	 */
	boolean isTryLoad = false;
	public BaseListFragment() {
		super();
	}
	
	/**
	 * The same URL goes into baseUrl and firstUrl, so firstUrl keeps the starting URL after
	 * changeBaseUrl or setBaseUrl.
	 */
	@SuppressLint("ValidFragment")
	public BaseListFragment(String url,CommonAdapter<T> adapter, BaseProtocol<T> protocol,  boolean loadTop) {
		super();
		this.adapter=adapter;
		this.baseUrl = url;
		this.firstUrl = url;
		this.protocol=protocol;
		this.loadTop = loadTop;
		
	}
	/**
	 * Unlike setBaseUrl, which only stores the URL, this starts a refresh against the new URL at
	 * once.
	 */
	public void changeBaseUrl(String url) {
		this.baseUrl = url;
		loadData(0);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first, since the load posts handler messages that use the list and
		// progress views.
		initView(getView());
		initData();
	}
	
	protected void initView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		bt_progress = (Button) view.findViewById(R.id.bt_progress);
		// Shown after the retry also found nothing; it hides itself, shows the progress bar and
		// refreshes again.
		bt_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				bt_progress.setVisibility(View.INVISIBLE);
				initData();
			}
		});
		
		mListView = (CustomListView) view.findViewById(R.id.mListView);
		mListView.setOnRefreshListener(new ListOnRefreshListener());
		mListView.setOnLoadListener(new ListOnLoadMoreListener());
		// Only a listener set before the view is created is attached; setting one later does not
		// reach this list.
		if (mOnItemClickListener != null)
			mListView.setOnItemClickListener(mOnItemClickListener);
	}
	private void initData() {
		if (!TextUtils.isEmpty(baseUrl)) {
			loadData(0);
		}
	}
	
	/**
	 * Returns null here, so no header is added unless a subclass overrides it; carouselView then
	 * stays null and each refresh fetches the top images again.
	 */
	protected CarouselView getCarouseView() {
		return null;
	}
	private void loadTopImg() {
		// The top request uses page 0 of baseUrl and its own cache file top.json; a header is
		// added only for five or more images while attached.
		url = String.format(baseUrl, 0);
		imglist = protocol.getArrayList(url,"top.json");
		if(imglist!=null&&imglist.size()>=5&&getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have left its activity since the images were fetched.
						if (getActivity() == null) return;
						carouselView=getCarouseView();
						mListView.addHeaderView(carouselView);
					}
				});
		}
	}
	// state: 0 刷新, 1 加载更多
	public void loadData(final int state) {
		// Each call starts its own thread, so a refresh and a load-more can run together and share
		// page, hasMore and url.
		new Thread() {
			public void run() {
				switch (state) {
				case 0:
					if (list == null) {
						list=adapter.getList();
					}
					// Posted before the page result from this same thread, so the handler clears
					// the list before it appends.
					handler.sendEmptyMessage(2);
					if (loadTop&&carouselView == null) {
						loadTopImg();
					}
					hasMore = true;
					page = 1;
					break;
				case 1:
					// Before any refresh page is 0, so a load-more steps it to 2.
					if (page == 0) {
						page++;
					}
					page++;
					break;
				}
				// hasMore turns false after an empty page. Later load-more calls then skip the
				// request and only report "no more" until a refresh sets it again.
				if (hasMore) {
					// baseUrl is a format pattern taking the page number; encoding the whole URL,
					// then restoring :, /, ?, = and &, keeps its structure but percent-encodes
					// other characters such as non-ASCII text.
					url = String.format(baseUrl, page);
					try {
						url = URLEncoder.encode(url, "utf-8");
						url=url.replace("%3A", ":").replace("%2F", "/").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The cache file joins key and page: key news with page 3 gives news_3.json.
					ArrayList<T> items = protocol.getArrayList(url, protocol.getKey()+"_"+page+".json");
					// A null result (fetch or parse failure) and an empty list both end the data.
					if (items == null||items.size()==0) {
						hasMore = false;
						handler.sendEmptyMessage(1);
					} else {
						Message msg = handler.obtainMessage(0, items);
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	};
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that constructs the
	 * fragment. what 0 appends a page, 1 reports no items, 2 clears the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!isSetAdapter) {
					mListView.setAdapter(adapter);
					isSetAdapter = true;
				}
				// Both pull indicators are completed, since either kind of load may have sent this
				// message.
				list.addAll((ArrayList<T>) msg.obj);
				adapter.notifyDataSetChanged();
				bt_progress.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				break;
			case 1:
				// With nothing shown, the first empty result retries after 3000 ms; once isTryLoad
				// is set, the retry button appears instead.
				if (list.size() == 0) {
					if (isTryLoad) {
						if (mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.INVISIBLE);
						}
						bt_progress.setVisibility(View.VISIBLE);
					} else {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								isTryLoad = true;
								loadData(0);
							}
						}, 3000);
					}
				} else {
					// With items shown, a toast at time t blocks the next one until t + 5000 ms.
					if ((System.currentTimeMillis() - time) >= 5000) {
						ToastUtils.showToast(getActivity(), "没有更多数据了");
						time = System.currentTimeMillis();
					}
				}
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				break;
			case 2:
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			}
		};
	};
	// ******************************** 自定义listView的上拉和下拉监听
	private class ListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {
		@Override
		public void onLoadMore() {
			// Offline, the indicator is completed here, since no handler message will arrive to
			// end it.
			if (NetworkUtils.isConnectivity(getActivity())) {
				loadData(1);
			} else {
				ToastUtils.showToast(getActivity(), "请检查网络");
				mListView.onLoadMoreComplete();
			}
		}
	}

	private class ListOnRefreshListener implements CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			if (NetworkUtils.isConnectivity(getActivity())) {
				loadData(0);
			} else {
				ToastUtils.showToast(getActivity(), "请检查网络");
				mListView.onRefreshComplete();
			}
		}
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
