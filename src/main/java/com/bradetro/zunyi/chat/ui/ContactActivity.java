/*
 * Host screen that adds a ContactListFragment into the ll_root container each time it is created,
 * and finishes itself when toBack is invoked.
 */
package com.bradetro.zunyi.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bradetro.zunyi.R;

public class ContactActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notitle);
		initView();
		initData();
	}


	private void initView() {
	}

	private void initData() {
		getSupportFragmentManager().beginTransaction()
		.add(R.id.ll_root, new ContactListFragment()).commit();
	}
	
	public void toBack(View view){
		finish();
	}

}
