/*
 * Lists volunteer activities for the saved user in a list that supports pull-to-refresh and
 * load-more. loadData fetches one page through ActionProtocol on a worker thread and reports to
 * handler by message code: 2 clears the list, 0 appends a page, 1 reports no data. page and
 * hasMore track paging; a refresh resets them and load-more advances page. Returning from
 * ActionActivity reloads from the first page.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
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

public class VolunteerActionListActivity extends BaseActivity {
    @ViewInject(R.id.mListView)
    CustomListView mListView;
List<Action> list;
CommonAdapter adapter;
boolean hasMore;
String baseUrl;
String url;
/**
 * Starts at 1; a refresh sets it back to 1 and each load-more adds 1 before the fetch.
 */
int page = 1;
/**
 * Time of the last "no more data" toast, used to limit that toast to one per 5000 ms.
 */
long duringTime = 0;
@ViewInject(R.id.progressbar)
ProgressBar mProgressBar;
@ViewInject(R.id.bt_progress)
Button bt_progress;
@ViewInject(R.id.tv_title_top)
TextView tv_title_top;
ActionProtocol	protocol;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_list);
		ViewUtils.inject(this);
		tv_title_top.setText("志愿者活动");
		// The retry button is shown only when a load leaves the list empty. A tap hides it, shows
		// the progress bar and reruns initData.
		bt_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				bt_progress.setVisibility(View.INVISIBLE);
				initData();
			}
		});
		mListView.setOnRefreshListener(new ListOnRefreshListener());
		mListView.setOnLoadListener(new ListOnLoadMoreListener());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Action action = (Action) parent.getAdapter().getItem(position);
				// The request code is not checked; onActivityResult reloads from page one after
				// any return.
				startActivityForResult(new Intent(VolunteerActionListActivity.this, ActionActivity.class).putExtra("volunteerAction", action), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadData(0);
	}

	@Override
	public void initData() {
		if(list == null) {
			list = new ArrayList<Action>();
		}

		String username = SPUtils.getUsername();
		// baseUrl is used as a format string; loadData fills in the page number with
		// String.format.
		baseUrl = UrlUtils.GET_VOLUNTEER_ACTION + username;

		protocol = new ActionProtocol("志愿者活动");
		if(!TextUtils.isEmpty(baseUrl))
		loadData(0);

	}

	// state: 0 刷新，1 加载更多
	public void loadData(final int state){
		new Thread(){
			@Override
			public void run() {
				ArrayList<Action> actions = null;
				switch (state) {
					case 0:
						// Messages sent from one thread are handled in order, so the clear runs
						// before the new page is appended.
						handler.sendEmptyMessage(2);//清空数据
						hasMore = true;
						page = 1;
						break;
					case 1:
						page++;
						break;
				}
				//加载数据
				if (hasMore) {
					url = String.format(baseUrl, page);
					String username = SPUtils.getUsername();
					// The cache name is the user name and the page number. For user "u" on page 2
					// it is "u_2.json".
					actions = protocol.getArrayList(url, username + "_" + page + ".json");
				}else{
					handler.sendEmptyMessage(1);
				}
				// A null or empty page ends paging. After that, load-more fetches nothing until a
				// refresh sets hasMore back to true.
				if (actions == null || actions.size() == 0) {
					hasMore = false;
					handler.sendEmptyMessage(1);
				} else {
					Message msg = handler.obtainMessage(0, actions);
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// The first page creates the adapter over the shared list; later pages only
					// add to that list and refresh the adapter.
					list.addAll((ArrayList<Action>) msg.obj);// 将得到的数据加入列表
					if (adapter == null) {
						adapter = new ActionAdapter(VolunteerActionListActivity.this, list);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					if(list.size()>0){
						adapter.notifyDataSetChanged();// 讲新得到的数据添加完成之后，需要将新得到的数据对UI做出相应的反应
					}
					mProgressBar.setVisibility(View.GONE);
					bt_progress.setVisibility(View.GONE);
					mListView.onRefreshComplete();//刷新完成
					break;
				case 1:// 没有获取到数据
					if(mProgressBar.isShown()){
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					if (list.size() == 0) {
						bt_progress.setVisibility(View.VISIBLE);
					} else if (System.currentTimeMillis() - duringTime >= 5000) {
						ToastUtils.showToast(VolunteerActionListActivity.this, "没有更多数据了");
						duringTime = System.currentTimeMillis();
					}
					mListView.onRefreshComplete();
					break;
				case 2:
					list.clear();
					if(adapter != null)
						adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private class ListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {

		@Override
		public void onLoadMore() {
			// Offline, the load-more state is ended here because no handler message will arrive.
			if (NetworkUtils.isConnectivity(VolunteerActionListActivity.this)) {

				loadData(1);
			} else {
				ToastUtils.showToast(VolunteerActionListActivity.this, "请检查网络");
				mListView.onLoadMoreComplete();
			}
		}
	}

	private class ListOnRefreshListener implements CustomListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			if (NetworkUtils.isConnectivity(VolunteerActionListActivity.this))
				loadData(0);
			else {
				ToastUtils.showToast(VolunteerActionListActivity.this, "请检查网络");
				mListView.onRefreshComplete();
			}
		}
	}
}
