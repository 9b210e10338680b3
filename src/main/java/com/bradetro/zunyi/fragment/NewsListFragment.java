/*
 * Shows one news channel as a list, adding to BaseListFragment a click handler that picks the
 * detail screen from the protocol's key and a carousel header built from imglist. The constructor
 * arguments are handed unchanged to BaseListFragment.
 */
package com.bradetro.zunyi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.activity.NewsDetailActivity;
import com.bradetro.zunyi.activity.PictureActivity;
import com.bradetro.zunyi.activity.VideoDetailActivity;
import com.bradetro.zunyi.activity.VoteActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.fragment.base.BaseListFragment;
import com.bradetro.zunyi.protocol.BaseProtocol;
import com.bradetro.zunyi.view.CarouselView;

/**
 * @Description: 新闻列表fragment
 */
public class NewsListFragment extends BaseListFragment<News> {


	/**
	 * Android needs a public no-argument constructor to re-create a fragment from saved state.
	 */
	public NewsListFragment() {
	}

	@SuppressLint("ValidFragment") public NewsListFragment(String baseUrl, CommonAdapter<News> adapter, BaseProtocol<News> protocol, boolean loadTop) {
		super(baseUrl, adapter, protocol, loadTop);
	}

	@Override
	protected void initView(View view) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key is compared with three channel names mapped to PictureActivity,
				// VideoDetailActivity or VoteActivity (which also gets the vote url), and any
				// other key falls through to NewsDetailActivity. Every target gets the clicked
				// News under "content".
				String itemName = protocol.getKey();
				News news = (News) parent.getAdapter().getItem(position);
				Intent intent;
				if ("美图".equals(itemName)) {
					intent = new Intent(getActivity(), PictureActivity.class);
				} else if ("视频".equals(itemName)) {
					intent = new Intent(getActivity(), VideoDetailActivity.class);
				} else if ("投票".equals(itemName)) {
					intent = new Intent(getActivity(), VoteActivity.class);
					intent.putExtra("url", news.getVote());
				} else {
					intent = new Intent(getActivity(), NewsDetailActivity.class);
				}
				intent.putExtra("content", news);
				startActivity(intent);

			}
		});
		super.initView(view);

	}


	@Override
	protected CarouselView getCarouseView() {
		CarouselView carouselView = new CarouselView(getActivity()) {
			@Override
			public void onItemClick(int position) {
				//目前仅仅是从文章中进入，需要自己判断是图集、视频还是文章类型
				Intent intent = new Intent(BaseApplication.getApplication(), NewsDetailActivity.class);
				intent.putExtra("url", imglist.get(position).getLocalLink());
				intent.putExtra("content", imglist.get(position));
				startActivity(intent);
			}
		};
		// The carousel spans the window width and a third of its height, e.g. 640 px on a window
		// 1920 px tall.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(BaseApplication.windowWidth, BaseApplication.windowHeight/3);
		carouselView.setLayoutParams(params);
		carouselView.setNewsList(imglist);

		carouselView.start(5000, 5000);
		return carouselView;
	}
}
