/*
 * The constructor adds one full-width view to the activity's decor view, as tall as
 * UIUtils.getStatusBarHeight reports and hidden at first. setStatusBarTintEnabled shows or hides
 * it, and setTintResource colours it from a colour resource.
 */
package com.bradetro.zunyi.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bradetro.zunyi.utils.UIUtils;

/**
 * Puts a coloured view of the status bar's height at the top of the window, behind the
 * translucent status bar.
 */
public class SystemBarTintManager {
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintResource(int res) {
		// res must be a colour resource id; getColor turns it into the colour value.
		mStatusBarTintView.setBackgroundColor(mStatusBarTintView.getResources().getColor(res));
	}
}
