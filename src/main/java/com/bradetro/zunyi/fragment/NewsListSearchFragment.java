/*
 * Adds a search box above the news list. The click handler swaps the base URL for a keyword search
 * URL, or back to firstUrl when the box is empty, then reloads from the first page.
 */
package com.bradetro.zunyi.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.protocol.BaseProtocol;
import com.bradetro.zunyi.utils.UrlUtils;

import java.util.List;

/**
 * @Description: 在 NewsListFragment基础上增加搜索功能
 */
@SuppressLint("ValidFragment") public class NewsListSearchFragment extends NewsListFragment implements View.OnClickListener{
	EditText et_search;
	private List list;

	public NewsListSearchFragment(String baseUrl, CommonAdapter<News> adapter, BaseProtocol<News> protocol, boolean loadTop) {
		super(baseUrl, adapter, protocol, loadTop);
	}

	@Override
	protected void initView(View view) {
		// With a non-null root, inflate attaches layout_search to ll_top and returns ll_top
		// itself, so the lookups below search that container.
		View searchView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search, (ViewGroup) view.findViewById(R.id.ll_top));
		searchView.findViewById(R.id.search).setOnClickListener(this);
		et_search = (EditText) searchView.findViewById(R.id.et_info);
		super.initView(view);
		// Set after super.initView, so this text is in place once the base view setup has
		// finished.
		bt_progress.setText("该分类暂无商家，火热招商中.......");
	}

	@Override
	public void onClick(View v) {
		String search = et_search.getText().toString().trim();
		mProgressBar.setVisibility(View.VISIBLE);
		bt_progress.setVisibility(View.INVISIBLE);
		if (TextUtils.isEmpty(search)) {
			//恢复初始地址
			setBaseUrl(firstUrl);
		} else {
			//按关键字搜索
			ChannelInfo channel = (ChannelInfo) getArguments().getSerializable("channel");
			setBaseUrl(String.format(UrlUtils.SEARCH_DATA, channel.getChannel_cid(), search));

		}
		// Loads page 0 of whichever URL was just set; the spinner was shown and the progress text
		// hidden just before.
		loadData(0);
	}
}
