/*
 * Hosts a tabbed pager with three message tabs: notifications, meeting notices and chat
 * conversations. initView fills channels with three titled entries. FragmentAdapter takes the tab
 * count and titles from that list and chooses each tab's fragment by its position. The tab strip
 * is styled, its font sizes are picked from the shipei string resource, and it is then bound to
 * the pager.
 */
package com.bradetro.zunyi.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.chat.ui.ConversationListFragment;
import com.bradetro.zunyi.fragment.MeetingListFragment;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UIUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private PagerSlidingTabStrip mPagerTabStrip;
	private ViewPager mViewPager;
	/**
	 * The order of the entries sets the tab order and must match the position cases in getItem.
	 */
	List<Channel> channels;
	String govern, community;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message);
		((TextView) findViewById(R.id.tv_title_top)).setText("我的消息");
		// A failure while reading these preferences is only printed, and the fields then stay
		// null.
		try {
			govern = SPUtils.getGovern();
			community = SPUtils.getCommunity();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (channels == null) {
			channels = new ArrayList<Channel>();
		}
		channels.add(new Channel("消息通知", ""));
		Channel governChannel = (Channel) getIntent().getSerializableExtra(
				"govern");
		channels.add(new Channel("会议通知", ""));
		channels.add(new Channel("聊天消息", ""));

		// 设置ViewPager并初始化数据

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		// 绑定TabStip和ViewPager

		mPagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
		mPagerTabStrip.setShouldExpand(true);// 该属性控制tab表格是否并充满屏幕

		mPagerTabStrip.setIndicatorColorResource(R.color.themecolor);// 标签滑块的颜色
		mPagerTabStrip.setDividerColor(Color.TRANSPARENT);// 标签内部分割线的颜色

		mPagerTabStrip.setGap(10);// 设置Tab间的间距
		mPagerTabStrip.setUnderlineHeight(1);// 设置Tab底部线的高度
		mPagerTabStrip.setIndicatorHeight(4);// 设置Tab指示线条的高度
		mPagerTabStrip
				.setTextColor(getResources().getColor(R.color.text_unselected));
		mPagerTabStrip.setText_selected_color(getResources().getColor(
				R.color.themecolor));
		mPagerTabStrip.setTextSelectedSize(16);
		// With "normal" the text is 15 dp and the selected size is 17; any other value gives 30 dp
		// and 35.
		if (getResources().getString(R.string.shipei).equals("normal")) {
			mPagerTabStrip.setTextSize(UIUtils.dp2px(MessageActivity.this, 15));
			mPagerTabStrip.setTextSelectedSize(17);
		} else {
			mPagerTabStrip.setTextSize(UIUtils.dp2px(MessageActivity.this, 30));
			mPagerTabStrip.setTextSelectedSize(35);

		}
		mPagerTabStrip.setUnderlineColorResource(R.color.transparent);
		mPagerTabStrip.setViewPager(mViewPager);
	}

	/**
	 * ViewPager适配器
	 */
	private class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount is channels.size(), three here, so only positions 0 to 2 are requested and
			// each maps to a case below.
			Fragment fragment = null;
			// An adapter is created for every position but is passed only to the notifications
			// fragment.
			NewsAdapter adapter = new NewsAdapter(MessageActivity.this,
					new ArrayList<>());
			Channel channel = channels.get(position);

			switch (position) {
			case 0:
				// 消息通知
				String baseUrl = UrlUtils.BASE + "zhihuibaotou/login.do?method=myMessage&username="
						+ String.format("%s", SPUtils.getUsername());
				// The username is formatted in when the fragment is created, and the trailing
				// &p=%s stays as an unfilled page placeholder.
				fragment = new NewsListFragment(baseUrl + "&p=%s", adapter,
						new NewsProtocol("消息通知"), false);
				break;
			case 1:

				// 会议通知
				fragment = new MeetingListFragment();
				break;
			case 2:
				// 聊天消息
				// 最近联系人列表
				fragment = new ConversationListFragment();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return channels.size();

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles are the Channel names added in initView.
			return channels.get(position).getItemname();
		}

	}

	@Override
	public void toBack(View view) {
		// The back control just finishes this activity.
		finish();
	}
}
