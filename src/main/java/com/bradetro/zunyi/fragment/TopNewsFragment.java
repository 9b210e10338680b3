/*
 * Shows a paged list of top items fetched on background threads. When the "isAround" argument is
 * set, it also shows a header built from the first news item of the community matched to the
 * stored location. onActivityCreated binds the views and then calls initData, which loads page 1.
 * The pull-to-refresh and load-more listeners call loadData with FLAG_RRESH_DATA or
 * FLAG_LOAD_DATA. Worker threads hand results to the handler, which clears or appends to list and
 * ends the refresh, while the header is attached through the activity's UI thread. page, hasMore
 * and url are shared between these threads.
 */
package com.bradetro.zunyi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.NoTitleActivity;
import com.bradetro.zunyi.adapter.TopNewsAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.bean.TopItem;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.protocol.TopNewsProtocol;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.NetworkUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.CustomListView;
import com.bradetro.zunyi.view.MarqueeTextView;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TopNewsFragment extends Fragment {

	TopNewsProtocol protocol = new TopNewsProtocol("TOP");
	/**
	 * Items shown by the adapter. The adapter holds this same object, and initData creates it only
	 * when null. Only the handler clears it or appends to it.
	 */
	ArrayList<TopItem> list;
	/**
	 * Page of the last request: reset to 1 on refresh and incremented before every load-more, even
	 * while hasMore is false.
	 */
	int page;
	ProgressBar mProgressBar;
	CustomListView mListView;
	TopNewsAdapter adapter;
	Button bt_progress;
	/**
	 * Time of the last refresh ended by FLAG_LOAD_DATA while the list had items; see the handler.
	 */
	long duringTime = 0;

	String url;
	/**
	 * Set true on refresh and false after a null or empty page. While false, load-more skips the
	 * request.
	 */
	boolean hasMore;
	public static final int FLAG_RRESH_DATA = 0;
	public static final int FLAG_LOAD_DATA = 1;
	MarqueeTextView marquee;
	/**
	 * Format filled by loadData with longitude, latitude, page and the encoded user name (or an
	 * empty string), in that order.
	 */
	static String baseUrl = UrlUtils.TOP;
	/**
	 * Built once by loadTop. While it is set, loadTop's thread does nothing, so the header is
	 * added only once per instance.
	 */
	View headview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run first, because the handler messages started by initData use
		// mProgressBar, bt_progress and mListView.
		initView(getView());
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		bt_progress = (Button) view.findViewById(R.id.bt_progress);
		bt_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				bt_progress.setVisibility(View.INVISIBLE);
				// The button is only shown when a load ends with an empty list. Tapping it repeats
				// the first load, including the header when "isAround" is set.
				initData();
			}
		});
		marquee = (MarqueeTextView) view.findViewById(R.id.marquee);
		mListView = (CustomListView) view.findViewById(R.id.mListView);
		mListView.setOnRefreshListener(new ListOnRefreshListener());
		mListView.setOnLoadListener(new ListOnLoadMoreListener());
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						NoTitleActivity.class);
				intent.putExtra("imgsrc", (Serializable) ((TopItem)parent.getAdapter().getItem(position)).getManypic());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		if (list == null)
			list = new ArrayList<TopItem>();
		// An absent "isAround" reads as false, so only the list is loaded.
		boolean isAround = getArguments().getBoolean("isAround");
		if(isAround) loadTop();
		loadData(FLAG_RRESH_DATA);
	}

	/**
	 * Bound to the main looper when the fragment is created. 0 appends items in obj, 1 ends a load
	 * that brought nothing, and 2 clears the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Items are appended, not swapped. A refresh empties the list first through message 2,
			// which loadData sends from the same thread before the items, so it is handled first.
			case FLAG_RRESH_DATA:
				// 刷新
				list.addAll((ArrayList<TopItem>) msg.obj);
				// Created on the first data after each new view, since onDestroyView sets it to
				// null.
				if (adapter == null) {
					adapter = new TopNewsAdapter(getActivity(), list);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				// 数据刷新
				if (list.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				// 隐藏progressbar
				mProgressBar.setVisibility(View.GONE);
				bt_progress.setVisibility(View.GONE);
				// ListView刷新数据完成
				mListView.onRefreshComplete();
				break;
			case FLAG_LOAD_DATA:
				if(mProgressBar.isShown()) mProgressBar.setVisibility(View.INVISIBLE);
				// With an empty list the retry button shows. Otherwise refreshes are ended at most
				// once per 5 s: after ending at 10000 ms, a message at 12000 ms breaks early, and
				// one at 16000 ms ends the refresh and stores 16000.
				if (list.size() == 0) bt_progress.setVisibility(View.VISIBLE);
				else {// 5秒内只结束一次刷新
					if(System.currentTimeMillis() - duringTime < 5000) break;
					else {
						duringTime = System.currentTimeMillis();
					}
				}
				mListView.onRefreshComplete();
				break;
			// Clears the list for a refresh, then falls through to default, which only breaks.
			case 2:
				list.clear();
					if(adapter!=null) adapter.notifyDataSetChanged();
			default:
				break;
			}

		}

	};

	/**
	 * Fetches the community name for the stored coordinates and looks for a channel in the
	 * "community" argument whose item name equals it. It then fetches that channel's time_1.json
	 * and builds a header from the first news item. If no name matches, channel stays null and
	 * t_url keeps the lookup URL, which is then fetched.
	 */
	private void loadTop(){
		// Taken here: the screen may be left before the thread ends, and getActivity is then null.
		final Activity activity = getActivity();
		new Thread(){
			public void run() {
				if (headview == null) {
					// Longitude comes before latitude in this format.
					String t_url = String.format(UrlUtils.COMMUNITY_AROUND,
							SPUtils.getLongtitude(),SPUtils.getLatitude());
					String communityName = FileUtils.readhttpFile(t_url);
					if(!TextUtils.isEmpty(communityName)){
						List<Channel> channels = (List<Channel>) getArguments().getSerializable("community");
						if (channels != null && channels.size() != 0) {
							Channel channel = null;
							for (Channel ch : channels) {
								if (communityName.equals(ch.getItemname())) {
									channel = ch;
									t_url = ch.getItemurl() + "time_1.json";
									break;
								}
							}
							NewsProtocol protocol = new NewsProtocol("community_around");
							List<News> list = protocol.getArrayList(t_url);
							if (list != null && list.size() != 0) {
								News news = list.get(0);
								headview = LayoutInflater.from(activity).inflate(R.layout.item_community_around, null, false);
								TextView news_item_title = (TextView)headview.findViewById(R.id.news_item_title);
								news_item_title.setText(news.getTitle());
								news_item_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_item));
								TextView news_item_description = (TextView)headview.findViewById(R.id.news_item_description);
								news_item_description.setText(news.getDesc());
								news_item_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_item));
								TextView tv_community_name = (TextView)headview.findViewById(R.id.tv_community_name);
								tv_community_name.setText(communityName);
								tv_community_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_item));
								ImageView news_item_img = (ImageView)headview.findViewById(R.id.news_item_img);
								BitmapUtils utils = new BitmapUtils(activity);
								// Only the first entry of the ';'-separated picture list is shown.
								utils.display(news_item_img, news.getPicsrc().split(";")[0]);
								final Channel finalChannel = channel;
								headview.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(getActivity(), EmptyActivity.class)
												.putExtra("type", "news")
												.putExtra("content", finalChannel)
												.putExtra("community", (Serializable)channels)
												.putExtra("showFun",false));
									}
								});
								// The marquee, the list header and the title are changed on the UI
								// thread. The host activity must be a MainActivity for the cast to
								// succeed.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										marquee.setText(communityName + " : " + news.getTitle() + "," + news.getDesc());
										marquee.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_item));
										marquee.setVisibility(View.VISIBLE);
										mListView.addHeaderView(headview);
										((MainActivity)activity).setTileTop(communityName);
									}
								});
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * state is FLAG_RRESH_DATA or FLAG_LOAD_DATA. Any other value leaves page and hasMore as they
	 * are.
	 */
	public void loadData(final int state) {
		new Thread() {
			public void run() {
				ArrayList<TopItem> news = null;
				switch (state) {
				case FLAG_RRESH_DATA:
					// Sent before the request, so the handler clears the old items before the new
					// page is appended.
					handler.sendEmptyMessage(2);
					hasMore = true;
					page = 1;
					break;
				case FLAG_LOAD_DATA:
					page++;
					break;
				}

				// With hasMore false, FLAG_LOAD_DATA is sent here and again below, because news
				// stays null. The 5 s check in the handler then skips the second one when the list
				// has items.
				if (hasMore) {
					// Fixed coordinates are used when none are stored.
					String latitude = SPUtils.getSP().getString("latitude", "27.7");
					String longtitude = SPUtils.getSP().getString("longtitude", "106.90");
					String username = getArguments().getString("username");
					if (TextUtils.isEmpty(username))
						url = String.format(baseUrl, longtitude, latitude, page,"");
					else
						url = String.format(baseUrl, longtitude, latitude, page,encodeParam(username));
					// The second argument joins user name and page, e.g. "abc_2.json". With no
					// user name set it starts with "null".
					news = protocol.getArrayList(url,username + "_" + page + ".json");
				} else {
					handler.sendEmptyMessage(FLAG_LOAD_DATA);
				}

				if (news == null || news.size() == 0) {
					// Paging stops until the next refresh sets hasMore again.
					hasMore = false;
					handler.sendEmptyMessage(FLAG_LOAD_DATA);
				} else {
					// The fetched page travels in msg.obj to the FLAG_RRESH_DATA branch.
					Message msg = handler.obtainMessage(FLAG_RRESH_DATA, news);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * URL-encodes value as UTF-8, returning an empty string if the encoding is refused.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	private class ListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {

		@Override
		public void onLoadMore() {
			// Without a connection no thread starts, and the load-more state is ended at once.
			if (NetworkUtils.isConnectivity(getActivity()))
				loadData(FLAG_LOAD_DATA);
			else {
				ToastUtils.showToast(getActivity(), "请检查网络");
				mListView.onLoadMoreComplete();
			}
		}

	}
	private class ListOnRefreshListener implements CustomListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			// Without a connection, a toast is shown and the pull-to-refresh state is ended at
			// once.
			if (NetworkUtils.isConnectivity(getActivity()))
				loadData(FLAG_RRESH_DATA);
			else {
				ToastUtils.showToast(getActivity(), "请检查网络");
				mListView.onRefreshComplete();
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter and the queued messages keeps already queued messages from reaching
		// the destroyed views. list stays and is cleared by the next refresh.
		adapter = null;
		handler.removeMessages(FLAG_RRESH_DATA);
		handler.removeMessages(FLAG_LOAD_DATA);
		handler.removeMessages(2);
	}
}
