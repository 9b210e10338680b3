/*
 * Screen for finding users by name over HTTP and sending them chat friend requests. searchContact
 * fills the shared mList on a worker thread and then posts message 1 to handler. On the UI thread,
 * handler binds a UserAdapter over that same list, or refreshes it if it already exists. Each
 * row's click reads the username from the view tag and the note field and calls addContact.
 * addContact checks the self, existing-contact and blacklist cases, sends the request on another
 * thread and reports back through runOnUiThread.
 */
package com.bradetro.zunyi.chat.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.UserAdapter;
import com.bradetro.zunyi.bean.User;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友页面
 * 
 */
public class AddContactActivity extends BaseActivity{
	private EditText editText;
	private EditText edit_desc;
	private TextView mTextView;
	private ListView mListView;
	private UserAdapter adapter;
	private Button searchBtn;
	private InputMethodManager inputMethodManager;
	private ProgressDialog progressDialog;
	private String toAddUsername;
	private List<User> mList = new ArrayList<User>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		edit_desc = (EditText) findViewById(R.id.edit_desc);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAdd = getResources().getString(R.string.add_friend);
		mTextView.setText(strAdd);
		String strUserName = getResources().getString(R.string.user_name);
		editText.setHint(strUserName);
		mListView = (ListView) findViewById(R.id.listview);
		searchBtn = (Button) findViewById(R.id.search);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// a name passed in starts a search right away
		String name = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(name)){
			editText.setText(name);
			// A fresh View is passed only to fit the click-handler signature; searchContact never
			// reads it.
			searchContact(new View(this));
		}
	}
	
	public void searchContact(View v) {
		final String name = editText.getText().toString();
		String saveText = searchBtn.getText().toString();
		// The list is emptied on the UI thread before the worker refills it, so results do not
		// pile up across searches.
		mList.clear();
		// The search runs only while the button label equals the search string.
		if (getString(R.string.button_search).equals(saveText)) {
			toAddUsername = name;
			
			if(TextUtils.isEmpty(name)) {
				new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
				return;
			}
			
			new Thread(){
				@Override
				public void run() {
					// The typed name is URL-encoded into the GET_CONTACT format; an empty response
					// is reported as a network error and sends no message.
					String searchUrl = String.format(UrlUtils.GET_CONTACT, Uri.encode(name));
					String result = FileUtils.readhttpFile(searchUrl);
					if(TextUtils.isEmpty(result)){
						ToastUtils.showToast(AddContactActivity.this, "网络连接异常");
					}else{
						JSONObject object = JSONObject.parseObject(result);
						JSONArray contentList = object.getJSONArray("contentList");
						// Parsed users go into the list the adapter already holds, so they show
						// only after the handler calls notifyDataSetChanged.
						mList.addAll(JSONArray.parseArray(contentList.toString(), User.class));
						if(mList == null || mList.size() == 0){
							ToastUtils.showToast(AddContactActivity.this, "该用户不存在");
						}
						// Sent even when no user matched, so an earlier result grid is refreshed
						// to empty.
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Checks run in order: the current user's own name, then names already in the contact map,
	 * where blacklisted names get their own message; only after these is a request sent.
	 */
	public void addContact(final String name, String desc){
		if(EMChatManager.getInstance().getCurrentUser().equals(name)){
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}
		
		if(DemoHelper.getInstance().getContactList().containsKey(name)){
		    //let the user know the contact already in your contact list
			if(EMContactManager.getInstance().getBlackListUsernames().contains(name)){
			    new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}
		
		progressDialog = new ProgressDialog(this);
		String sendingText = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// An empty note becomes the default add-friend text, copied into a final local so the
		// worker thread can capture it.
		if(TextUtils.isEmpty(desc)){
			desc = getString(R.string.Add_a_friend);
		}
		
		final String finalDesc = desc;
		new Thread(new Runnable() {
			public void run() {
				try {
					// This call blocks, so it runs off the UI thread; both outcomes dismiss the
					// dialog on the UI thread, and a failure appends the exception message to the
					// toast.
					EMContactManager.getInstance().addContact(name, finalDesc);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String successText = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), successText, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String failureText = getResources().getString(R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(), failureText + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on the
	 * main looper where views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter is built once around mList; later searches only change that list's
				// contents and rely on the notify call below.
				if(adapter == null){
					adapter = new UserAdapter(AddContactActivity.this,mList,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each row carries its username as the view tag, and the trimmed note
							// text is sent as the request message.
							String username = (String)v.getTag();
							String desc = edit_desc.getText().toString().trim();
							addContact(username, desc);
						}
					});
					mListView.setAdapter(adapter);
				}
				break;

			default:
				break;
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	};
}
