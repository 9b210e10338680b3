/*
 * Draws a tab strip for a ViewPager. setViewPager needs the pager to have its adapter already; it
 * registers a listener and builds one clickable TextView per page. onPageScrolled stores the
 * position and offset that onDraw uses to slide the indicator, and onPageSelected stores the page
 * that updateTabStyles uses for text size and colour. Gap and expand settings take effect at the
 * next notifyDataSetChanged and text styles at the next rebuild or page selection. Line colours
 * and heights take effect at the next draw, since the setters don't invalidate.
 */
package com.bradetro.zunyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per ViewPager page, titled by the adapter's getPageTitle. A tap selects its page. The
 * selected tab has its own colour and size, and a line under it follows the paging.
 * Heights, the gap and the selected text size are given in dp; setTextSize takes pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	LinearLayout tabsContainer;
	ViewPager pager;
	int tabCount;
	int currentPosition = 0;
	float currentPositionOffset = 0f;
	int selectedPosition = 0;
	Paint rectPaint = new Paint();
	Paint dividerPaint = new Paint();
	boolean shouldExpand = false;
	int indicatorColor = 0xFF666666;
	int underlineColor = 0x1A000000;
	int dividerColor = 0x1A000000;
	/**
	 * Field initializers run after the super constructor, so dp() already has resources here; each
	 * result is whole pixels.
	 */
	int indicatorHeight = dp(3);
	int underlineHeight = dp(2);
	int dividerPadding = dp(12);
	int gap = dp(12);
	int textSize = dp(14);
	int textSelectedSize = dp(14);
	int textColor = 0xFF666666;
	int text_selected_color = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dividerPaint.setStrokeWidth(1);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		// Cleared first so a second call rebuilds the tabs rather than appending to them.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(gap, 0, gap, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// With shouldExpand each tab gets width 0 and weight 1, so all tabs share the row
			// equally; otherwise each tab is as wide as its title plus the gap on both sides.
			tabsContainer.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Both positions start at the pager's page so the indicator and the styled tab agree
		// before any scroll event.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			boolean selected = i == selectedPosition;
			// Applied as pixels: both fields hold pixel values, with setTextSize storing its
			// argument as given and setTextSelectedSize converting from dp.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? textSelectedSize : textSize);
			tab.setTextColor(selected ? text_selected_color : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();
		// The indicator slides from the current tab toward the next as the page scrolls.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend by the scroll offset: a current tab spanning 0 to 100, a next tab
			// spanning 100 to 180 and an offset of 0.25 give a line from 25 to 120.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, so the underline lies over the indicator's lowest pixels
		// across the whole tab row.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab but the last, inset by dividerPadding at top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly while paging; at offset 0 the indicator sits under position alone.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
	}

	public void setDividerColor(int color) {
		dividerColor = color;
	}

	public void setUnderlineColorResource(int resId) {
		underlineColor = getResources().getColor(resId);
	}

	public void setGap(int gapDp) {
		gap = dp(gapDp);
	}

	public void setUnderlineHeight(int heightDp) {
		underlineHeight = dp(heightDp);
	}

	public void setIndicatorHeight(int heightDp) {
		indicatorHeight = dp(heightDp);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setText_selected_color(int color) {
		text_selected_color = color;
	}

	public void setTextSize(int px) {
		textSize = px;
	}

	public void setTextSelectedSize(int sizeDp) {
		textSelectedSize = dp(sizeDp);
	}
}
