/*
 * Shows a list of News pictures as an auto-advancing ViewPager carousel with a shortened caption
 * and one indicator dot per picture, and passes taps to a subclass's onItemClick. setNewsList
 * builds one ImageView per item and then initView looks up the caption, dot row and pager in the
 * inflated layout and attaches the adapter and page listener; start must follow.
 * CarouseViewHandler runs the timer as message 1, moving to page index and requeueing itself after
 * gap. Dragging suspends ticks through toNext, and coming to rest recomputes index from the shown
 * page and restarts the chain.
 */
package com.bradetro.zunyi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.UIUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * Abstract so each screen supplies the tap action; the handler, adapter and listener all share the
 * fields below.
 */
public abstract class CarouselView extends RelativeLayout {

	ViewPager mVp;
	/**
	 * Page the next tick shows, kept in 0 to imagelist.size() - 1.
	 */
	int index = 0;
	/**
	 * False during a drag; a tick handled then neither moves the page nor queues a follow-up.
	 */
	boolean toNext = true;
	/**
	 * Milliseconds between ticks; delay is the wait before the first tick after a start, and both
	 * are replaced by start(delay, gap).
	 */
	long gap = 5000;
	long delay = 5000;
	Context context;
	BitmapUtils utils;
	ArrayList<ImageView> imagelist;
	ArrayList<View> dots;
	ArrayList<News> newslist;
	TextView tv_pic_text;
	LinearLayout ll_dots;
	Handler handler;

	public CarouselView(Context con) {
		super(con);
		context = con;
		utils = new BitmapUtils(con);
		LayoutInflater.from(con).inflate(
				R.layout.view_carousel, this);
		handler = new CarouseViewHandler();
	}

	public void setNewsList(ArrayList<News> list) {
		newslist = list;
		imagelist = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.img_defulit);
			// Only the first ';'-separated entry of picsrc is loaded, e.g. "a.jpg;b.jpg" gives
			// "a.jpg"; img_defulit shows until the image arrives.
			String imgpath = list.get(i).getPicsrc().split(";")[0];
			utils.display(imageView, imgpath);
			imagelist.add(i, imageView);
		}
		// Dots and adapter are set up after imagelist is filled, since both size themselves from
		// it.
		initView();
	}

	private void initView() {
		tv_pic_text = (TextView) findViewById(R.id.tv_pic_text);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		dots = new ArrayList<View>();
		// One 8dp dot with 2dp side margins per picture; the first is focused to match page 0.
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
			ll_dots.addView(image);
			dots.add(image);
		}
		mVp = (ViewPager) findViewById(R.id.vp);
		mVp.setAdapter(new ViewPagerAdapter());
		mVp.setOnPageChangeListener(new MyOnPageChangeListener());
		mVp.setCurrentItem(0);
	}

	private class ViewPagerAdapter extends PagerAdapter {
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView.
			return view == object;
		}

		public int getCount() {
			return imagelist.size();
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages are the prebuilt ImageViews, so a position always gets the same view and click
			// listener.
			container.addView(imagelist.get(position), 0);
			imagelist.get(position).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onItemClick(position);
				}
			});
			// The caption for page 0 is filled when that page is built, before any page change.
			if (position == 0) {
				// Titles of 13 characters or more show the first 13 plus "...", e.g. a
				// 15-character title becomes 13 characters and the ellipsis.
				if(newslist.get(position).getTitle().length()<13){
					tv_pic_text.setText(newslist.get(0).getTitle());
				}else{
					tv_pic_text.setText(newslist.get(0).getTitle().substring(0,13)+"...");
				}
			}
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
				// Clears a queued tick so the restart below leaves a single chain.
				handler.removeMessages(1);
				// the next tick moves on from the page shown, also after a swipe
				index = (mVp.getCurrentItem() + 1) % imagelist.size();
				// Restarts after delay; e.g. resting on page 1 of 3 makes index 2.
				start(delay, gap);
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			if(newslist.get(position).getTitle().length()<13){
				tv_pic_text.setText(newslist.get(position).getTitle());
			}else{
				tv_pic_text.setText(newslist.get(position).getTitle().substring(0,13)+"...");
			}
			// Focus goes to the new dot, then the previously recorded dot is cleared.
			dots.get(position % imagelist.size() % imagelist.size())
					.setBackgroundResource(R.drawable.dot_focus);
			dots.get(oldPosition % imagelist.size()).setBackgroundResource(
					R.drawable.dot_normal);
			oldPosition = position % imagelist.size();
		}
	}

	/**
	 * Gets the page position, which indexes the list given to setNewsList.
	 */
	public abstract void onItemClick(final int position);

	public void start() {
		start(delay, gap);
	}

	public void start(long delay, long gap) {
		this.gap = gap;
		this.delay = delay;
		// Only queues a tick; setNewsList must run first because ticks use mVp and imagelist.
		handler.sendEmptyMessageDelayed(1, delay);
	}

	boolean paused;

	// The ticks hold this view and its activity, so they stop while it is off the window and go on
	// when it is back.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// True only if a tick was pending, so reattaching restarts only a running carousel.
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

	/**
	 * Runs on the looper of the thread that built the view, where the pager may be moved.
	 */
	class CarouseViewHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (toNext) {
					mVp.setCurrentItem(index);
					// After the last page the next tick goes back to the first.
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
}
