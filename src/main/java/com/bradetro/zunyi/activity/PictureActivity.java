/*
 * Full-screen gallery for a News item passed in the Intent. The item's image source string is
 * split on semicolons into URLs, each shown on its own ViewPager page with a caption from a
 * pipe-separated description string. initData relies on the views that initView looks up, so
 * initView must run first. The arrow buttons move one page within bounds, the download handler
 * saves every image on a background thread, and the comment button opens the item's comment list.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class PictureActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	ViewPager mViewPager;
	TextView mTv_content;
	TextView mTv_title_news;
	ArrayList<ImageView> imagelist;
	String[] urls;
	String desc;
	String[] descs;
	News news;

	protected void initView() {
		setStatusBarColor(R.color.black);
		setContentView(R.layout.activity_picture);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		mTv_content = (TextView) findViewById(R.id.tv_content);
		mTv_title_news = (TextView) findViewById(R.id.tv_title_news);
	}

	public void initData() {
		news = (News) getIntent().getSerializableExtra("content");
		// For example, "a.jpg;b.jpg;c.jpg" gives three URLs and so three pages; one ImageView is
		// made per URL, with a placeholder background behind the loaded image.
		urls = news.getImgsrc().split(";");
		imagelist = new ArrayList<ImageView>();
		for (int i = 0; i < urls.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.img_defulit);
			imagelist.add(i, imageView);
		}
		mViewPager.setAdapter(new ViewPagerAdapter());
		if (news.getImgsrcdesc() != null) {
			// The pipe is escaped because split takes a regular expression, in which a bare |
			// would match the empty string everywhere; caption i belongs to page i.
			descs = news.getImgsrcdesc().split("\\|");
			desc = descs[0];
			if (desc != null) {
				mTv_content.setText(desc);
			}
		}
		mTv_title_news.setText(news.getTitle());
		mViewPager.setOnPageChangeListener(this);
	}

	public void toLeft(View v) {
		if (mViewPager.getCurrentItem() != 0) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}

	public void toRight(View v) {
		// Stops at the last page, e.g. index 2 when there are three images.
		if (mViewPager.getCurrentItem() != imagelist.size() - 1)
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}

	public void download(View v) {
		new Thread() {
			public void run() {
				ToastUtils.showToast(PictureActivity.this, "正在下载图片");
				for (String url : urls) {
					// The file name is the text after the URL's last slash, e.g. a/b/c.jpg is
					// saved as c.jpg, and a URL without a slash keeps its whole text; the images
					// are saved one after another on this thread.
					String filename = FileUtils.CACHEPATH + File.separator
							+ url.substring(url.lastIndexOf("/") + 1);
					FileUtils.saveImgFile(url, filename);
				}
				ToastUtils.showToast(PictureActivity.this, "图片已保存至存储根目录baotou文件夹");
			};
		}.start();
	}

	public void showcomment(View v) {
		if (news != null) {
			startActivity(new Intent(this, CommentListActivity.class)
					.putExtra("news", news));
		}
	}

	/**
	 * Serves the pre-built ImageView list: each page's view is added to the pager, its image is
	 * loaded through BitmapUtils, and the view itself is returned as the key that isViewFromObject
	 * compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		public ViewPagerAdapter() {
		}

		BitmapUtils utils = new BitmapUtils(PictureActivity.this);

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(
					imagelist.get(position % imagelist.size()), 0);
			// Because getCount equals the list size, the modulo leaves the position unchanged,
			// e.g. page 2 of 3 gives 2 % 3 = 2, so view and URL indices match.
			String imgpath = urls[position % imagelist.size()];
			utils.display(imagelist.get(position % imagelist.size()), imgpath);
			return imagelist.get(position % imagelist.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(imagelist.get(position
					% imagelist.size()));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Captions update only if a first caption existed; pages beyond the caption count keep the
		// previous text.
		if (desc != null) {
			if (descs.length > position) {
				desc = descs[position];
				if (desc != null) {
					mTv_content.setText(desc);
				}
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
