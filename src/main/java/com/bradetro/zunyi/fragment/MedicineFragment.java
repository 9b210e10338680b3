/*
 * Shows a side list of channels taken from the fragment's "medicine" argument next to a grid of
 * goods for the checked channel, loaded one page at a time on background threads. Clicking a
 * channel checks it, points baseUrl at that channel's page pattern, makes a new GoodsProtocol and
 * reloads from page 1. Stopping the scroll with the grid's last item on screen asks for the next
 * page. Each worker thread posts its result to the main-thread handler, which appends a page only
 * if it was fetched for the still-current baseUrl.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.GoodsDetailActivity;
import com.bradetro.zunyi.adapter.MallAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.protocol.GoodsProtocol;
import com.bradetro.zunyi.utils.LogUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MedicineFragment extends Fragment {
	@ViewInject(R.id.gv_medicine)
    GridView mGridView;
    @ViewInject(R.id.progressbar)
	ProgressBar mProgressBar;
	//channel
	@ViewInject(R.id.lv_channel)
	ListView lv_channel;
	/**
	 * Channels from the arguments; each one's isCheck flag picks the colors ChannelAdapter draws,
	 * and a click leaves exactly the clicked one checked.
	 */
	List<Channel> channels;
	ChannelAdapter channelAdapter;
    
    boolean hasMore;//标记是否显示下一页
    List<Goods> mList;
    MallAdapter adapter;
    GoodsProtocol protocol;
    /**
     * baseUrl is a format pattern whose %s takes the page number: item url "X/" gives
     * "X/time_%s.json", and page 2 then fetches "X/time_2.json".
     */
    String baseUrl,url;
    /**
     * Written by worker threads: set to 1 on refresh and incremented on each load-more.
     */
    int page;
    /**
     * Time of the last "no more data" toast; a toast within 2000 ms of it is skipped.
     */
    long duringTime=0;
    
    /**
     * Message 0 carries a page of goods, and the channel url it was loaded for under "url". Message
     * 1 means a page came back empty or no further pages are requested.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0://刷新
                // A page of a channel that is no longer the checked one is dropped.
                if(!baseUrl.equals(msg.getData().getString("url"))){
                	break;
                }
                // The grid adapter shares mList, so appending here is enough for
                // notifyDataSetChanged to show the new page.
                mList.addAll((ArrayList<Goods>) msg.obj);
                // 设置数据
                if(mList.size()>0){
                	 // The adapter is created on the first non-empty page and reused after that.
                	 if(adapter==null){
                     	adapter=new MallAdapter(getActivity(), mList);
                         mGridView.setAdapter(adapter);
                     }
                	adapter.notifyDataSetChanged();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            case 1:
            	if(mProgressBar.isShown()){
            		mProgressBar.setVisibility(View.INVISIBLE);
            	}
            	// Repeated end-of-data messages, such as from several scrolls in a row, give at
            	// most one toast every 2000 ms.
            	if((System.currentTimeMillis()-duringTime)>2000){
            		ToastUtils.showToast(getActivity(), "没有更多的数据了");
            		duringTime=System.currentTimeMillis();
            	}
            	break;
            }
        }
    };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_medicine, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: it injects the views and reads channels, which initData then
		// reads from.
		initView();
		initData();
	}
	
	private void initView() {
		ViewUtils.inject(this, getView());
		// The argument must hold a list with at least one channel, since get(0) follows.
		channels=(List<Channel>) getArguments().getSerializable("medicine");
		// 默认选中第一个频道
		Channel channel=channels.get(0);
		channel.setIsCheck(true);
		channels.set(0, channel);
		channelAdapter = new ChannelAdapter();
		lv_channel.setAdapter(channelAdapter);
		lv_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sets every flag, so the previously checked channel is cleared and the clicked
				// one becomes the only checked channel.
				for(int i=0;i<channels.size();i++){
					if(i==position){
						channels.get(i).setIsCheck(true);
					}else{
						channels.get(i).setIsCheck(false);
					}
				}
				baseUrl=channels.get(position).getItemurl()+"time_%s.json";
				// Each channel caches its pages under its own name, as the first one does.
				protocol=new GoodsProtocol(channels.get(position).getItemname());
				loadData(0);
				channelAdapter.notifyDataSetChanged();
			}
		});
		
		
		
		mGridView.setOnScrollListener(new LoadListener());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),GoodsDetailActivity.class);
                // Position indexes mList directly; the request code 3 result goes to the hosting
                // activity because that is what starts the intent.
                intent.putExtra("content", mList.get(position));
                getActivity().startActivityForResult(intent, 3);
			}
		});
	}

	public void initData() {
		// Loads the first channel, matching the channel initView marked as checked.
		baseUrl=channels.get(0).getItemurl()+"time_%s.json";
		protocol=new GoodsProtocol("常用药品");
		loadData(0);
	}

	/**
	 * state 0 clears the list and starts again at page 1; state 1 fetches the page after the
	 * current one.
	 */
	private void loadData(final int state) {
		// The list changes only on the main thread, with the grid told at once.
		if(state==0){
			//置空
			if(mList!=null){
				mList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}else{
				mList=new ArrayList<Goods>();
			}
		}
		// The channel this load is for, as the handler checks it.
		final String from=baseUrl;
        // Each load runs on its own thread, so a refresh and a load-more can overlap; the
        // handler's url check discards pages from a channel that is no longer checked.
        new Thread(){
            public void run() {
            	ArrayList<Goods> goods=null;
                switch (state) {
                case 0://刷新
                    hasMore=true;
                    // 设置页数，第一页
                    page=1;
                    break;
                case 1://加载更多
                    // 页数加一
                	page++;
                    
                    break;
                }
                // After an empty page, hasMore stays false until the next refresh, so load-more only
                // reports that there is no more data.
                if(hasMore){
                	url=String.format(from, page);
                    // The second argument names the cache entry for this page, e.g. "2.json";
                    // different channels are kept apart by the name the protocol was created with.
                    goods = protocol.getArrayList(url, page+".json");
                }else{
                    handler.sendEmptyMessage(1);
                }
                // Also taken when hasMore was already false, because goods then stays null.
                if(goods==null||goods.size()==0){
                    // Only the checked channel's own load ends its paging.
                    if(from.equals(baseUrl)){
                    	hasMore=false;
                    }
                    handler.sendEmptyMessage(1);
                }else{
                    // obtainMessage sets what to 0 and obj to the page; the url under "url" in the
                    // data bundle lets the handler match the page to its channel.
                    Message msg=handler.obtainMessage(0, goods);
                    msg.getData().putString("url", from);
                    LogUtils.i("sznew", "界面更新了，goods.size()="+goods.size());
                    handler.sendMessage(msg);
                    
                }
                
                
            };
        }.start();
    }
	private class LoadListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// 加载更多
				// 最后一个条目是否出现在了屏幕
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// The last item is on screen when the last visible position equals count - 1,
					// e.g. position 19 of 20 items.
					loadData(1);
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}
	private class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A row view that is recycled is reused instead of being inflated again, and every
			// property is reset below so the previous channel's state does not carry over.
			if (convertView == null) {
				textView = new TextView(getActivity());
			} else {
				textView = (TextView) convertView;
			}
			Channel channel = channels.get(position);
			textView.setText(channel.getItemname());
			textView.setPadding(10, 10, 10, 10);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextSize(14);

			// The checked channel is drawn in red on white, and the others in the text color on
			// gray.
			if (channel.isCheck()) {
				textView.setTextColor(getResources().getColor(R.color.red));
				textView.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				textView.setBackgroundColor(getResources().getColor(R.color.gray));
			}
			return textView;
		}

	}
}
