/*
 * Shows a poll page in a WebView and turns link clicks on it into a JavaScript vote call. initView
 * configures the WebView and installs both clients. initData loads the "url" extra through
 * loadUrl, which also opens a cancelable progress dialog that MyWebViewClient dismisses when the
 * page finishes or reports an error. Every navigation the page attempts is intercepted: with a
 * saved user name it calls the page's PostVote function with that name and the content id of the
 * News passed as the "content" extra; otherwise it opens LoginActivity with request code 2.
 */
package com.bradetro.zunyi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;

import org.json.JSONObject;

public class VoteActivity extends BaseActivity {

	WebView mWebView;
	WebSettings mSetting;

	ProgressDialog mDialog;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.tv_title_top)).setText("民调");
		mWebView = (WebView) findViewById(R.id.webview);
		mSetting = mWebView.getSettings();
		// 支持执行javascript
		mSetting.setJavaScriptEnabled(true);
		// Single-column layout together with overview mode fits the page to the screen width.
		mSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mSetting.setLoadWithOverviewMode(true);
		if (mWebView != null) {
			mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.setWebViewClient(new MyWebViewClient());
		}
	}

	@Override
	public void initData() {
		String url = getIntent().getStringExtra("url");
		loadUrl(url);
	}

	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
			// The dialog is opened after loading starts; onPageFinished or onReceivedError is what
			// closes it.
			mDialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
			mDialog.setCancelable(true);
		}
	}

	/**
	 * Passes JavaScript alerts to the default WebChromeClient handling unchanged.
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		};
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A missing "username" preference falls back to "", which counts as not logged in.
			String username = SPUtils.getSP().getString("username", "");
			String linkId = ((News) getIntent().getSerializableExtra("content"))
					.getContentid();
			if (!TextUtils.isEmpty(username)) {
				// JSONObject.quote wraps each value in double quotes and escapes it, so each value
				// stays a single JavaScript string literal; for example the name a"b is sent as
				// "a\"b". String.valueOf turns a null id into the text "null".
				mWebView.loadUrl("javascript:PostVote(" + JSONObject.quote(username)
						+ "," + JSONObject.quote(String.valueOf(linkId)) + ")");
			} else {
				Intent intent = new Intent(VoteActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 2);
			}
			// Returning true stops the WebView from following the clicked URL, so the poll page
			// stays loaded while the vote or login runs.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mDialog.dismiss();
		};

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mDialog.dismiss();
			ToastUtils.showToast(VoteActivity.this, "加载错误");
		};

	}

	public void share(View v) {
	}

}
