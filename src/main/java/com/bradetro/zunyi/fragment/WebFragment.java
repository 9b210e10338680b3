/*
 * Shows the page named by the "url" argument in a WebView with JavaScript on and keeps link
 * navigation inside it. When "bottom" is "housework", it adds a bar that books or dials the
 * HouseWork passed as "housework". A progress dialog opened in initView is dismissed when a page
 * finishes or fails. tel: links open the dialer instead of loading. goBack and canGoBack let the
 * host step back through the WebView history.
 */
package com.bradetro.zunyi.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.HouseYuYueActivity;
import com.bradetro.zunyi.bean.HouseWork;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebFragment extends Fragment implements View.OnClickListener{

	/**
	 * Filled by ViewUtils.inject in initView and null before it.
	 */
	@ViewInject(R.id.webview)
	WebView webview;
	WebSettings setting;
	ProgressDialog mDialog;

	View bottomView;
	LinearLayout ll__bottom;

	/**
	 * Set only when the housework bar is built. Both click targets read it.
	 */
	HouseWork houseWork;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guahao, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();

	}

	private void initView(){
		// Must come first, because webview is null until injection.
		ViewUtils.inject(this, getView());


		setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);

		// Shown before loading starts. It can be cancelled by the user and is dismissed by
		// InnerWebViewClient.
		mDialog = ProgressDialog.show(getActivity(), null, "页面加载中，请稍后..");
		mDialog.setCancelable(true);
		webview.setWebViewClient(new InnerWebViewClient());
		String url = getArguments().getString("url");
		webview.loadUrl(url);

		String bottom = getArguments().getString("bottom");
		// The bar is added only when "bottom" equals "housework", and only once per view.
		if(!TextUtils.isEmpty(bottom)&& bottom.equals("housework")){
			if(bottomView == null){
				houseWork = ((HouseWork)getArguments().getSerializable("housework"));
				ll__bottom = (LinearLayout) getView().findViewById(R.id.ll__bottom);
				bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_housework, ll__bottom, false);
				bottomView.findViewById(R.id.iv_phone).setOnClickListener(this);
				bottomView.findViewById(R.id.tv_yuyue).setOnClickListener(this);
				ll__bottom.addView(bottomView);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view gets a bar of its own.
		bottomView = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yuyue:
			startActivity(new Intent(getActivity(),HouseYuYueActivity.class).putExtra("housework", houseWork));
			break;
		case R.id.iv_phone:
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// Read at click time from the HouseWork given in the arguments.
			String phone = houseWork.getPhone();
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void goBack() {
		if (webview.canGoBack()) {
			webview.goBack();
		}
	}

	/**
	 * Lets the host decide whether to call goBack or handle back itself.
	 */
	public boolean canGoBack() {
		return webview.canGoBack();
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. The user still places the call.
	 */
	private void call(String data){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(data));
		startActivity(intent);
	}

	private class InnerWebViewClient extends WebViewClient {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url) {
			if (url.startsWith("tel:"))
				call(url);
			else
				view.loadUrl(url);
			// Returning true stops the WebView from handling the URL itself, so tel: links never
			// load and other links load here through loadUrl.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including later navigations.
			mDialog.dismiss();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			mDialog.dismiss();
			ToastUtils.showToast(getActivity(), "加载错误");
		}
	}
}
