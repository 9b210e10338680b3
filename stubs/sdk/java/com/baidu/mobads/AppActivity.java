package com.baidu.mobads;

import android.app.Activity;

/**
 * Stands in for Baidu ads' AppActivity, the screen ads open in: here a plain Activity.
 */
public class AppActivity extends Activity {
}
