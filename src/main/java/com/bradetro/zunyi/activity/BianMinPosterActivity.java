/*
 * Shows one convenience-service poster item, passed in as the "newsList" extra, in a WebView, and
 * lets the user share it, add it to or remove it from favourites, and see its click count.
 * initData drives startup: it reads the item, sends a read-record request and a favourite-status
 * check, starts GetCountThread for the click count, then configures the WebView and loads the
 * item's local link. Background work reports back through InnerHandler, which updates the
 * favourite label and isSave for messages 0 and 1, and the count label for message 2. save sends
 * either the remove or the add request, depending on isSave. Links tapped inside the page open
 * WebActivity, or a dial prompt for tel: links.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobads.AppActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.WelcomActivity;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.bean.BianMinPosterCount;
import com.bradetro.zunyi.manager.SystemBarTintManager;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpTool_BianMin;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.JsonTool_BianMin;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BianMinPosterActivity extends AppActivity implements PlatformActionListener {

    ImageView back;
    ImageView share;
    TextView shoucang;
    TextView count;
    WebView webView;
    BianMinNews news;
    ProgressDialog mDialog;
    /**
     * Favourite state as last reported by the server. save reads it to choose between the remove
     * and add requests, and it is written both by InnerHandler and by the save callbacks on a
     * background thread.
     */
    boolean isSave;
    /**
     * -1 means no colour was chosen; onCreate then replaces it with the theme colour resource
     * before tinting the status bar.
     */
    private int statusBarColor = -1;
    String clickCountPath = "rizhao/login.do?method=recordClickInfo&linkid=";
    String channelIdParam = "&channelid=";
    String username;
    /**
     * Built while the activity is instantiated on the main thread, so its messages are handled
     * there and may update views.
     */
    InnerHandler handler = new InnerHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bianmin_poster);
        // The share SDK is initialised here, before showShare can ever run.
        ShareSDK.initSDK(this);
        if (statusBarColor == -1) statusBarColor = R.color.themecolor;
        // On API 19 and later the status bar is made translucent, and a tint drawn beneath it
        // shows statusBarColor.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);

            mTintManager.setTintResource(statusBarColor);
        }
        initView();
        initData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.bianmin_poster_back);
        share = (ImageView) findViewById(R.id.bianmin_poster_share);
        shoucang = (TextView) findViewById(R.id.bianmin_poster_shoucang);
        count = (TextView) findViewById(R.id.bianmin_poster_count);
        webView = (WebView) findViewById(R.id.bianmin_poster_webview);
    }

    /**
     * One click handler serves both the back and the share icons, told apart by view id; any other
     * view does nothing.
     */
    public void toBack(View view) {
        if (view.getId() == R.id.bianmin_poster_back) {
            finish();
        } else if (view.getId() == R.id.bianmin_poster_share) {

            showShare();
        }
    }

    /**
     * Starts the page load and shows a cancelable progress dialog, kept in mDialog so the
     * WebViewClient callbacks can dismiss it. If webView was not found, neither the load nor the
     * dialog happens.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
            mDialog = ProgressDialog.show(this, null, "加载中，请稍后..");
            mDialog.setCancelable(true);
        }
    }


    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(news.getTitle());
        oks.setTitleUrl(news.getShareLink());
        oks.setText(news.getDesc());
        // Only the first entry of the semicolon-separated picture list is used, so "a.jpg;b.jpg"
        // gives "a.jpg". A value of ten characters or fewer, such as the "" that an empty field
        // yields, counts as no picture, and the bundled launcher icon asset is shared instead.
        String picsrc = news.getPicsrc().split(";")[0];
        if (picsrc != null && picsrc.length() > 10) {
            oks.setImageUrl(picsrc);
        } else {
            oks.setImageUrl("file:///android_asset/ic_launcher.png");
        }
        oks.setUrl(news.getShareLink());
        oks.setSite("掌上日照");
        // When a share completes, the server is asked to award the stored user a score with type
        // "3". Its reply, failures, share errors and cancels are all ignored.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                new HttpWorkTask().addBodyParams("username", SPUtils.getSP().getString("username", "")).addBodyParams("type", "3").sendPost(UrlUtils.SCORE, new RequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen was opened from a push and BaseApplication.isInit is still false,
        // closing it starts WelcomActivity.
        if (getIntent().getBooleanExtra("isPush", false) && !BaseApplication.isInit) {
            Intent intent = new Intent(this, WelcomActivity.class);
            startActivity(intent);
        }
    }

    /**
     * data is the whole tel: URI; substring(4) strips "tel:" so that only the number is shown,
     * e.g. "tel:12345" shows "12345". The dial intent gets the original URI, and ACTION_DIAL only
     * opens the dialer, so the user still places the call.
     */
    private void call(final String data) {
        try {
            final String phone = data.substring(4);
            new AlertDialog.Builder(this).setTitle("是否拨号").setMessage(phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(data));
                    startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        Log.e("T", "other");
        // news must be set first, because other, GetCountThread and loadUrl all read it.
        news = (BianMinNews) getIntent().getExtras().get("newsList");
        other();
        new GetCountThread().start();
        Log.e("T", "GetCountThread");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The client is attached after the load has started. Its callbacks arrive later on the
        // main thread, by which time loadUrl has already assigned mDialog.
        loadUrl(news.getLocalLink());
        Log.e("T", "loadUrl");
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    mDialog.dismiss();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mDialog.dismiss();
                    ToastUtils.showToast(BianMinPosterActivity.this, "加载错误");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("T", "shouldOverrideUrlLoading1");
                    if (url.startsWith("tel:")) {
                        call(url);
                        Log.e("T", "call");
                    } else {
                        startActivity(new Intent(BianMinPosterActivity.this, WebActivity.class).putExtra("url", url).putExtra("title", news.getTitle()));
                        Log.e("T", "shouldOverrideUrlLoading2");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * If isSave is true, sends the remove request; otherwise sends the add request, but only when
     * a user name is stored. Each request runs on an io scheduler thread and reads the integer
     * "message" field of the JSON reply: 200 flips isSave and the label, 500 shows a failure
     * toast, and other codes change nothing.
     */
    public void save(View view) {
        BaseApplication.getApplication();
        username = BaseApplication.getUserName(this);
        if (isSave) {
            // The user name, content id and channel id fill the placeholders of UrlUtils.DELSAVE
            // in that order.
            final String url = String.format(UrlUtils.DELSAVE, username, news.getContentid(), news.getChannelid());
            ToastUtils.showToast(this, "正在取消");
            Observable.just(url).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String url) {
                    String content = FileUtils.readhttpFile(url);
                    // An empty reply shows the network-error toast, but parsing still runs; any
                    // exception from it is caught below and only printed.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(BianMinPosterActivity.this, getResources().getString(R.string.internet_error));
                    }
                    try {
                        JSONObject json = JSON.parseObject(content);
                        int code = json.getInteger("message");
                        if (code == 200) {
                            isSave = false;
                            ToastUtils.showToast(BianMinPosterActivity.this, "取消成功");
                            // isSave is set on this background thread, while the label change goes
                            // through runOnUiThread, because views may only be touched on the main
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shoucang.setText("收藏");
                                }
                            });
                        } else if (code == 500) {
                            ToastUtils.showToast(BianMinPosterActivity.this, "取消失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(username)) {
                // Unlike the remove request, the add request also passes the local link, between
                // the content id and the channel id.
                final String url = String.format(UrlUtils.SAVE, username, news.getContentid(), news.getLocalLink(), news.getChannelid());
                ToastUtils.showToast(this, "正在收藏");
                Observable.just(url).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        String content = FileUtils.readhttpFile(url);
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showToast(BianMinPosterActivity.this, getResources().getString(R.string.internet_error));
                        }
                        try {
                            JSONObject json = JSON.parseObject(content);
                            int code = json.getInteger("message");
                            if (code == 200) {
                                isSave = true;
                                ToastUtils.showToast(BianMinPosterActivity.this, "收藏成功");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shoucang.setText("已收藏");
                                    }
                                });
                            } else if (code == 500) {
                                ToastUtils.showToast(BianMinPosterActivity.this, "收藏失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the read-record request for this content id and ignores its reply. If a user name is
     * stored, it then checks on a new thread whether the item is already a favourite. A reply of
     * exactly "true" posts message 0, any other non-empty reply posts 1, and an empty reply only
     * shows the network-error toast and leaves the label as it is.
     */
    private void other() {
        String readUrl = String.format(UrlUtils.READNEWS, news.getContentid());
        Observable.just(readUrl).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                FileUtils.readhttpFile(url);
            }
        });

        username = SPUtils.getUsername();
        if (!TextUtils.isEmpty(username)) {
            new Thread() {
                @Override
                public void run() {
                    final String isSaveUrl = String.format(UrlUtils.ISSAVE, username, news.getContentid());
                    String content = FileUtils.readhttpFile(isSaveUrl);
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(BianMinPosterActivity.this, getResources().getString(R.string.internet_error));
                    } else if ("true".equals(content)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * These listener methods do nothing; showShare registers its own anonymous callback instead of
     * this activity.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    shoucang.setText("已收藏");
                    isSave = true;
                    break;
                case 1:
                    shoucang.setText("收藏");
                    isSave = false;
                    break;
                case 2:
                    // A result of "true" puts the click count into the count label; any other
                    // result shows an unstable-network toast.
                    BianMinPosterCount counts =(BianMinPosterCount)msg.obj;
                    //更新点击数量
                    if("true".equals(counts.getResult())) {
                        count.setText(counts.getClickcount());
                    }
                    else
                    {
                        Toast.makeText(BianMinPosterActivity.this,"网络不稳定，请检查网络！",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the click count on its own thread and passes the parsed BianMinPosterCount to
     * InnerHandler as message 2, so the count label is set on the main thread.
     */
    class GetCountThread extends Thread{
        @Override
        public void run() {
            super.run();


            Log.i("fuyy", "url" + UrlUtils.BASE + clickCountPath + news.getContentid() + channelIdParam + news.getChannelid());

            // The URL is BASE plus clickCountPath, the content id, channelIdParam and the channel
            // id, so content id 12 and channel id 3 end in "linkid=12&channelid=3".
            String dataStr = HttpTool_BianMin.getStr(UrlUtils.BASE + clickCountPath + news.getContentid() + channelIdParam + news.getChannelid());
            Log.i("fuyy", "dataStr" + dataStr);
            BianMinPosterCount counts = JsonTool_BianMin.getCount(dataStr);
            handler.obtainMessage(2, counts).sendToTarget();

        }
    }

}
