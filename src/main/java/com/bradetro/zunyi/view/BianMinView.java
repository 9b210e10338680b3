/*
 * Shows a list of BianMinNews pictures as an auto-advancing ViewPager carousel, with a shortened
 * title and one indicator dot per picture, and leaves taps to a subclass through onItemClick. The
 * caller builds the view, passes the list to setBianMinNewsList, which makes one ImageView per
 * item and then wires the dots, adapter and page listener, and only then calls start. Each tick is
 * message 1 on the handler: it shows page index and queues the next tick after gap. A drag sets
 * toNext false so a pending tick does nothing, and when the pager comes to rest it recomputes
 * index and queues a new tick.
 */
package com.bradetro.zunyi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.utils.UIUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * Abstract so each screen decides what a tapped picture does; the handler, adapter and page
 * listener all work on the fields below.
 */
public abstract class BianMinView extends RelativeLayout {

	ViewPager mVp;
	/**
	 * Page the next tick will show, kept within 0 to imagelist.size() - 1 by the handler's wrap
	 * and the idle listener's modulo.
	 */
	int index = 0;
	/**
	 * Cleared while the user drags; a tick that arrives then neither moves the page nor queues
	 * another, so the chain only resumes from the idle listener.
	 */
	boolean toNext = true;
	/**
	 * Milliseconds between ticks, while delay is the wait before the first tick after a start;
	 * start(delay, gap) overwrites both and later restarts reuse them.
	 */
	long gap = 5000;
	long delay = 5000;
	Context context;
	BitmapUtils utils;
	ArrayList<ImageView> imagelist;
	ArrayList<View> dots;
	ArrayList<BianMinNews> newslist;
	TextView pic_text;
	LinearLayout pic_dots;
	View view;
	ViewHandler handler;

	class ViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (toNext) {
					mVp.setCurrentItem(index);
					// index runs from 0 to imagelist.size() - 1 before it wraps back to 0.
					if (index == imagelist.size() - 1) {
						index = 0;
					} else {
						index++;
					}
					sendEmptyMessageDelayed(1, gap);
				}
				break;

			default:
				break;
			}
		}
	}

	public BianMinView(Context con) {
		super(con);
		context = con;
		utils = new BitmapUtils(con);
		view = LayoutInflater.from(con).inflate(
				R.layout.bianmin_headview_viewpager, this);
		handler = new ViewHandler();
		Log.e("0000", "1");
	}

	public void setBianMinNewsList(ArrayList<BianMinNews> list) {
		newslist = list;
		Log.e("0000", "2");
		imagelist = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.img_defulit);
			// Only the first entry of a ';'-separated picsrc is loaded, e.g. "a.jpg;b.jpg" gives
			// "a.jpg"; the default background shows until BitmapUtils fills the image.
			String imgpath = list.get(i).getPicsrc().split(";")[0];
			utils.display(imageView, imgpath);
			Log.e("imgpath", imgpath);
			imagelist.add(i, imageView);
		}
		// Dots and adapter are built only after imagelist is complete, since both take their count
		// from it.
		initView();
	}

	private void initView() {
		Log.e("0000", "3");
		pic_text = (TextView) view.findViewById(R.id.bianmin_textview);
		pic_dots = (LinearLayout) view.findViewById(R.id.bianmin_dots);
		dots = new ArrayList<View>();
		// One dot per picture, 8dp square with 2dp on each side; dot 0 starts focused to match
		// page 0.
		for (int i = 0; i < imagelist.size(); i++) {
			ImageView image = new ImageView(context);
			if(i == 0){
				image.setBackgroundResource(R.drawable.dot_focus);
			}else{
				image.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UIUtils.dp2px(context,8),UIUtils.dp2px(context,8));
			p.setMargins(UIUtils.dp2px(context,2), 0, UIUtils.dp2px(context,2), 0);
			image.setLayoutParams(p);
			pic_dots.addView(image);
			dots.add(image);
			Log.e(" dots = new ArrayList;",dots.size()+"");
		}
		mVp = (ViewPager) view.findViewById(R.id.bianmin_vp);
		mVp.setAdapter(new ViewPagerAdapter());
		mVp.setOnPageChangeListener(new MyOnPageChangeListener());
		mVp.setCurrentItem(0);
	}

	private class ViewPagerAdapter extends PagerAdapter {
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the prebuilt ImageView itself.
			return view == object;
		}

		public int getCount() {
			return imagelist.size();
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(imagelist.get(position), 0);
			imagelist.get(position).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onItemClick(position);
				}
			});
			// Page 0's title is set when its page is built, so the caption is filled before any
			// page change.
			if (position == 0) {
				// Titles of 13 or more characters are cut to the first 13 plus "..."; a
				// 20-character title shows 13 characters and the ellipsis, and so does a
				// 13-character one.
				if(newslist.get(position).getTitle().length()<13){
					pic_text.setText(newslist.get(0).getTitle());
				}else{
					pic_text.setText(newslist.get(0).getTitle().substring(0,13)+"...");
				}
			}
			Log.e("0000", "4");
			return imagelist.get(position % imagelist.size());
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(imagelist.get(position
					% imagelist.size()));
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int offset = 0;
		int downX = 0;
		int oldPosition = 0;

		public void onPageScrollStateChanged(int state) {
			switch (state) {// viewpager有动画，下一张完全加载出来之后才会进入空闲状态
			case ViewPager.SCROLL_STATE_DRAGGING:// 拖拽状态,开始停止轮播
				toNext = false;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 空闲状态,重新开始轮播
				toNext = true;
				// Drops any tick still queued so that only one chain runs after the restart below.
				handler.removeMessages(1);
				// the next tick moves on from the page shown, also after a swipe
				index = (mVp.getCurrentItem() + 1) % imagelist.size();
				// The restart waits delay rather than gap; e.g. resting on page 2 of 3 sets index
				// to 0, so the next tick wraps to the first page.
				start(delay, gap);
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {

			if(newslist.get(position).getTitle().length()<13){
				pic_text.setText(newslist.get(position).getTitle());
			}else{
				pic_text.setText(newslist.get(position).getTitle().substring(0,13)+"...");
			}
			Log.e("SETtext", newslist.get(position).getTitle());
			// Focuses the new dot, then clears the one recorded last; oldPosition starts at 0 to
			// match the dot focused in initView.
			dots.get(position % imagelist.size() % imagelist.size())
					.setBackgroundResource(R.drawable.dot_focus);
			dots.get(oldPosition % imagelist.size()).setBackgroundResource(
					R.drawable.dot_normal);
			oldPosition = position % imagelist.size();
		}
	}

	/**
	 * Receives the page position, which is also the index into the list given to
	 * setBianMinNewsList.
	 */
	public abstract void onItemClick(final int position);

	public void start() {
		start(delay, gap);
	}

	/**
	 * Only queues a tick; setBianMinNewsList must come first, since ticks read mVp and imagelist.
	 */
	public void start(long delay, long gap) {
		this.gap = gap;
		this.delay = delay;
		handler.sendEmptyMessageDelayed(1, delay);
	}

	boolean paused;

	// The ticks hold this view and its activity, so they stop while it is off the window and go on
	// when it is back.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Records whether a tick chain was running, so a carousel that was never started stays
		// stopped on reattach.
		paused = handler.hasMessages(1);
		handler.removeMessages(1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (paused) {
			paused = false;
			start();
		}
	}
}
