/*
 * Hosts a WebFragment that shows the page from the "url" extra under the title from the "title"
 * extra. When the title is the about-us text, the right title button is hidden and a share icon is
 * shown instead. onClick handles that icon and shares the same url.
 */
package com.bradetro.zunyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.fragment.WebFragment;
import com.bradetro.zunyi.utils.ShareManager;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	WebFragment fragment;
	private String url;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_empty);

		String title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		setTitle_top(title);
		if (title.equals("关于我们")) {
			((Button) findViewById(R.id.btn_title_right))
					.setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) findViewById(R.id.iv_right);
			iv.setImageResource(R.drawable.share_white);
			iv.setOnClickListener(this);
			iv.setVisibility(View.VISIBLE);
		}
		// On the first initView the fragment is null, so it is built with the url in its arguments
		// before being added to frameLayout.
		if (fragment == null) {
			fragment = new WebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			fragment.setArguments(bundle);
		}
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frameLayout, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Passes the page url in two argument positions, along with fixed title and text strings
		// and the asset path of the launcher icon; the last argument is null.
		ShareManager.share(this, "智慧包头", url, "下载智慧包头，享受智慧生活!",
				"file:///android_asset/ic_launcher.png", url, null);
	}

}
