/*
 * Grid adapter that shows each ChannelInfo as an icon and a name in item_bianmin_gridview cells.
 * getView reuses cells through a tagged ViewHolder and starts one thread per bind to download the
 * icon with HttpTool_BianMin. The Bitmap comes back through a MyHandler, which sets it only if the
 * ImageView's tag still equals the icon address that handler was made for. An empty address gets
 * the bundled default image, and an empty name gets a loading placeholder.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.utils.HttpTool_BianMin;
import com.bradetro.zunyi.utils.LogUtils;

import java.util.ArrayList;

public class BianMinAdapter2 extends BaseAdapter {
	ArrayList<ChannelInfo> channelList;
	LayoutInflater layoutInflater;

	public BianMinAdapter2(ArrayList<ChannelInfo> channelList, Context context) {
		this.channelList = channelList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Logs the size on every count query under the tag "bianMinInfos".
		LogUtils.e("bianMinInfos", "getCount: " + channelList.size());
		return channelList.size();
	}

	@Override
	public ChannelInfo getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_bianmin_gridview,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.bianmin_img);
			holder.textView = (TextView) convertView
					.findViewById(R.id.bianmin_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// 获取当前数据对象
		final ChannelInfo channelInfo = channelList.get(position);

		// 显示图片网络地址以及应用名称
		final String showIco = channelInfo.getChannel_showico();
		String itemName = channelInfo.getChannel_itemname();

		// A recycled cell's view is tagged with the icon it now shows; a download for an earlier
		// item finishing late is not set on it.
		holder.imageView.setTag(showIco);
		// Each bind that has an icon starts a fresh download, so a cell scrolled back into view
		// fetches its icon again.
		if (!TextUtils.isEmpty(showIco)) {
			// 在子线程下载图片，通过Handler把Bitmap交给主线程设置给ImageView
			// Message.what = 连接码
			final MyHandler handler = new MyHandler(holder.imageView, showIco);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = HttpTool_BianMin.getBitmap(showIco);
					// 保存下载结果到Message
					Message message = handler.obtainMessage(0, bitmap);
					// 发送Message
					message.sendToTarget();
				}
			}).start();

		} else {
			// The default image is decoded from resources again on every bind.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					layoutInflater.getContext().getResources(), R.drawable.img_defulit));
		}
		if (!TextUtils.isEmpty(itemName)) {
			holder.textView.setText(itemName);
		} else {
			holder.textView.setText("正在加载");
		}

		return convertView;

	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	// 自定义 Handler 他有能力接受Message
	class MyHandler extends Handler {
		/**
		 * The cell's image view and the icon address this handler's download belongs to.
		 */
		ImageView imageView;
		String showIco;

		public MyHandler(ImageView bianMinImg, String showIco) {
			this.imageView = bianMinImg;
			this.showIco = showIco;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For example, a cell bound to item A starts A's download and is then rebound to B, so
			// its tag becomes B's address. When A's message arrives the tag no longer equals A's
			// address, and the bitmap is dropped.
			if (msg.what == 0 && showIco.equals(imageView.getTag())) {
				Bitmap bmp = (Bitmap) msg.obj;
				imageView.setImageBitmap(bmp);
				// Only downloaded icons set alpha to 0.7. The default-image branch leaves alpha
				// unchanged, so a reused cell keeps 0.7 from an earlier icon.
				imageView.setAlpha((float) 0.7);
			}
		}
	}
}
