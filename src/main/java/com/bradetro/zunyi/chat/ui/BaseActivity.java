package com.bradetro.zunyi.chat.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Plain base of the chat screens.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * For android:onClick="toBack".
	 */
	public void toBack(View view) {
		finish();
	}
}
