/*
 * Pages through a list of picture URLs full screen. initData reads the list from the extra and
 * installs the adapter. The adapter builds one ImageView per page, loads its URL with BitmapUtils,
 * and finishes the activity when the page is tapped.
 */
package com.bradetro.zunyi.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Full-screen pictures of a report, from the "imgsrc" extra (a list of URLs). A tap closes it.
 */
public class NoTitleActivity extends BaseActivity {
	ViewPager mViewPager;
	List<String> urls;

	@Override
	protected void initView() {
		setStatusBarColor(R.color.black);
		setContentView(R.layout.activity_full_picture);
		mViewPager = (ViewPager) findViewById(R.id.vp);
	}

	@Override
	public void initData() {
		urls = (List<String>) getIntent().getSerializableExtra("imgsrc");
		mViewPager.setAdapter(new ViewPagerAdapter());
	}

	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * One BitmapUtils, created with the adapter, is shared by all pages.
		 */
		BitmapUtils utils = new BitmapUtils(NoTitleActivity.this);

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(NoTitleActivity.this);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Pages are added on demand and removed in destroyItem, and the ImageView itself is
			// the page key that isViewFromObject compares.
			container.addView(imageView);
			utils.display(imageView, urls.get(position));
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// A missing extra gives zero pages instead of a null pointer.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
