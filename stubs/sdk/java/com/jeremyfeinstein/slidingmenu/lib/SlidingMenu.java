// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a layout whose one XML child is the content and
// whose menu (setMenu) lies behind it on the left; toggle() shows the menu by moving the content right by the
// behind width, or hides it again. No swiping, shadow, fade or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 0;

	private View content;
	private View menu;
	private int behindWidth;
	private boolean menuShowing;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
	}

	public View getContent() {
		return content;
	}

	/** Puts the menu behind the content, hidden until toggle(). */
	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		addView(menu, 0);
	}

	public void setMode(int mode) {
		// The menu is always on the left here.
	}

	public void setTouchModeAbove(int mode) {
		// The menu never opens by touch here, only by toggle().
	}

	public void setShadowWidthRes(int resId) {
		// No shadow is drawn here.
	}

	public void setFadeDegree(float degree) {
		// The menu does not fade here.
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	public void toggle() {
		menuShowing = !menuShowing;
		if (menu != null) {
			menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = menuShowing ? behindWidth : 0;
		content.layout(offset, 0, offset + content.getMeasuredWidth(), content.getMeasuredHeight());
		if (menu != null) {
			menu.layout(0, 0, behindWidth, menu.getMeasuredHeight());
		}
	}
}
