/*
 * Hosts one fragment for the channel passed in the "content" extra, titled from the "title" extra.
 * The channel named 号码通 gets a WebFragment showing the phone-number page. Any other channel gets a
 * list fragment, with a search box unless "couldsearch" is false. The fragment receives a URL
 * template ending in "time_%s.json", an empty NewsAdapter and a NewsProtocol for the channel, and
 * is added to ll_root.
 */
package com.bradetro.zunyi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.NewsListSearchFragment;
import com.bradetro.zunyi.fragment.WebFragment;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class NewsListActivity extends BaseActivity {
	Fragment fragment;
	@ViewInject(R.id.iv_right)ImageView iv_right;
	protected ChannelInfo channel;
	@ViewInject(R.id.frameLayout)FrameLayout frameLayout;
	String title;
	@ViewInject(R.id.btn_title_right)
	Button btn_title_right;
	String username;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_empty);
		ViewUtils.inject(this);
		channel=(ChannelInfo) getIntent().getSerializableExtra("content");
		title=getIntent().getStringExtra("title");
		setTitle_top(title);

		// The search layout is inflated into frameLayout for every channel, including the web one.
		LayoutInflater.from(this).inflate(R.layout.layout_search, frameLayout);
		NewsAdapter adapter=new NewsAdapter(this, new ArrayList<News>());
		boolean couldSearch=getIntent().getBooleanExtra("couldsearch", true);
		Bundle args=new Bundle();
		if(channel.getChannel_itemname().equals("号码通")){
			fragment=new WebFragment();
			args.putString("url", UrlUtils.URL_PHONE);
		}else{
			if(couldSearch){
				// The %s in the template is left unfilled here; the URL is handed over as a
				// pattern.
				fragment=new NewsListSearchFragment(channel.getChannel_itemurl()+"time_%s.json",adapter,new NewsProtocol(channel.getChannel_itemname()),false);
			}else{
				fragment=new NewsListFragment(channel.getChannel_itemurl()+"time_%s.json",adapter,new NewsProtocol(channel.getChannel_itemname()),false);
			}
			args.putSerializable("channel", channel);
			// showbottom=false is passed to the list fragment, next to the load-more note.
			args.putBoolean("showbottom", false);  //加载更多
		}
		fragment.setArguments(args);
		if(fragment!=null)
		getSupportFragmentManager().beginTransaction().add(R.id.ll_root, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the fragment reference when the activity is destroyed.
		fragment=null;
	}


}
