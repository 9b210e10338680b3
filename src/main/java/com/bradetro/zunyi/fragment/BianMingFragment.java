/*
 * Customisable grid of service shortcuts. The full set of twelve items is built in code, while the
 * displayed order comes from JSON saved under "bmlist" in shared preferences, with the full set
 * used when nothing is saved. Taps route by item name to the matching activity, most of them only
 * for a logged-in user. Drag moves reported through onChange, and the long-press callback, change
 * the list and write it back to preferences on a worker thread. The item list, the adapter and the
 * channel list from the host intent are shared across these callbacks.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.BanZhengActivity;
import com.bradetro.zunyi.activity.BianMingActivitys;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.HelthActivity;
import com.bradetro.zunyi.activity.HouseWorkActivity;
import com.bradetro.zunyi.activity.JiaoFeiActivity;
import com.bradetro.zunyi.activity.MallActivity;
import com.bradetro.zunyi.activity.MapActivity;
import com.bradetro.zunyi.activity.UploadActivity;
import com.bradetro.zunyi.activity.VolunteerActionListActivity;
import com.bradetro.zunyi.activity.VolunteerApplyActivity;
import com.bradetro.zunyi.adapter.BianMingAdapter;
import com.bradetro.zunyi.bean.BianMinItem;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.view.DragGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BianMingFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DragGridView.OnChanageListener {
	/**
	 * Filled by xUtils injection in onActivityCreated, so it is null before that.
	 */
	@ViewInject(R.id.gridview)
	DragGridView mGridView;
	BianMingAdapter adapter;

	/**
	 * Default items in fixed order; used only when no saved order exists.
	 */
	List<BianMinItem> allItemList;
	/**
	 * The list the adapter shows; this is what gets serialized to preferences.
	 */
	List<BianMinItem> mBianMingItemList;
	
	/**
	 * Channels from the host activity's "local" extra; the rent branch reads index 0 and the
	 * express branch reads index 4.
	 */
	List<Channel> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bianmin, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtils.inject(this, getView());
		// The null checks keep the list and its current order when the view is rebuilt on the same
		// fragment instance; the new grid still gets the adapter and the listeners.
		if(allItemList == null){
			initItem();
		}
		if(mBianMingItemList == null){
			addItem();
			adapter = new BianMingAdapter(getActivity(), mBianMingItemList);
		}
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnChangeListener(this);
		
		// Read on every onActivityCreated call, after the adapter and listeners are set.
		mList = (List<Channel>) getActivity().getIntent().getSerializableExtra("local");
		
	}
	/**
	 * Twelve entries with "更多" last; onChange and onItemLongClick leave the last position fixed.
	 */
	private void initItem() {
		allItemList = new ArrayList<BianMinItem>();
		allItemList.add(new BianMinItem("志愿者", R.drawable.bm_zhiyuan));
		allItemList.add(new BianMinItem("健康", R.drawable.bm_jiankang));
		allItemList.add(new BianMinItem("家政", R.drawable.bm_jiazheng));
		allItemList.add(new BianMinItem("民调", R.drawable.bm_mindiao));
		allItemList.add(new BianMinItem("订餐", R.drawable.bm_dingcan));
		allItemList.add(new BianMinItem("订票", R.drawable.bm_dingpiao));
		allItemList.add(new BianMinItem("租房", R.drawable.bm_zufang));
		allItemList.add(new BianMinItem("办证", R.drawable.bm_banzheng));
		allItemList.add(new BianMinItem("缴费", R.drawable.bm_jiaofei));
		allItemList.add(new BianMinItem("娱乐", R.drawable.bm_yule));
		allItemList.add(new BianMinItem("爆料", R.drawable.bm_baoliao));
		allItemList.add(new BianMinItem("更多", R.drawable.bm_gengduo));
		
	}
	private void addItem() {
		mBianMingItemList = new ArrayList<BianMinItem>();
		// A non-empty saved string replaces the defaults entirely, so any item later added to
		// initItem appears only once this key is empty.
		String bmlist = SPUtils.getSP().getString("bmlist", "");
		if(TextUtils.isEmpty(bmlist)){
			mBianMingItemList.addAll(allItemList);
		}else{
			mBianMingItemList.addAll(JSONArray.parseArray(bmlist, BianMinItem.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any delete markers shown are cleared before navigating.
		for (int i = 0; i < mBianMingItemList.size(); i++) {
			BianMinItem oldItem = mBianMingItemList.get(i);
			oldItem.setIsShowDelete(false);
			mBianMingItemList.set(i, oldItem);
		}
		adapter.notifyDataSetChanged();
		Intent intent = null;
		if("缴费".equals(mBianMingItemList.get(position).getName())){
			// Most branches return silently when no user name is stored; the 快递, 娱乐, 民调 and 爆料
			// branches open without this check.
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), JiaoFeiActivity.class);
		}
		else if("健康".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), HelthActivity.class);
			intent.putExtra("medicine", getActivity().getIntent().getSerializableExtra("medicine"));
		}
		else if("家政".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), HouseWorkActivity.class);
		}
		else if("订餐".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), MallActivity.class);
			intent.putExtra("name", "订餐");
			List<Channel> goods = (List<Channel>) getActivity().getIntent().getSerializableExtra("goods");
			// Food ordering and ticketing take the channels at index 3 and 4 of the host's "goods"
			// extra, which therefore needs at least five entries.
			Channel channel = goods.get(3);
			intent.putExtra("channel", channel);
		}
		else if("订票".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), MallActivity.class);
			intent.putExtra("name", "订票");
			List<Channel> goods = (List<Channel>) getActivity().getIntent().getSerializableExtra("goods");
			Channel channel = goods.get(4);
			intent.putExtra("channel", channel);
		}
		else if("办证".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), BanZhengActivity.class);
		}
		else if("志愿者".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			// Volunteers go to the action list; anyone else sees a toast and is sent to the
			// application screen.
			if(SPUtils.isVolunteer()){
				intent = new Intent(getActivity(), VolunteerActionListActivity.class);
			}else{
				ToastUtils.showToast(getActivity(), "您还不是志愿者，请申请成为志愿者");
				intent = new Intent(getActivity(), VolunteerApplyActivity.class);
			}
		}
		else if("租房".equals(mBianMingItemList.get(position).getName())){
			String userName = BaseApplication.getUserName();
			if(TextUtils.isEmpty(userName)){
				return;
			}
			intent = new Intent(getActivity(), EmptyActivity.class);
			intent.putExtra("type", "news");
			// The first "local" channel is renamed in place before being sent, so the object held
			// in mList changes too.
			Channel channel = mList.get(0);
			channel.setItemname("租房");
			intent.putExtra("content", channel);
		}
		else if("快递".equals(mBianMingItemList.get(position).getName())){
			intent = new Intent(getActivity(), EmptyActivity.class).putExtra("type", "news").putExtra("content", mList.get(4));
		}
		else if("娱乐".equals(mBianMingItemList.get(position).getName())){
			intent = new Intent(getActivity(), MapActivity.class).putExtra("keywords", "娱乐");
		}
		else if("民调".equals(mBianMingItemList.get(position).getName())){
			intent = new Intent(getActivity(), EmptyActivity.class).putExtra("type", "news").putExtra("content", getActivity().getIntent().getSerializableExtra("votes"));
		}
		else if("爆料".equals(mBianMingItemList.get(position).getName())){
			intent = new Intent(getActivity(), UploadActivity.class).putExtra("type", 0);
		}
		else if("更多".equals(mBianMingItemList.get(position).getName())){
			// This branch starts its activity directly and leaves intent null, so the check below
			// starts nothing more.
			startActivity(new Intent(getActivity(), BianMingActivitys.class));
		}
		if(intent != null){
			startActivity(intent);
		}
	}

	@Override
	public void onChange(int from, int to) {
		// For the list A B C D E with from 0 and to 2, the swaps give B A C D E and then B C A D
		// E, so the dragged item lands at to and the items between shift back by one. The set then
		// stores it there again. A move is applied only when neither index is the last one, so the
		// final item stays in place.
		BianMinItem temp = mBianMingItemList.get(from);
		 if(from !=mBianMingItemList.size()-1&& to!=mBianMingItemList.size() -1){
			 if (from < to) {
		            for (int i = from; i < to; i++) {
		            	Collections.swap(mBianMingItemList, i, i + 1);
		            }
		        } else if (from > to) {
		            for (int i = from; i > to; i--) {
		            	Collections.swap(mBianMingItemList, i, i - 1);
		            }
		        }
			 mBianMingItemList.set(to, temp);
			// The new order is saved and the grid refreshed only when a move was applied.
			saveBianMinList();
	        adapter.notifyDataSetChanged();
		 }
	        
	}
	/**
	 * At most one item shows its delete marker: all flags are cleared, then the pressed item is
	 * flagged and the list saved, unless it is the last item. Returning true consumes the long
	 * press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < mBianMingItemList.size(); i++) {
			BianMinItem oldItem = mBianMingItemList.get(i);
			oldItem.setIsShowDelete(false);
			mBianMingItemList.set(i, oldItem);
		}
		adapter.notifyDataSetChanged();
		if (position != (mBianMingItemList.size() - 1)) {
			BianMinItem oldItem = mBianMingItemList.get(position);
			oldItem.setIsShowDelete(true);
			mBianMingItemList.set(position, oldItem);
			adapter.notifyDataSetChanged();
			saveBianMinList();
		}
		return true;
	}
	
	private void saveBianMinList() {
		new Thread(){
			@Override
			public void run() {
				// Serializes the list as it stands when the thread runs; apply() then writes to
				// disk asynchronously.
				SPUtils.getSP().edit().putString("bmlist", JSONArray.toJSONString(mBianMingItemList)).apply();
			}
		}.start();
	}

}
