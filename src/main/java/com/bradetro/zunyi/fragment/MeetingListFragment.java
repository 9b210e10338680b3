/*
 * Lists meeting notices for the stored username in a CustomListView with pull-to-refresh and
 * load-more, fetched page by page through ActionProtocol on background threads. The worker posts
 * messages to a main-thread handler: 2 empties the list before a refresh, 0 appends a page, and 1
 * reports an empty page or the end of data. All changes to the list and views happen in the
 * handler. A retry button is shown when nothing has loaded, and returning from an opened notice
 * reloads from page 1.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.ActionActivity;
import com.bradetro.zunyi.adapter.ActionAdapter;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Action;
import com.bradetro.zunyi.protocol.ActionProtocol;
import com.bradetro.zunyi.utils.NetworkUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MeetingListFragment extends Fragment {
    @ViewInject(R.id.mListView)
	CustomListView mListView;
	@ViewInject(R.id.progressbar)
	ProgressBar mProgressBar;
	@ViewInject(R.id.bt_progress)
	Button bt_progress;
	String baseUrl,url;
	boolean hasMore;//标记是否显示下一页
	List<Action> list;
	ActionProtocol protocol;
	CommonAdapter adapter;
	/**
	 * The current page, reset to 1 by each refresh and raised by each load-more on the worker
	 * thread.
	 */
	int page=1;
	/**
	 * Time of the last end-of-data toast, used to throttle it.
	 */
	long duringTime=0;
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://刷新
				// obj is the ArrayList<Action> posted by loadData.
				list.addAll((ArrayList) msg.obj);
				// The adapter is made only while the fragment has an activity, so the notify below
				// is skipped until then.
				if(adapter==null && getActivity() != null){
					adapter=new ActionAdapter(getActivity(), list);
					mListView.setAdapter(adapter);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				mProgressBar.setVisibility(View.GONE);
				bt_progress.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				break;
			case 1:
				if(mProgressBar.isShown()){
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				// With nothing loaded, the retry button appears in place of a toast.
				if(list.size()==0){
					bt_progress.setVisibility(View.VISIBLE);
				}else{
					// The toast shows at most once every 5000 ms.
					if(System.currentTimeMillis()-duringTime>=5000){
						ToastUtils.showToast(getActivity(), "没有更多数据了");
						duringTime=System.currentTimeMillis();
					}
				}
				// Ends the pull-to-refresh state whether or not any data arrived.
				mListView.onRefreshComplete();
				break;
			case 2://刷新
				// A refresh posts 2 before it posts its page from the same thread, so the old
				// items are cleared before the new page is appended.
				list.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;
			}
			
		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}
	
	
	protected void initView() {
		ViewUtils.inject(this, getView());
		bt_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				bt_progress.setVisibility(View.INVISIBLE);
				// Retry goes through initData, so the username and baseUrl are read again before
				// loading.
				initData();
			}
		});		

		mListView.setOnRefreshListener(new ListOnRefreshListener());
		mListView.setOnLoadListener(new ListOnLoadMoreListener());
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Action action = (Action) parent.getAdapter().getItem(position);
				// Started from the fragment so that this fragment's onActivityResult is called on
				// return.
				startActivityForResult(new Intent(getActivity(), ActionActivity.class).putExtra("volunteerAction", action), 1);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every result, whatever the request or result code.
		loadData(0);
	}

	public void initData() {
		if(list == null){
			list = new ArrayList<Action>();	
		}
		String username=SPUtils.getUsername();
		// The stored username is appended to the list url, and the result is later used as a
		// format pattern with the page number.
		baseUrl=UrlUtils.MEETING_LIST+username;
		protocol=new ActionProtocol("会议通知");
		if(!TextUtils.isEmpty(baseUrl)){
			loadData(0);
		}
	}

	public void loadData(final int state) {
        new Thread(){
            public void run() {
            	ArrayList<Action> actions=null;
            	switch (state) {
                case 0://刷新
                	handler.sendEmptyMessage(2);
                    hasMore=true;
                    // 设置页数，第一页
                    page=1;
                    break;
                case 1://加载更多
                    // 页数加一
                    page++;
                    break;
                }
                if(hasMore){
                	url=String.format(baseUrl, page);
                	String username=SPUtils.getUsername();
                    // Pages are cached per user and page, e.g. "u_3.json" for user "u" on page 3.
                    actions = protocol.getArrayList(url, username+"_"+page+".json");
                }else{
                    handler.sendEmptyMessage(1);
                }
                if(actions==null||actions.size()==0){
                    // Load-more stays stopped until the next refresh sets hasMore to true again.
                    hasMore=false;
                    handler.sendEmptyMessage(1);
                }else{
                    Message msg = handler.obtainMessage(0,actions);
                    handler.sendMessage(msg);
                }
            };
        }.start();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			// Drops pending messages so the handler does not update the views after the fragment
			// is destroyed.
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		
	}
	private class ListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {
		@Override
		public void onLoadMore() {
			// With no connection, it shows a toast and resets the footer instead of loading.
			if(NetworkUtils.isConnectivity(getActivity())){
				loadData(1);
			}else {
				ToastUtils.showToast(getActivity(), "请检查网络");
				mListView.onLoadMoreComplete();
			}
		}
	}
	

	/**
	 * 刷新
	 */
	private class ListOnRefreshListener implements CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			if(NetworkUtils.isConnectivity(getActivity())){
				loadData(0);
			}else {
				ToastUtils.showToast(getActivity(), "请检查网络");
				mListView.onRefreshComplete();
			}
		}
	}

}
