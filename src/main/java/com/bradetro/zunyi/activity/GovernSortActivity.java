/*
 * Lets the user reorder their kept government channels by dragging cells in a DragGridView, then
 * saves the new order. Each drag callback moves one Channel within usefulChannels and refreshes
 * the shared adapter. The save button posts the appids joined by ';', and any successful HTTP
 * reply returns the reordered list with result code 1. One request is held in task, so a repeat
 * save or leaving the screen cancels the pending one.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.GovernAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UIUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.DragGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 政务服务标题栏排序
 *
 */
public class GovernSortActivity extends BaseActivity implements View.OnClickListener, DragGridView.OnChanageListener{
	
	DragGridView mGridView;
	Button btn_title_right;
	GovernAdapter adapter;
	HttpWorkTask task;
	
	List<Channel> usefulChannels;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_govern_sort);
		setTitle_top("排序");
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setText("保存");
		btn_title_right.setOnClickListener(this);
		mGridView = (DragGridView) findViewById(R.id.gridview);
		mGridView.setOnChangeListener(this);		
		
	}

	@Override
	public void onClick(View v) {
		UIUtils.showToast("正在保存");
		saveGovernList();
	}

	@Override
	public void initData() {
		usefulChannels = (List<Channel>) getIntent().getSerializableExtra("useful");
		// As on the edit screen, the last entry received is dropped before display and saving.
		usefulChannels.remove(usefulChannels.size()-1);
		adapter = new GovernAdapter(this, usefulChannels);
		mGridView.setAdapter(adapter);
	}

	/**
	 * 更新GridView的顺序
	 */
	@Override
	public void onChange(int from, int to) {
		Channel temp = usefulChannels.get(from);
		int last = usefulChannels.size();
		// An index equal to the list size is ignored, and the order stays unchanged.
		if(from==last||to==last){
			return;
		}
		// Moving from 1 to 3 in [A,B,C,D] swaps 1↔2, then 2↔3, giving [A,C,D,B]. The moved item
		// ends at to, and the items between shift one place back.
		if(from<to){
			for(int i=from; i<to; i++){  
			          Collections.swap(usefulChannels, i, i+1);
			}
		}else if(from>to){
			for(int i=from; i>to; i--){  
			          Collections.swap(usefulChannels, i, i-1);
			}
		}
		// By this point temp already sits at to, so this leaves that slot as it is.
		usefulChannels.set(to, temp);
		adapter.notifyDataSetChanged();
	}
	
	private void saveGovernList(){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<usefulChannels.size();i++){
			sb.append(usefulChannels.get(i).getAppid());
			if(i!=usefulChannels.size()-1){
				sb.append(";");
			}
		}
		// Cancels a save still in flight, so only the request for the newest order remains.
		if(task!=null){
			task.cancle();
		}
		task = new HttpWorkTask();
		task.addBodyParams("username",SPUtils.getUsername()).addBodyParams("isId", "1")
		.addBodyParams("ids", sb.toString()).sendPost(UrlUtils.GOVERN_LIST_SAVE, false, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				UIUtils.showToast("网络异常，保存失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Success here means only that the request completed; the reply body is not read.
				UIUtils.showToast("保存成功");
				setResult(1, new Intent().putExtra("useful", (Serializable)usefulChannels));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(task!=null){
			task.cancle();
		}
	}
}
