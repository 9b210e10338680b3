/*
 * Interleaves the news list with a divider row after every gap (3) items. getCount, getItem and
 * getItemViewType all use the same gap arithmetic to map list positions to data indices. Each
 * non-divider row uses the video-with-right-picture layout, and convert fills it from the News
 * item.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.MultiItemCommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.News;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class VideoAdapter extends MultiItemCommonAdapter<News> {
	int gap = 3;
	BitmapUtils utils;

	public VideoAdapter(Context context, List<News> datas) {
		super(context, datas);
		utils = new BitmapUtils(context);

	}


	@Override
	public int getCount() {
		// One extra row per full group of three, e.g. 7 items give 7 + 7/3 = 9 rows, and positions
		// 3 and 7 are dividers.
		return mDatas.size() + mDatas.size() / gap;
	}

	@Override
	public int getLayoutId(int position, News news) {
		switch (getItemViewType(position)) {
		case News.PIC_RIGHT:
			return R.layout.item_news_vedio_pic_right;
		case News.DIVER:
			return R.layout.view_diver;
		default:
			break;
		}
		return R.layout.item_news_no_pic;
	}


	@Override
	public News getItem(int position) {

		// Subtracts the dividers before this position: position 5 maps to 5 - 6/4 = 4. A divider
		// position such as 3 maps to 2, the item just before it.
		int i = position - (position + 1) / (gap + 1);
		return mDatas.get(i);
	}

	@Override
	public void convert(ViewHolder holder, News item, int position) {
		// Pictures come from the first ";"-separated parts of getPicsrc(). The divider layout
		// matches no case, so nothing is bound for it.
		switch (holder.getLayoutId()) {
		case R.layout.item_news_normal_bigpic:
			holder.setText(R.id.news_item_title, item.getTitle());
			utils.display(holder.getView(R.id.news_item_img), item
					.getPicsrc().split(";")[0]);
			break;
		case R.layout.item_news_no_pic:
			holder.setText(R.id.news_item_title, item.getTitle());
			holder.setText(R.id.news_item_description, item.getDesc());
			break;
		case R.layout.item_news_normal_pic_left:
			holder.setText(R.id.news_item_title, item.getTitle());
			holder.setText(R.id.news_item_description, item.getDesc());
			utils.display(holder.getView(R.id.news_item_img), item.getPicsrc()
					.split(";")[0]);
			break;
		case R.layout.item_news_pic_three:
			holder.setText(R.id.news_item_title, item.getTitle());
			utils.display(holder.getView(R.id.news_item_img1), item
					.getPicsrc().split(";")[0]);
			if (item.getPicsrc().split(";").length > 2) {
				utils.display(holder.getView(R.id.news_item_img2), item
						.getPicsrc().split(";")[1]);
				utils.display(holder.getView(R.id.news_item_img3), item
						.getPicsrc().split(";")[2]);
			}
			break;
		case R.layout.item_news_pic_two:
			holder.setText(R.id.news_item_title, item.getTitle());
			utils.display(holder.getView(R.id.news_item_img1), item
					.getPicsrc().split(";")[0]);
			if (item.getPicsrc().split(";").length > 1) {
				utils.display(holder.getView(R.id.news_item_img2), item
						.getPicsrc().split(";")[1]);
			}
			break;
		case R.layout.item_news_vedio_pic_right:
			holder.setText(R.id.news_item_title, item.getTitle());
			holder.setText(R.id.news_item_description, item.getDesc());
			utils.display(holder.getView(R.id.news_item_img), item.getPicsrc()
					.split(";")[0]);
			break;
		default:
			break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The data list must be non-empty because element 0 is read; the type depends only on the
		// position.
		return getItemViewType(position, mDatas.get(0));
	}

	@Override
	public int getItemViewType(int position, News news) {
		// every (gap + 1)-th row is a divider
		if((position+1) % (gap+1) == 0){
			return News.DIVER;
		}else{
			return News.PIC_RIGHT;
		}

	}

	@Override
	public int getViewTypeCount() {
		// ListView requires each type value to be below this count, so News.DIVER and
		// News.PIC_RIGHT must be less than 10.
		return 10;
	}

}
