package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.net.Uri;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.SPUtils;

/**
 * Shows the places matching the "keywords" extra around the stored location in the device's map
 * app. Without one, this screen stays open with a message.
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_map);
		String keywords = getIntent().getStringExtra("keywords");
		title_top = keywords;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + SPUtils.getLatitude() + ","
				+ SPUtils.getLongtitude() + "?q=" + Uri.encode(keywords)));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			finish();
		}
	}
}
