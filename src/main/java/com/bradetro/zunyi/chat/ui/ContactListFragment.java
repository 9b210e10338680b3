/*
 * Lists the current user's friends, rebuilt on each onResume from DemoHelper's contact map. Each
 * row shows the username and the avatar bytes kept by DemoHelper's UserProfileManager, decoded
 * again on every bind, or a default person icon when none is stored. Tapping a row opens
 * ChatActivity with the single chat type and that username.
 */
package com.bradetro.zunyi.chat.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.chat.Constant;
import com.bradetro.zunyi.chat.DemoHelper;
import com.easemob.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表: the current user's friends with their chat avatars. A tap opens the chat.
 */
public class ContactListFragment extends Fragment {
	private List<EaseUser> mList = new ArrayList<EaseUser>();
	private CommonAdapter<EaseUser> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_contact);
		// tv_empty shows in place of the list whenever mList holds no friends.
		listView.setEmptyView(view.findViewById(R.id.tv_empty));
		adapter = new CommonAdapter<EaseUser>(getActivity(), mList, R.layout.item_contact) {
			@Override
			public void convert(ViewHolder holder, EaseUser item, int position) {
				holder.setText(R.id.tv_name, item.getUsername());
				ImageView iv_avatar = holder.getView(R.id.iv_avatar);
				// Looked up by username on each bind, so an avatar stored later appears on the
				// next redraw.
				byte[] avatar = DemoHelper.getInstance().getUserProfileManager().getUserAvatar(item.getUsername());
				if (avatar != null) {
					iv_avatar.setImageBitmap(BitmapFactory.decodeByteArray(avatar, 0, avatar.length));
				} else {
					// Needed on every bind: a recycled row would otherwise keep the previous
					// user's picture.
					iv_avatar.setImageResource(R.drawable.icon_person);
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra(Constant.EXTRA_CHAT_TYPE, Constant.CHATTYPE_SINGLE);
				// Indexing mList by position matches the rows, because the adapter shows mList in
				// its own order.
				intent.putExtra(Constant.EXTRA_USER_ID, mList.get(position).getUsername());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mList.clear();
		// The map's values come in no set order, so rows may change order from one resume to the
		// next.
		mList.addAll(DemoHelper.getInstance().getContactList().values());
		adapter.notifyDataSetChanged();
	}
}
