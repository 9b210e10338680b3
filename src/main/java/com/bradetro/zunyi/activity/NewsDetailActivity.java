/*
 * Shows one news article in a WebView, with its comment list, favourite and share buttons and an
 * ad banner. initView finds the views and sets up the WebView client. initData reads the News
 * extra, loads its phone or pad link, then fetches comments, posts reading points, pings the read
 * counter, checks favourite state and adds the ad. Network calls run on RxJava io threads or a
 * plain Thread. Favourite state comes back to the UI through InnerHandler as message 0 (saved) or
 * 1 (not saved). Comment results come back via AndroidSchedulers.mainThread().
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.adapter.CommentAdapter;
import com.bradetro.zunyi.bean.Comment;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.DataUtils;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.ListViewForScrollView;
import com.galribex.AdViewStream;
import com.galribex.interfaces.AdViewInterface;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsDetailActivity extends BaseActivity implements AdViewInterface{
	EditText mEt_write;
	ScrollView mScrollView;
	ListViewForScrollView mListView;
	ImageView iv_save;
	LinearLayout ll_ad;
	TextView tv_comment_banner;
	View line_banner;
	
	AdViewStream adStream;
	News news=null;
	CommentAdapter adapter;
	/**
	 * Set by InnerHandler or by a successful save, and blocks repeat favourite requests while
	 * true.
	 */
	boolean isSave=false;
	ProgressDialog mDialog;
	/**
	 * Lets only the first non-empty comment load scroll the page back to the top.
	 */
	boolean isCommentInit=false;
	/**
	 * Guards against duplicate comment submissions while one request is in flight; cleared when
	 * that request's callback finishes.
	 */
	boolean isConment=false;

	String username;
	WebView mWebView;
	WebSettings mSetting ;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_detail_news);
		mEt_write=(EditText) findViewById(R.id.et_write);
		((TextView) findViewById(R.id.tv_title)).setText("详情");
		mScrollView=(ScrollView) findViewById(R.id.scrollview);
		mListView=(ListViewForScrollView) findViewById(R.id.listview);
		iv_save=(ImageView) findViewById(R.id.iv_save);
		ll_ad=(LinearLayout) findViewById(R.id.ll_ad);
		tv_comment_banner=(TextView) findViewById(R.id.tv_comment_banner);
		line_banner=findViewById(R.id.line_banner);
		mWebView=(WebView) findViewById(R.id.webview);
		mSetting = mWebView.getSettings();
		// Single-column layout together with overview mode fits the page to the screen width.
		mSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mSetting.setLoadWithOverviewMode(true);
		// Created here so it exists before other() starts the thread that posts to it.
		handler=new InnerHandler();
		if(mWebView!=null){
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// mDialog is created in loadUrl, so these callbacks rely on loadUrl having run
					// before the page finishes or fails.
					mDialog.dismiss();
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					mDialog.dismiss();
					ToastUtils.showToast(NewsDetailActivity.this, "加载错误");
				}
			});
		}
	}
	@Override
	public void initData() {
		news=(News) getIntent().getSerializableExtra("content");
		// The shipei string resource picks the link: "normal" gives the phone layout's local link,
		// and any other value gives the pad link.
		if(getResources().getString(R.string.shipei).equals("normal")){
			loadUrl(news.getLocalLink());
		}else{
			loadUrl(news.getPadLink());
		}
		initComment();
		other();
		initAd();
	}
	private void initAd(){
		// Null check keeps the banner from being built and added to ll_ad twice.
		if(adStream==null){
		    String adview_key=DataUtils.getAdViewKey(this);
			// 实例化广告条
			adStream = new AdViewStream(this, adview_key);
			adStream.setAdViewInterface(this);
			ll_ad.addView(adStream);
			ll_ad.invalidate();
		}
	}
	/**
	 * URL-encodes a query value as UTF-8, for example "a b&c" becomes "a+b%26c". Null passes
	 * through as null, which String.format then prints as "null". Every Java platform must support
	 * UTF-8, so the checked exception is rethrown unchecked.
	 */
	static String encodeParam(String value){
		if(value==null){
			return null;
		}
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Starts the load, then shows a cancellable progress dialog that the WebViewClient closes on
	 * finish or error.
	 */
	public void loadUrl(String url){
		if(mWebView!=null){
			mWebView.loadUrl(url);
			mDialog=ProgressDialog.show(NewsDetailActivity.this, null, "加载中，请稍后..");
			mDialog.setCancelable(true);
		}
	}
	/*
	 * 	评论
	 * */
	public void conment(View v){
		// Trimmed text is required; whitespace-only input counts as empty. With an empty user name
		// the click does nothing.
		final String content=mEt_write.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			ToastUtils.showToast(NewsDetailActivity.this, "请填写评论");
		}else{

			username= BaseApplication.getInstance().getUserName();
			if(TextUtils.isEmpty(username)){

			}else{
				if(isConment){
					ToastUtils.showToast(NewsDetailActivity.this, "评论正在提交，请不要重复点击");
				}else{
					isConment=true;
					// Username and comment text are encoded because they are free text; content
					// and channel ids go in as they are.
					final String url=String.format(UrlUtils.BASE + "zhihuibaotou/login.do?method=comment&"
							+ "username=%s&comment=%s&linkid=%s&channelid=%s",
							encodeParam(username),encodeParam(content),news.getContentid(),news.getChannelid());
					Observable.just(url)
							.subscribeOn(Schedulers.io())
							.subscribe(new Action1<String>() {
								@Override
								public void call(String url) {
									final String content= FileUtils.readhttpFile(url);
									if(!TextUtils.isEmpty(content)){
										// an answer that is no JSON object, or has no message, is a failure
										int message=JSONObject.isValidObject(content)?JSONObject.parseObject(content).getIntValue("message"):0;
										if(200==message){
											ToastUtils.showToast(NewsDetailActivity.this, "评论成功");
                                            // Reloads the list so the new comment shows. The input
                                            // is cleared through runOnUiThread because this
                                            // callback runs on an io thread.
                                            initComment();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mEt_write.setText("");
												}
											});
										}else{
											ToastUtils.showToast(NewsDetailActivity.this, "评论失败");
										}
									}else{
										ToastUtils.showToast(NewsDetailActivity.this, "评论失败，请检查网络连接");
									}
									// Reset on every outcome, success, server failure or empty
									// response, so the next click is accepted.
									isConment=false;
								}
							});

				}
			}
		}
	}
	/*
	 * 	收藏
	 * */
	public void save(View v){
		if(isSave){
			ToastUtils.showToast(NewsDetailActivity.this, "不要重复收藏哟");
		}else{
			BaseApplication.getApplication();
			String username= BaseApplication.getUserName();
			if(TextUtils.isEmpty(username)){

			}else{
				// localLink is itself a URL, so it is encoded to keep its own ? and & from
				// splitting this query.
				String url=String.format(UrlUtils.BASE + "zhihuibaotou/login.do?method=collect&username="
						+ "%s&linkid=%s&localLink=%s&channelid=%s",
						encodeParam(username),news.getContentid(),encodeParam(news.getLocalLink()),news.getChannelid());
				ToastUtils.showToast(NewsDetailActivity.this, "正在收藏");
				Observable.just(url)
						.subscribeOn(Schedulers.io())
						.subscribe(new Action1<String>() {
							@Override
							public void call(String url) {
								final String content=FileUtils.readhttpFile(url);
								if(TextUtils.isEmpty(content)){
									ToastUtils.showToast(NewsDetailActivity.this, getResources().getString(R.string.internet_error));
								}
								try{
									// 200 marks the article saved and 500 shows failure; other
									// codes do nothing. A missing message field makes the Integer
									// unboxing throw, and that error, like a parse error, is only
									// printed.
									int message= JSON.parseObject(content).getInteger("message");
									if(message==200){
										isSave=true;
										ToastUtils.showToast(NewsDetailActivity.this, "收藏成功");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												iv_save.setBackgroundResource(R.drawable.shoucang);
											}
										});
									}else if(message==500){
										ToastUtils.showToast(NewsDetailActivity.this, "收藏失败");
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});

			}
		}
	}
	/*
	 * 	分享
	 * */
	public void share(View v){
		// Sharing needs a logged-in user and a loaded article.
		String username= BaseApplication.getUserName();
		if(!TextUtils.isEmpty(username) && news!=null){
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
    		// Date.getYear counts years since 1900, so a value of 124 with user "alice" gives the
    		// suffix "?tjm=ZHHC124alice" on both share URLs.
    		int year=new Date().getYear();
			oks.setTitle(news.getTitle());
			oks.setTitleUrl(news.getShareLink()+"?tjm=ZHHC"+year+username);
			oks.setText(news.getDesc());
			// Takes the first entry of the semicolon-separated picture list; an entry of 10
			// characters or fewer is treated as no picture and the default icon is shared instead.
			String picsrc=news.getPicsrc().split(";")[0];
			if(picsrc!=null && picsrc.length()>10){
				oks.setImageUrl(picsrc);
			}else{
				oks.setImageUrl(FileUtils.USERICON);
			}
			oks.setUrl(news.getShareLink()+"?tjm=ZHHC"+year+username);
			oks.setSite("智慧包头");
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {

				}
				@Override
				public void onComplete(Platform platform, int action,
									   HashMap<String, Object> hashMap) {
					//分享积分
					new HttpWorkTask()
							.addBodyParams("username",SPUtils.getSP().getString("username", "")).addBodyParams("type", "3")
							.sendPost(UrlUtils.SCORE, new RequestCallBack() {
								@Override
								public void onSuccess(ResponseInfo responseInfo) {
								}
								@Override
								public void onFailure(HttpException error, String msg) {
								}
							});
				}
				@Override
				public void onCancel(Platform platform, int action) {

				}
			});

			// 启动分享GUI
			oks.show(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the article was opened from a push and the app has not been initialised, closing it
		// starts WelcomActivity so the user enters the app normally.
		if(getIntent().getBooleanExtra("isPush", false)){
			if(!BaseApplication.isInit){
				Intent intent=new Intent(NewsDetailActivity.this,WelcomActivity.class);
				startActivity(intent);
			}
		}
	};
	Handler handler;
	/**
	 * Sends three requests for the opened article: reading points (type "0"), a read-count ping
	 * and a favourite-state check.
	 */
	private void other(){
		/**
		 * 积分
		 */
		new HttpWorkTask()
				.addBodyParams("username",SPUtils.getSP().getString("username", "")).addBodyParams("type", "0")
				.sendPost(UrlUtils.SCORE, new RequestCallBack() {
					@Override
					public void onSuccess(ResponseInfo responseInfo) {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

		/**
		 * 		点击数量
		 * */
		final String url=String.format(UrlUtils.READNEWS,news.getContentid());
		// observeOn moves the emitted URL onto an io thread, so the blocking request stays off the
		// main thread; its response is discarded.
		Observable.just(url)
				.observeOn(Schedulers.io())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String url) {
						FileUtils.readhttpFile(url);
					}
				}); //点击次数
		/*
		 * 	查看是否收藏
		 * */
		username=SPUtils.getUsername();
		if(!TextUtils.isEmpty(username)){
			new Thread(){
				public void run() {
					String url=String.format(UrlUtils.BASE + "zhihuibaotou/login.do?method=collectStateWithArticle"
							+ "&username=%s&linkid=%s",
							username,news.getContentid(),news.getChannelid());
					String content=FileUtils.readhttpFile(url);
					if(TextUtils.isEmpty(content)){
						ToastUtils.showToast(NewsDetailActivity.this, getResources().getString(R.string.internet_error));
					}else{
						// Only the exact body "true" counts as favourited; any other non-empty
						// body means not favourited.
						if("true".equals(content)){//已收藏
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}
				};
			}.start();
		}
	}
	
	/**
	 * Built in initView on the main thread, so these icon and flag updates run on the UI thread.
	 */
	private class InnerHandler  extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				iv_save.setBackgroundResource(R.drawable.shoucang);
				isSave=true;
				break;
			case 1:
				iv_save.setBackgroundResource(R.drawable.shoucang_no);
				isSave=false;
				break;
			}
		}
	}
	/**
	 * Fetches the comments on an io thread and parses the "k" array into Comment objects; any
	 * failure yields null. The first non-empty result creates the adapter and shows the banner and
	 * divider. Later results replace the adapter's list in place. A null or empty result leaves
	 * the screen as it was.
	 */
	public void initComment(){    //评论列表
		Observable.create(new Observable.OnSubscribe<List<Comment>>() {
			@Override
			public void call(Subscriber<? super List<Comment>> subscriber) {
				String url=String.format(UrlUtils.BASE + "zhihuibaotou/login.do?method=findCommentList"
						+ "&linkId=%s&channelid=%s",
						news.getContentid(),news.getChannelid());
				final String content=FileUtils.readhttpFile(url,false);
				List<Comment> list=null;
				try{
					list = JSONArray.parseArray(JSONObject.parseObject(content).getJSONArray("k").toString(),Comment.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				subscriber.onNext(list);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<Comment>>() {
					@Override
					public void call(List<Comment> list) {
						if(list==null||list.size()==0){
						}else{  //评论列表
							if(adapter==null){
								adapter=new CommentAdapter(NewsDetailActivity.this, list);
								mListView.setAdapter(adapter);

								tv_comment_banner.setVisibility(View.VISIBLE);
								line_banner.setVisibility(View.VISIBLE);
							}else{
								List<Comment> mList=adapter.getList();
								mList.clear();
								mList.addAll(list);
								adapter.notifyDataSetChanged();
							}
							if(!isCommentInit){
								mScrollView.scrollTo(0, 0);
								isCommentInit=true;
							}
						}
					}
				});

	}
	@Override
	public void onClickAd() {

	}
	@Override
	public void onDisplayAd() {

	}
	@Override
	public void onClosedAd() {
		// On cancel setClosed(false) keeps the banner, and on confirm setClosed(true) closes it.
		// Touching outside cannot dismiss the dialog, so one of the two buttons must be chosen.
		new AlertDialog.Builder(this)
				.setTitle("确定要关闭广告？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adStream.setClosed(false);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adStream.setClosed(true);
					}
				})
				.show()
				.setCanceledOnTouchOutside(false);
	}
}
