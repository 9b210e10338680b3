/*
 * Shows one conversation as a list and sends text into it. onCreate reads the partner's user name
 * from the intent, binds a CommonAdapter over mList and fetches the conversation. onResume reloads
 * mList and subscribes to new-message events, and onPause drops the subscription, so events arrive
 * only while the screen is in front. Incoming messages from the partner and each successful send
 * both go through refresh, which replaces the list and marks everything read.
 */
package com.bradetro.zunyi.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.chat.Constant;
import com.bradetro.zunyi.utils.ToastUtils;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面: the current user's conversation with the user in the "userId" extra. Only one-to-one
 * chats ("chatType" 1) exist, so chatType is not read.
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	private String toChatUsername;
	private EMConversation conversation;
	private EditText et_message;
	private List<EMMessage> mList = new ArrayList<EMMessage>();
	private CommonAdapter<EMMessage> adapter;
	/**
	 * Month, day and time only, with no year, used for every row's timestamp.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra(Constant.EXTRA_USER_ID);
		((TextView) findViewById(R.id.tv_title_top)).setText(toChatUsername);
		et_message = (EditText) findViewById(R.id.et_message);
		ListView listView = (ListView) findViewById(R.id.lv_message);
		adapter = new CommonAdapter<EMMessage>(this, mList, R.layout.item_chat_message) {
			@Override
			public void convert(ViewHolder holder, EMMessage item, int position) {
				holder.setText(R.id.tv_from, item.getFrom());
				holder.setText(R.id.tv_time, sdf.format(new Date(item.getMsgTime())));
				holder.setText(R.id.tv_content, item.getText());
			}
		};
		listView.setAdapter(adapter);
		// Fetched after the adapter is built; refresh in onResume needs both, and onResume runs
		// after onCreate.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads before registering, so messages that arrived while paused show at once.
		refresh();
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * Shows the conversation's messages and marks them read.
	 */
	private void refresh() {
		mList.clear();
		// The messages are copied into mList, so the adapter's data changes only when refresh
		// runs.
		mList.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		conversation.markAllMessagesAsRead();
	}

	/**
	 * New messages arrive on the main thread; only those from this chat's user are shown here.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// A message from any other user leaves this screen as it is.
		if (toChatUsername.equals(message.getFrom())) {
			refresh();
		}
	}

	/**
	 * android:onClick of the send button.
	 */
	public void send(View view) {
		String content = et_message.getText().toString();
		// Only null or zero-length text is skipped; text of only spaces is sent.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = new EMMessage(EMChatManager.getInstance().getCurrentUser(), toChatUsername, content);
		// The callback answers on this thread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The box is cleared only on success, so a failed send keeps the text for another
				// try.
				et_message.setText("");
				refresh();
			}

			@Override
			public void onError(int code, String error) {
				ToastUtils.showToast(ChatActivity.this, "发送失败：" + error);
			}
		});
	}
}
