package com.bradetro.zunyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh and load more. Dragging down at the top reveals a header;
 * letting go once it is fully shown calls onRefresh. Coming to rest on the last row shows a
 * footer and calls onLoadMore once, until onLoadMoreComplete or onRefreshComplete. The footer
 * row has no height while hidden, so the last data row counts as the end.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	static final int DONE = 0;
	static final int PULL = 1;
	static final int RELEASE = 2;
	static final int REFRESHING = 3;
	// The header moves a third of the finger's way.
	static final int RATIO = 3;

	LinearLayout headView;
	TextView tv_head;
	int headHeight;
	LinearLayout footView;
	TextView tv_foot;
	int state = DONE;
	boolean recording;
	float startY;
	boolean isLoading;
	OnRefreshListener refreshListener;
	OnLoadMoreListener loadListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getResources().getDisplayMetrics());
		tv_head = new TextView(context);
		tv_head.setGravity(Gravity.CENTER);
		tv_head.setPadding(0, pad, 0, pad);
		tv_head.setText("下拉刷新");
		headView = new LinearLayout(context);
		headView.addView(tv_head, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// A top padding of minus its height hides the header.
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		tv_foot = new TextView(context);
		tv_foot.setGravity(Gravity.CENTER);
		tv_foot.setPadding(0, pad, 0, pad);
		tv_foot.setText("正在加载…");
		tv_foot.setVisibility(View.GONE);
		footView = new LinearLayout(context);
		footView.addView(tv_foot, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
	}

	/**
	 * Hides the header. Some screens end a load-more with this call as well, so it also ends a
	 * load in progress.
	 */
	public void onRefreshComplete() {
		state = DONE;
		showHead();
		onLoadMoreComplete();
	}

	public void onLoadMoreComplete() {
		isLoading = false;
		tv_foot.setVisibility(View.GONE);
	}

	private void showHead() {
		switch (state) {
		case PULL:
			tv_head.setText("下拉刷新");
			break;
		case RELEASE:
			tv_head.setText("松开刷新");
			break;
		case REFRESHING:
			tv_head.setText("正在刷新…");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tv_head.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != REFRESHING && ev.getAction() == MotionEvent.ACTION_MOVE) {
				int top = (int) (ev.getY() - startY) / RATIO - headHeight;
				if (top > -headHeight) {
					state = top >= 0 ? RELEASE : PULL;
					headView.setPadding(0, top, 0, 0);
					showHead();
				} else if (state != DONE) {
					state = DONE;
					showHead();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == RELEASE && refreshListener != null) {
				state = REFRESHING;
				showHead();
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				state = DONE;
				showHead();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && loadListener != null && !isLoading && state != REFRESHING
				&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
			isLoading = true;
			tv_foot.setVisibility(View.VISIBLE);
			loadListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
