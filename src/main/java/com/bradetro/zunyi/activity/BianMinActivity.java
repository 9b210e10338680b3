/*
 * Shows a single fragment built from the channel list that the launching intent carries. onCreate
 * inflates the layout, gets the support fragment manager and calls replaceFragment.
 * replaceFragment reads the "channelList" and "itemname" extras, puts them in the argument bundle
 * of a new BianMinFragment2 and swaps it into the container. When the list extra is null, it only
 * shows a short toast.
 */
package com.bradetro.zunyi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.fragment.BianMinFragment2;

import java.util.ArrayList;

public class BianMinActivity extends BaseActivity {
	
	FragmentManager manager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianmin);
		manager = getSupportFragmentManager();
		// manager must be assigned before this call, because replaceFragment begins its
		// transaction on it.
		replaceFragment();
	}

	@Override
	protected void initView() {
		
	}

	private void replaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		ArrayList<ChannelInfo> channelInfos = getChannelList();
		if (channelInfos!=null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("channelList", channelInfos);
			bundle.putString("itemname", getItemname());
			BianMinFragment2 fragment = new BianMinFragment2();
			fragment.setArguments(bundle);
			transaction.replace(R.id.bianmin_fl, fragment);
			
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// 事物一定要提交
			transaction.addToBackStack(null);
			transaction.commit();
		}else{
			Toast.makeText(this,"暂无数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	private String getItemname() {
		return getIntent().getExtras().get("itemname").toString();
	}

	public ArrayList<ChannelInfo> getChannelList() {
		return (ArrayList<ChannelInfo>)getIntent().getExtras().get("channelList");
	}

	@Override
	public void toBack(View v) {
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the whole activity instead of popping the fragment back stack, and the
		// event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
