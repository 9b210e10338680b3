/*
 * Shows a list of Goods through BaseListFragment and opens GoodsDetailActivity for the tapped
 * item, started through the host activity with request code 3.
 */
package com.bradetro.zunyi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bradetro.zunyi.activity.GoodsDetailActivity;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.fragment.base.BaseListFragment;
import com.bradetro.zunyi.protocol.BaseProtocol;

/**
 * @Description: 商品列表fragment
 */
public class GoodsFragment extends BaseListFragment<Goods> {

	/**
	 * No-argument constructor the system needs to recreate the fragment.
	 */
	public GoodsFragment() {
	}

	/**
	 * Passes baseUrl, adapter and protocol to BaseListFragment with false as its last argument;
	 * the system cannot recreate these arguments, which the lint suppression acknowledges.
	 */
	@SuppressLint("ValidFragment") public GoodsFragment(String baseUrl, CommonAdapter<Goods> adapter, BaseProtocol<Goods> protocol) {
		super(baseUrl, adapter, protocol, false);
	}

	@Override
	protected void initView(View view) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				// The item comes from the list's adapter by position; putExtra accepts it only
				// because Goods is Serializable or Parcelable.
				intent.putExtra("content", (Goods) parent.getAdapter().getItem(position));
				// Through the host activity, as the mall does.
				getActivity().startActivityForResult(intent, 3);
			}
		});
		super.initView(view);
	}
}
