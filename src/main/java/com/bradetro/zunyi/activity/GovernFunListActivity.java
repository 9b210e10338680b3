/*
 * Shows a tabbed pager of government-service channels passed in the Intent, with the Intent's
 * "title" as the header. A FragmentStatePagerAdapter builds each tab when requested. The tab at
 * index 2 is a TopicFragment that loads messages for the current user and this title; every other
 * tab is a NewsListFragment fed from its channel's item URL. The tab strip styling depends on a
 * "shipei" string resource, which gives larger text when it is not "normal".
 */
package com.bradetro.zunyi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.adapter.TopicAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.TopicFragment;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.protocol.TopicProtocol;
import com.bradetro.zunyi.utils.UIUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 政务服务
 */
public class GovernFunListActivity extends BaseActivity{
	
	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;
	private PagerSlidingTabStrip mPagerTabStrip;
	private ViewPager mViewPager;
	/**
	 * Stays null when the Intent has no "channels" extra, and then no pager or tab strip is set
	 * up.
	 */
	List<Channel> channels;
	List<Fragment> fragments;
	FragmentAdapter adapter;
	String title;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_govern_funlist);	
		ViewUtils.inject(this);
		title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			tv_title_top.setText(title);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		channels = (List<Channel>) getIntent().getSerializableExtra("channels");
		if(channels!=null){
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			// Keeps up to three pages on each side of the current one alive, so nearby tabs are
			// not rebuilt when the user swipes back to them.
			mViewPager.setOffscreenPageLimit(3);
			adapter = new FragmentAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(adapter);
			mPagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
			mPagerTabStrip.setShouldExpand(true);
			mPagerTabStrip.setIndicatorColorResource(R.color.themecolor);
			mPagerTabStrip.setDividerColor(Color.TRANSPARENT);
			mPagerTabStrip.setUnderlineHeight(1);
			mPagerTabStrip.setIndicatorHeight(4);
			mPagerTabStrip.setTextColor(getResources().getColor(R.color.text_unselected));
			mPagerTabStrip.setText_selected_color(getResources().getColor(R.color.themecolor));
			// "normal" gives 15dp tab text with 17 for the selected tab; any other value gives
			// 30dp and 35.
			if(getResources().getString(R.string.shipei).equals("normal")){
				mPagerTabStrip.setTextSize(UIUtils.dp2px(this, 15));
				mPagerTabStrip.setTextSelectedSize(17);
			}else{
				mPagerTabStrip.setTextSize(UIUtils.dp2px(this, 30));
				mPagerTabStrip.setTextSelectedSize(35);
			}
			mPagerTabStrip.setUnderlineColorResource(R.color.transparent);
			mPagerTabStrip.setViewPager(mViewPager);
		}
	}
	
	private class FragmentAdapter extends FragmentStatePagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Channel channel = channels.get(position);  
			Fragment fragment;
			// The tab position decides the fragment type, not the channel data: only the third
			// tab, index 2, becomes the topic list.
			if(position!=2){
				NewsAdapter adapter = new NewsAdapter(GovernFunListActivity.this, new ArrayList<>());
				// The "%s" is left in the URL for NewsListFragment to fill, and the protocol is
				// keyed by the channel's item name.
				fragment = new NewsListFragment(channel.getItemurl()+"time_%s.json", adapter, new NewsProtocol(channel.getItemname()), false);	
			}else{
				TopicAdapter adapter = new TopicAdapter(GovernFunListActivity.this, new ArrayList<>());
				String url = UrlUtils.BASE + "zhihuibaotou/login.do?method=topicLeaveMessage"+"&username=%s&govern=%s";
				String username = BaseApplication.getUserName();
				// Fills the user name and the title into the two placeholders. The "&p=%s" added
				// afterward stays open for TopicFragment.
				String baseUrl = String.format(url, username,title);
				Log.i("fyy", "baseUrl="+baseUrl);
				fragment = new TopicFragment(baseUrl+"&p=%s", adapter, new TopicProtocol(), false);
				Bundle bundle = new Bundle();
				// The fragment also gets the screen title as "itemname", the same value that goes
				// into the URL as govern.
				bundle.putString("itemname", title);
				fragment.setArguments(bundle);
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			// One tab per channel, in the order received.
			return channels.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return channels.get(position).getItemname();
		}
	}
}
