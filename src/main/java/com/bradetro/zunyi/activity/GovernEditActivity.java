/*
 * Lets the user split government channels between a kept grid and a removed grid, then saves the
 * kept set to the server. Both lists arrive in the Intent. Tapping a cell moves its Channel to the
 * other list and refreshes both adapters, which hold the same list objects. Saving posts the kept
 * channels' appids joined by ';'. Only a JSON reply whose message is 200 returns both lists with
 * result code 1.
 */
package com.bradetro.zunyi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.GovernAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

public class GovernEditActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.gridview_useful)
	GridView gridview_useful;
	
	@ViewInject(R.id.gridview_useless)
	GridView gridview_useless;
	
	@ViewInject(R.id.btn_title_right)
	Button button;
	
	/**
	 * Shared by reference with usefulAdapter, so changes made here are what the grid shows after
	 * notifyDataSetChanged.
	 */
	List<Channel> usefulChannels;
	
	List<Channel> uselessChannels;
	
	GovernAdapter usefulAdapter;
	GovernAdapter uselessAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_govern_edit);
		ViewUtils.inject(this);
		setTitle_top("选择政务部门");
		button.setText("保存");
		button.setOnClickListener(this);
		
		gridview_useful.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Channel useless = (Channel) parent.getAdapter().getItem(position);
				uselessChannels.add(useless);
				uselessAdapter.notifyDataSetChanged();
				// List.remove(Object) takes out the first equal element, so if equal channels
				// appear twice only one moves per tap.
				usefulChannels.remove(useless);
				usefulAdapter.notifyDataSetChanged();
			}
		});
		
		gridview_useless.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Channel useful = (Channel) parent.getAdapter().getItem(position);
				
				usefulChannels.add(useful);
				usefulAdapter.notifyDataSetChanged();
				uselessChannels.remove(useful);
				uselessAdapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// A non-cancelable dialog cannot be dismissed by the user; it stays until one of the
		// callbacks below closes it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在保存");
		dialog.setCancelable(false);
		StringBuffer sb = new StringBuffer();
		// Appids 3, 7 and 9 become "3;7;9". No separator follows the last one, and an empty list
		// sends "".
		for(int i=0;i<usefulChannels.size();i++){
			sb.append(usefulChannels.get(i).getAppid());
			if(i!=usefulChannels.size()-1){
				sb.append(";");
			}
		}
		new HttpWorkTask().addBodyParams("username",SPUtils.getUsername()).addBodyParams("isId", "1")
		.addBodyParams("ids", sb.toString()).sendPost(UrlUtils.GOVERN_LIST_SAVE, false, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				dialog.dismiss();
				ToastUtils.showToast(GovernEditActivity.this, "网络异常，保存失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				try {
					// getInteger yields null when "message" is missing, and unboxing that throws.
					// The catch below then shows the same failure toast as any other non-200
					// reply.
					int message = JSONObject.parseObject(responseInfo.result).getInteger("message");
					if(200==message){
						ToastUtils.showToast(GovernEditActivity.this, "保存成功");
						// The lists go back under the extras "useful" and "useless", the same keys
						// initData reads.
						setResult(1, new Intent().putExtra("useful", (Serializable)usefulChannels).putExtra("useless", (Serializable)uselessChannels));
						finish();
					}else{
						ToastUtils.showToast(GovernEditActivity.this, "服务器异常，保存失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(GovernEditActivity.this, "服务器异常，保存失败");
				}
			}
		});
	}

	@Override
	public void initData() {
		usefulChannels = (List<Channel>) getIntent().getSerializableExtra("useful");
		// The last entry received in "useful" is dropped before display, so it is neither shown
		// nor saved.
		usefulChannels.remove(usefulChannels.size()-1);
		uselessChannels = (List<Channel>) getIntent().getSerializableExtra("useless");
		usefulAdapter = new GovernAdapter(this, usefulChannels);
		gridview_useful.setAdapter(usefulAdapter);
		uselessAdapter = new GovernAdapter(this, uselessChannels);
		gridview_useless.setAdapter(uselessAdapter);
	}
}
