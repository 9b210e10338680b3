/*
 * Shows the news centre as swipeable tabs: one list page per channel from the "news" argument,
 * with a GovernFragment fixed at index 3. FragmentAdapter maps pager positions to channels by
 * skipping index 3, and getPageTitle uses the same mapping, so the two must stay in step. The 政务
 * page is remembered so that results reaching this fragment's onActivityResult can be forwarded to
 * it.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.adapter.VideoAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UIUtils;
import com.bradetro.zunyi.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 新闻中心的fragment，以标签页显示各频道，第4页为政务
 */
public class NewsMainFragment extends Fragment {
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mPagerTabStrip;
	List<Channel> channels;
	FragmentAdapter adapter;
	List<Fragment> fragments;
	GovernFragment governFragment;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_main, null);
		init(view);
		return view;
	}

	private void init(View view) {
		channels = (List) getArguments().getSerializable("news");
		// With no channels, or a null first channel, only a toast is shown and the pager is never
		// given an adapter.
		if (channels == null || channels.size() == 0 || channels.get(0) == null) {
			ToastUtils.showToast(getActivity(), "网络异常，请重启应用");
			return;
		}
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one alive, so nearby tabs are not
		// rebuilt on each swipe.
		mViewPager.setOffscreenPageLimit(3);
		adapter = new FragmentAdapter(getChildFragmentManager());
		mViewPager.setAdapter(adapter);

		mPagerTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabstrip);
		mPagerTabStrip.setShouldExpand(true);
		mPagerTabStrip.setIndicatorColorResource(R.color.themecolor);
		mPagerTabStrip.setDividerColor(Color.TRANSPARENT);
		mPagerTabStrip.setGap(10);
		//底线高度dp
		mPagerTabStrip.setUnderlineHeight(1);
		//指示器高度dp
		mPagerTabStrip.setIndicatorHeight(4);
		mPagerTabStrip.setTextColor(getResources().getColor(R.color.text_unselected));
		mPagerTabStrip.setText_selected_color(getResources().getColor(R.color.themecolor));
		// The shipei string selects the text sizes. "normal" gives 15 dp converted to pixels for
		// tabs and 17 for the selected tab, and any other value gives 30 dp and 35; the selected
		// sizes are passed unconverted.
		if (getResources().getString(R.string.shipei).equals("normal")) {
			mPagerTabStrip.setTextSize(UIUtils.dp2px(getActivity(), 15));
			mPagerTabStrip.setTextSelectedSize(17);
		} else {
			mPagerTabStrip.setTextSize(UIUtils.dp2px(getActivity(), 30));
			mPagerTabStrip.setTextSelectedSize(35);
		}
		//底线颜色
		mPagerTabStrip.setUnderlineColorResource(R.color.transparent);
		//将滑动条与viewpager绑定
		mPagerTabStrip.setViewPager(mViewPager);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		// Null while no 政务 page has been made here: the channels were missing, or the pager
		// restored its pages without getItem.
		if (governFragment != null)
			governFragment.onActivityResult( requestCode, resultCode, data);
	}


	private class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Channel channel = null;
			// Positions below 3 map straight to channels, and above 3 one is subtracted to skip
			// the 政务 page; with 5 channels there are 6 pages and page 5 shows channels[4].
			// Position 3 leaves channel null and must take the GovernFragment branch.
			if (position < 3)
				channel = channels.get(position);
			else if (position > 3)
				channel = channels.get(position - 1);
			// Page 1 uses VideoAdapter, page 0 uses NewsAdapter with loadTop true, and other pages
			// use NewsAdapter with loadTop false. Each URL is the channel url followed by a
			// time_%s.json template.
			if (position == 1) {
				VideoAdapter adapter = new VideoAdapter(getActivity(), new ArrayList<>());
				fragment = new NewsListFragment(channel.getItemurl() + "time_%s.json", adapter, new NewsProtocol(channel.getItemname()), false);
			} else if (position == 0) {
				NewsAdapter adapter = new NewsAdapter(getActivity(), new ArrayList<>());
				fragment = new NewsListFragment(channel.getItemurl() + "time_%s.json", adapter, new NewsProtocol(channel.getItemname()), true);
			} else if (position == 3) {
				fragment = new GovernFragment();
				// Kept for onActivityResult; FragmentStatePagerAdapter may call getItem again
				// after the page was dropped, which replaces this reference with the new instance.
				governFragment = (GovernFragment) fragment;
			} else {
				NewsAdapter adapter = new NewsAdapter(getActivity(), new ArrayList<>());
				fragment = new NewsListFragment(channel.getItemurl() + "time_%s.json", adapter, new NewsProtocol(channel.getItemname()), false);

			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One more than the channel count, for the 政务 page.
			return channels.size() + 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			//第4页之后的频道下标需减去政务页
			return position == 3 ? "政务" : channels.get(position > 3 ? position - 1 : position).getItemname();
		}
	}
}
