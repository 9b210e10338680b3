/*
 * Hosts a single fragment inside ll_root, chosen by the "type" intent extra: a news list built
 * from a Channel's URL, a top-news fragment keyed by a username, or a web fragment given a url and
 * optional bottom/housework extras. initView sets the title from the Channel's item name, or from
 * the "title" extra when there is no Channel. It may also wire the right title button to open
 * CommunityActivity or LianZuActivity. A community picked in CommunityActivity comes back through
 * onActivityResult, which points the shown news list at the matching entry of the "communitys"
 * extra and reloads it.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.HouseWork;
import com.bradetro.zunyi.chat.ui.ChatActivity;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.TopNewsFragment;
import com.bradetro.zunyi.fragment.WebFragment;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class EmptyActivity extends BaseActivity implements View.OnClickListener {
	Channel channel;
	String title;
	@ViewInject(R.id.ll_root)
	LinearLayout ll_root;
	@ViewInject(R.id.btn_title_right)
	Button btn_title_right;
	@ViewInject(R.id.iv_right)
	ImageView iv_right;
	String username;
	Fragment fragment;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_empty);
		// The Channel comes from the "content" extra; when it is null the title falls back to the
		// "title" extra below.
		channel = (Channel) getIntent().getSerializableExtra("content");
		title = getIntent().getStringExtra("title");
		// Injection must follow setContentView so the @ViewInject fields resolve against
		// activity_empty.
		ViewUtils.inject(this);
		if (channel != null) {
			((TextView) this.findViewById(R.id.tv_title_top)).setText(channel.getItemname());
			// showFun defaults to true, so a caller has to pass false explicitly to hide the
			// reselect button.
			boolean showFun = getIntent().getBooleanExtra("showFun", true);
			if (channel.getItemname().contains("\u793e\u533a") && showFun) {
				btn_title_right.setText("\u91cd\u9009\u793e\u533a");
				btn_title_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 1 is the one onActivityResult handles; the caller's
						// "community" extra is passed on to CommunityActivity.
						EmptyActivity.this
								.startActivityForResult(new Intent(EmptyActivity.this, CommunityActivity.class)
										.putExtra("community", getIntent().getSerializableExtra("community")), 1);
					}
				});
			}
		} else {
			((TextView) this.findViewById(R.id.tv_title_top)).setText(title);
		}
		String type = getIntent().getStringExtra("type");
		if ("news".equals(type)) {
			NewsAdapter adapter = new NewsAdapter(this, new ArrayList<>());
			// This branch dereferences channel, so a "news" launch needs a "content" Channel. The
			// %s is left in the template for NewsListFragment, e.g. an item URL ending in "/list/"
			// becomes "/list/time_%s.json".
			fragment = new NewsListFragment(channel.getItemurl() + "time_%s.json", adapter, new NewsProtocol(channel.getItemname()), false);
			// For one fixed item name the right button is relabelled and opens LianZuActivity,
			// replacing any listener set earlier in initView.
			if ("\u79df\u623f".equals(channel.getItemname())) {
				btn_title_right.setText("\u7533\u8bf7\u5ec9\u79df");
				btn_title_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(EmptyActivity.this, LianZuActivity.class));

					}
				});
			}
		} else if ("topnews".equals(type)) {
			initTopNews();
		} else if ("web".equals(type)) {
			fragment = new WebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", getIntent().getStringExtra("url"));
			String bottom = getIntent().getStringExtra("bottom");
			// The housework extra is forwarded only when a non-empty bottom value is present.
			if (!TextUtils.isEmpty(bottom)) {
				bundle.putString("bottom", bottom);
				HouseWork housework = (HouseWork) getIntent().getSerializableExtra("housework");
				bundle.putSerializable("housework", housework);
			}
			fragment.setArguments(bundle);

		}
		// The container is emptied before the add; an unknown or missing type leaves fragment
		// null, so nothing is added and the area stays blank.
		ll_root.removeAllViews();
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().add(R.id.ll_root, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 2 is acted on, and only while the hosted fragment is a
		// NewsListFragment; every other result is ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == 2) {
				if (fragment != null && fragment instanceof NewsListFragment) {
					String community = data.getStringExtra("community");
					if (!TextUtils.isEmpty(community)) {
						((TextView) this.findViewById(R.id.tv_title_top)).setText(community);
						NewsListFragment newsFragment = (NewsListFragment) fragment;
						// The returned name must equal a Channel item name exactly; the first
						// match sets the new base URL and calls loadData(0), and with no match
						// only the title text changes.
						List<Channel> list = (List<Channel>) getIntent().getSerializableExtra("communitys");
						if (list != null && list.size() != 0) {
							for (Channel channel : list) {
								if (channel.getItemname().equals(community)) {
									newsFragment.setBaseUrl(channel.getItemurl() + "time_%s.json");
									newsFragment.loadData(0);
									return;
								}
							}
						}
					}

				}
			}
			break;

		default:
			break;
		}
	};

	/**
	 * Builds the top-news fragment with the username argument; for any title other than one fixed
	 * value it shows the chat icon, whose click onClick handles.
	 */
	private void initTopNews() {
		username = getIntent().getStringExtra("username");
		fragment = new TopNewsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		fragment.setArguments(bundle);
		if (!"\u6211\u7684\u5934\u6761".equals(title)) {
			iv_right.setImageResource(R.drawable.icon_chat_top);
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			// Opens a chat with chatType 1 addressed to the username read in initTopNews.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatType", 1);
			intent.putExtra("userId", username);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragment = null;
	}
}
