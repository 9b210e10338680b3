/*
 * Grid page for one category of channels passed in through fragment arguments. onCreateView
 * inflates the layout, and initView looks up the views. initData reads "channelList" and
 * "itemname" from the arguments, sets the title and attaches a BianMinAdapter2. A click handler
 * then opens NewsListActivity for the tapped channel, using the channel list field that initData
 * filled.
 */
package com.bradetro.zunyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.NewsListActivity;
import com.bradetro.zunyi.adapter.BianMinAdapter2;
import com.bradetro.zunyi.bean.ChannelInfo;

import java.util.ArrayList;

public class BianMinFragment2 extends Fragment {

	Context context = getActivity();
	private ImageView iv_back;
	private TextView tv_title_top;
	GridView gridView;
	private String itemname;

	ArrayList<ChannelInfo> channelList;
	View view;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_bianmin2,container,false);
		// initView has to run first, because initData writes into tv_title_top and sets the
		// adapter on gridView.
		initView();
		initData();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ChannelInfo channel=(ChannelInfo) parent.getAdapter().getItem(position);
				String channel_cid = channel.getChannel_cid();
				if (!TextUtils.isEmpty(channel_cid)) {
					// The tapped item is looked up again by cid in channelList and the first match
					// is sent; if the cid equals the third entry's cid, that entry goes out as
					// "content" with its item name as "title".
					for (int i = 0; i < channelList.size(); i++) {
						if (channel_cid.equals(channelList.get(i).getChannel_cid())) {
							Intent intent=new Intent(getActivity(),NewsListActivity.class);
									ChannelInfo channelInfo = channelList.get(i);
									Bundle bundle = new Bundle();
									bundle.putSerializable("content", channelInfo);
									intent.putExtras(bundle);
									intent.putExtra("title",channelInfo.getChannel_itemname());
									startActivity(intent);
									break;
						}
					}
				}else {
					// A null or empty cid shows an error toast instead of opening a page.
					Toast.makeText(getActivity(),"数据异常,请稍候再试",Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}

	private void initData() {
		// Arguments must be set; a missing list shows a "no data" toast and leaves the grid
		// without an adapter.
		channelList = (ArrayList<ChannelInfo>) getArguments().get("channelList");
		 itemname = (String) getArguments().get("itemname");
		setTitle_top(itemname);
		if (channelList!=null) {
		BianMinAdapter2 bianMinAdapter2= new BianMinAdapter2(channelList,getActivity());
			gridView.setAdapter(bianMinAdapter2);
		}else {
			Toast.makeText(getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
		}

	}

	private void initView() {
		iv_back=(ImageView) view.findViewById(R.id.iv_back);
		tv_title_top=(TextView)view.findViewById(R.id.tv_title_top);
		gridView=(GridView) view.findViewById(R.id.bianmin_gv);
	}

	private void setTitle_top(String itemname) {
		tv_title_top.setText(itemname);
	}

	public void toBack(View view){
		// Goes back by popping this fragment manager's back stack rather than finishing the
		// activity.
		getFragmentManager().popBackStack();
	}
}
