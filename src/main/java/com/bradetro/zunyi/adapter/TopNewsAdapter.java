/*
 * Binds each TopItem to the item_topnews row, filling in the poster's name and time, title,
 * location with distance, avatar, description, up to three pictures, a sex icon and a volunteer
 * badge. It also wires click handlers on the avatar and name (open the poster's page), add-friend,
 * chat and like. One BitmapUtils, configured once in the constructor, loads every remote image.
 * The like handler runs its HTTP request on a plain thread, then posts the label update back
 * through runOnUiThread.
 */
package com.bradetro.zunyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.MainActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.TopItem;
import com.bradetro.zunyi.chat.ui.AddContactActivity;
import com.bradetro.zunyi.chat.ui.ChatActivity;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UIUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TopNewsAdapter extends CommonAdapter<TopItem> {
	/**
	 * Shared image loader for all rows; the constructor sets its placeholder, RGB_565 decoding and
	 * a decode bound of the window size.
	 */
	BitmapUtils utils;

	public TopNewsAdapter(Context context, List<TopItem> datas) {
		super(context, datas, R.layout.item_topnews);
		utils = new BitmapUtils(context);
		utils.configDefaultLoadingImage(R.drawable.img_defulit);
		utils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		utils.configDefaultBitmapMaxSize(BaseApplication.windowWidth,
				BaseApplication.windowHeight);
	}

	@Override
	public void convert(ViewHolder holder, final TopItem item, int position) {
		// The nickname is shown only when it is non-null and differs from the username, e.g. "Bob
		// (a1)\n<time>"; getUsername() must not be null because equals is called on it.
		if (item.getUsername().equals(item.getNickname())
				|| item.getNickname() == null) {
			holder.setText(R.id.tv_username, item.getUsername() + "\n"
					+ item.getTime());
		} else {
			holder.setText(R.id.tv_username, item.getNickname() + " ("
					+ item.getUsername() + ")" + "\n" + item.getTime());
		}

		holder.setText(R.id.tv_title, item.getTitle());
		// From 1000 upward the distance is divided by 1000.0, so 2500 reads "2.5 km"; below that
		// the raw value is shown, so 800 reads "800 m".
		if (item.getDistance() >= 1000) {
			holder.setText(R.id.tv_address, item.getLocation() + "\n距离我 "
					+ item.getDistance() / 1000.0 + " km");
		} else {
			holder.setText(R.id.tv_address, item.getLocation() + "\n距离我 "
					+ item.getDistance() + " m");
		}
		if (!TextUtils.isEmpty(item.getUsersrc())) {

			// The placeholder is set before loading so that a recycled row does not show the
			// previous row's avatar while the new one loads.
			holder.setImageResource(R.id.iv_usericon, R.drawable.img_defulit);
			utils.display(holder.getView(R.id.iv_usericon), item.getUsersrc());
		} else {
			holder.setImageResource(R.id.iv_usericon, R.drawable.icon_person);
		}
		if (!TextUtils.isEmpty(item.getDesc())) {

			holder.setText(R.id.tv_desc, item.getDesc());
		} else {
			holder.setText(R.id.tv_desc, "");
		}

		// Shared by avatar and name. It acts only inside MainActivity and checks the username
		// stored in SPUtils; if that is empty it shows a toast, otherwise it opens EmptyActivity
		// with type "topnews" and a title that depends on whether the post is the user's own.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContext instanceof MainActivity) {
					String username = SPUtils.getSP().getString("username", "");
					if (TextUtils.isEmpty(username)) {
						ToastUtils.showToast(
								(Activity) mContext, "登录之后才能查看");
					} else {
						String title;
						if (username.equals(item.getUsername())) {
							title = "我的周边";
						} else {
							title = item.getUsername() + "的周边";
						}
						Intent intent = new Intent(mContext,
								EmptyActivity.class).putExtra(
								"type", "topnews").putExtra(
								"username", item.getUsername())
								.putExtra("title", title);
						mContext.startActivity(intent);
					}

				}

			}
		};

		holder.setOnClickListener(R.id.iv_usericon, listener);
		holder.setOnClickListener(R.id.tv_username, listener);

		LinearLayout ll = holder.getView(R.id.ll_imgs);
		// Rows are recycled, so old pictures are cleared before new ones are added.
		ll.removeAllViews();
		List<String> imageList = item.getManypic();
		// At most three pictures are shown. A single picture gets half the screen width; otherwise
		// the width is the screen width divided by the list size, e.g. 1080 px with 2 pictures
		// gives 540 each, and with 5 pictures gives 216 each, with three shown. getManypic() must
		// not be null.
		for (int i = 0; i < 3; i++) {
			if (i >= imageList.size())
				break;
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int width;
			if (imageList.size() == 1) {
				width = mContext.getApplicationContext().getResources()
						.getDisplayMetrics().widthPixels / 2;
			} else {
				width = mContext.getApplicationContext().getResources()
						.getDisplayMetrics().widthPixels / imageList.size();
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width,
					1.0f);
			params.setMargins(UIUtils.dp2px(mContext, 10), 0, 0, 0);
			iv.setLayoutParams(params);
			iv.setPadding(0, 5, 5, 0);
			// A null entry falls back to the placeholder drawable.
			if (imageList.get(i) != null) {
				utils.display(iv, imageList.get(i));
			} else {
				iv.setImageResource(R.drawable.img_defulit);
			}
			ll.addView(iv);
		}
		// Only "1" selects the woman icon; any other value, null included, selects the man icon.
		if ("1".equals(item.getSex())) {
			holder.setImageResource(R.id.iv_userSex, R.drawable.woman);
		} else {
			holder.setImageResource(R.id.iv_userSex, R.drawable.man);
		}

		holder.setOnClickListener(R.id.tv_add_friend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						AddContactActivity.class).putExtra("name",
						item.getUsername()));
			}
		});
		// This handler reads the login from BaseApplication rather than SPUtils. It does nothing
		// when no one is logged in, refuses a chat with oneself, and otherwise opens ChatActivity
		// with chatType 1.
		holder.setOnClickListener(R.id.tv_chat, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentuser = BaseApplication.getUserName();
				if (!TextUtils.isEmpty(currentuser)) {
					if (currentuser.equals(item.getUsername())) {
						ToastUtils.showToast(
								(Activity) mContext, "不能跟自己聊天");
					} else {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 1).putExtra("userId",
								item.getUsername());
						mContext.startActivity(intent);
					}
				}
			}
		});
		holder.setText(R.id.tv_zan, "赞(" + item.getPraisecount() + ")");
		holder.setOnClickListener(R.id.tv_zan, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No user means the tap is ignored silently.
				final String username = BaseApplication.getUserName();
				if (TextUtils.isEmpty(username)) {
					return;
				}
				// readhttpFile blocks, so the request runs off the UI thread; REPORT is formatted
				// with the current user, the item id and 1.
				new Thread() {
					public void run() {
						String url = String
								.format(UrlUtils.REPORT,
										username, item.getId(), 1);
						String content = FileUtils.readhttpFile(url);
						String msg;
						if (TextUtils.isEmpty(content)) {
							msg = "点赞失败，网络异常";
						} else {
							JSONObject obj = JSON.isValidObject(content) ? JSON.parseObject(content)
									: new JSONObject();
							int resultCode = obj.getIntValue("message");
							// The server's "message" field is 200 for a new like and 402 for a
							// repeat like. Only the label shows count + 1; item.getPraisecount()
							// keeps its old value. A reply without the field, or one that is no
							// JSON object, counts as a plain failure.
							if (resultCode == 200) {
								msg = "点赞成功";
								// The new count is item's old count plus one, and only the label
								// changes, on the UI thread.
								final int count = (item.getPraisecount() + 1);
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.setText(R.id.tv_zan, "赞(" + count
												+ ")");
									}
								});
							} else if (resultCode == 402) {
								msg = "已经点赞过了";
							} else {
								msg = "点赞失败";
							}
						}
						ToastUtils.showToast(
								(Activity) mContext, msg);
					};
				}.start();
			}
		});

		// Only the value 1 shows the badge; any other value removes it from the layout with GONE.
		if (item.getIsVolunteer() == 1) {
			// 是志愿者
			holder.setVisible(R.id.iv_isVolunteer, View.VISIBLE);
		} else {
			holder.setVisible(R.id.iv_isVolunteer, View.GONE);
		}

	}

}
