/*
 * Lists the current user's conversations that hold at least one message, newest last message
 * first. refresh rebuilds mList from the chat manager's conversations, sorts it and redraws; it
 * runs in onResume and on every new-message event while the fragment is resumed, since onPause
 * unregisters the listener. Each row shows the partner name, the last message's text and time, and
 * an unread badge; a tap opens ChatActivity for that partner.
 */
package com.bradetro.zunyi.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.chat.Constant;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 最近联系人: the current user's conversations, newest first, with the last message and the
 * unread count. A tap opens the chat.
 */
public class ConversationListFragment extends Fragment implements EMEventListener {
	private List<EMConversation> mList = new ArrayList<EMConversation>();
	private CommonAdapter<EMConversation> adapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_conversation);
		listView.setEmptyView(view.findViewById(R.id.tv_empty));
		adapter = new CommonAdapter<EMConversation>(getActivity(), mList, R.layout.item_conversation) {
			@Override
			public void convert(ViewHolder holder, EMConversation item, int position) {
				// Never null here, since refresh keeps only conversations that have a last
				// message.
				EMMessage message = item.getLastMessage();
				int unread = item.getUnreadMsgCount();
				holder.setText(R.id.tv_name, item.getUserName());
				holder.setText(R.id.tv_message, message.getText());
				holder.setText(R.id.tv_time, sdf.format(new Date(message.getMsgTime())));
				holder.setText(R.id.tv_unread, String.valueOf(unread));
				// The badge hides at zero; the count text is still set so a shown badge is always
				// current.
				holder.getView(R.id.tv_unread).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra(Constant.EXTRA_CHAT_TYPE, Constant.CHATTYPE_SINGLE);
				intent.putExtra(Constant.EXTRA_USER_ID, mList.get(position).getUserName());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Any new message, from any user, rebuilds the whole list, since it can change order, last
		// message and unread counts.
		refresh();
	}

	/**
	 * Conversations with no message yet (a chat opened but never used) are left out.
	 */
	private void refresh() {
		mList.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				mList.add(conversation);
			}
		}
		// Sorted after filtering, so the comparator can call getLastMessage with no null check.
		Collections.sort(mList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Compares rather than subtracts, since a long difference cast to int could flip
				// sign. Descending: l=200, r=100 returns -1, putting lhs first; equal times return
				// 0, and the stable sort keeps their order.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}
}
