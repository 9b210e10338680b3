/*
 * Shows one video item passed in through the launching intent: a cover image that opens a player,
 * a comment list, a comment box, favourite and share actions, and an ad strip. initData reads the
 * intent's News into news, and every later request builds its URL from that object's content and
 * channel ids. Network work runs off the main thread through RxJava schedulers or a plain Thread.
 * Results reach views through runOnUiThread, AndroidSchedulers.mainThread or InnerHandler. The
 * isConment and isSave flags are shared between click handlers and background callbacks to stop
 * repeated submissions.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoDetailActivity extends BaseActivity implements AdViewInterface {
    /**
     * Stays null until initData reads the intent, so the cover click checks it before using it.
     */
    News news = null;
    EditText mEt_write;
    ScrollView mScrollView;
    TextView tv_comment_banner;
    View line_banner;
    ListViewForScrollView mListView;
    ImageView iv_save;
    CommentAdapter adapter;
    /**
     * Becomes true after the first non-empty comment load, so the scroll back to the top happens
     * only once.
     */
    boolean isCommentInit = false;
    AdViewStream adStream;
    LinearLayout ll_ad;
    ImageView iv_vedio;
    BitmapUtils utils;

    /**
     * True while a comment request is in flight; the background callback clears it on every branch
     * that returns normally.
     */
    boolean isConment = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_detail_vedio);
        mEt_write = (EditText) findViewById(R.id.et_write);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("详情");
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        tv_comment_banner = (TextView) findViewById(R.id.tv_comment_banner);
        line_banner = findViewById(R.id.line_banner);
        mListView = (ListViewForScrollView) findViewById(R.id.listview);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
        iv_vedio = (ImageView) findViewById(R.id.iv_vedio);
        // A tap does nothing before news is loaded; an empty resourcesrc shows a toast instead of
        // opening the player.
        iv_vedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    String videoUrl = news.getResourcesrc();
                    if (TextUtils.isEmpty(videoUrl)) {
                        ToastUtils.showToast(VideoDetailActivity.this, "视频地址未找到");
                    } else {
                        startActivity(new Intent(VideoDetailActivity.this, VideoPlayActivity.class).putExtra("videoUrl", videoUrl));
                    }
                }
            }
        });
        // other() posts the favourite state from a background thread to this handler, so it has to
        // exist before initData runs other().
        handler = new InnerHandler();
    }

    @Override
    public void initData() {
        if (utils == null)
            utils = new BitmapUtils(VideoDetailActivity.this);
        // The launching intent must carry a News under "content"; without it the next line throws.
        news = (News) getIntent().getSerializableExtra("content");
        utils.display(iv_vedio, news.getPicsrc());
        // Loads the comments, then sends the score, read and favourite-state requests, then
        // attaches the ad.
        initComment();
        other();
        initAd();
    }

    private void initAd() {
        // The null check keeps a repeated initData from adding a second ad view to ll_ad.
        if (adStream == null) {
            adStream = new AdViewStream(this, DataUtils
                    .getAdViewKey(this));
            adStream.setAdViewInterface(this);// 关闭、展示广告状态回调
            ll_ad.addView(adStream);
            ll_ad.invalidate();
        }
    }

    /**
     * Needs non-blank text and a logged-in user name; with no user name the tap does nothing and
     * shows no message. The user name and text go through NewsDetailActivity.encodeParam before
     * they are put into the URL.
     */
    public void conment(View v) {//评论功能
        String content = mEt_write.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(VideoDetailActivity.this, "请填写评论");
        } else {
            BaseApplication.getInstance();
            username = BaseApplication.getUserName();
            if (!TextUtils.isEmpty(username)) {
                if (isConment) {
                    ToastUtils.showToast(VideoDetailActivity.this, "评论正在提交，请不要重复点击");
                } else {
                    // Set before subscribing, so a second tap while the request is pending only
                    // shows the warning toast.
                    isConment = true;
                    String url = String.format(
                            UrlUtils.COMMENT,
                            NewsDetailActivity.encodeParam(username), NewsDetailActivity.encodeParam(content), news.getContentid(), news.getChannelid());
                    Observable
                            .just(url)
                            .subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                        @Override
                        public void call(String url) {
                            String content = FileUtils
                                    .readhttpFile(url);
                            if (TextUtils.isEmpty(content)) {
                                ToastUtils.showToast(VideoDetailActivity.this, "评论失败，请检查网络连接");
                            } else {
                                // an answer that is no JSON object, or has no message, is a failure
                                int message = JSONObject.isValidObject(content) ? JSONObject
                                        .parseObject(content)
                                        .getIntValue("message") : 0;
                                if (200 == message) {
                                    ToastUtils.showToast(VideoDetailActivity.this, "评论成功");
                                    // initComment may be called from the io thread because it
                                    // schedules its own work and delivers its result on the main
                                    // thread.
                                    initComment();
                                    // The input box can only be cleared on the UI thread, so this
                                    // posts to it.
                                    VideoDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mEt_write.setText("");

                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(VideoDetailActivity.this,
                                            "评论失败");
                                }
                            }
                            // Reset after either outcome so the user can comment again.
                            isConment = false;
                        }
                    });
                }
            }

        }
    }

    /**
     * isSave comes from a success here or from InnerHandler after the server's favourite check;
     * once it is true, taps only toast. Without a user name nothing is sent. The URL carries the
     * user name, content id, local link and channel id.
     */
    public void save(View v) {
        if (isSave) {
            ToastUtils.showToast(VideoDetailActivity.this, "不要重复收藏哟");
        } else {
            BaseApplication.getApplication();
            String username = BaseApplication.getUserName();
            if (!TextUtils.isEmpty(username)) {
                String url = String
                        .format(UrlUtils.SAVE,
                                username, news.getContentid(),
                                news.getLocalLink(), news.getChannelid());
                ToastUtils.showToast(VideoDetailActivity.this, "正在收藏");
                Observable.just(url).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        String content = FileUtils.readhttpFile(url, false);
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showToast(VideoDetailActivity.this, getResources().getString(R.string.internet_error));
                        }
                        try {
                            // A body without "message", or one that is not JSON, throws during
                            // unboxing or parsing; the catch leaves isSave unchanged. Only 200 and
                            // 500 give feedback, and any other code is silent.
                            int message = JSON.parseObject(content).getInteger("message");
                            if (message == 200) {
                                isSave = true;
                                ToastUtils.showToast(VideoDetailActivity.this, "收藏成功");
                                VideoDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_save.setBackgroundResource(R.drawable.shoucang);
                                    }
                                });
                            } else if (message == 500) {
                                ToastUtils.showToast(VideoDetailActivity.this, "收藏失败");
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
     * Runs only with a logged-in user and a loaded news item.
     */
    public void share(View v) {
        String username = BaseApplication.getUserName();
        if (!TextUtils.isEmpty(username) && news != null) {
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            // Date.getYear returns years since 1900, not the calendar year. The links below append
            // the fixed tjm prefix, this number and the user name to the share link.
            int year = (new java.util.Date()).getYear();
            oks.setTitle(news.getTitle());
            oks.setTitleUrl(news.getShareLink() + "?tjm=ZHHC" + year + username);
            oks.setText(news.getDesc());
            // Only the first entry of the semicolon-separated picsrc is used. A value of 10
            // characters or fewer falls back to the bundled launcher icon asset.
            String picsrc = news.getPicsrc().split(";")[0];
            if (picsrc != null && picsrc.length() > 10)
                oks.setImageUrl(picsrc);
            else
                oks.setImageUrl("file:///android_asset/ic_launcher.png");
            oks.setUrl(news.getShareLink() + "?tjm=ZHHC" + year + username);
            oks.setSite("智慧包头");
            oks.setCallback(new PlatformActionListener() {
                // A completed share posts a type "3" score request with the user name from
                // SPUtils, and the response is ignored.
                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> res) {
                    // 添加积分
                    new HttpWorkTask()
                            .addBodyParams("username", SPUtils.getSP().getString("username", ""))
                            .addBodyParams("type", "3")
                            .sendPost(UrlUtils.SCORE, new RequestCallBack() {
                                @Override
                                public void onSuccess(ResponseInfo responseInfo) {
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                }

                @Override
                public void onError(Platform platform, int action, Throwable t) {

                }

                @Override
                public void onCancel(Platform platform, int action) {
                }
            });
            oks.show(this);
        }
    }

    /**
     * Set by conment and by other(); the two read the user name from different sources.
     */
    String username;
    boolean isSave;
    /**
     * Created in initView, on the thread that builds the activity.
     */
    Handler handler;

    /**
     * Message 0 shows the favourited icon and sets isSave; message 1 shows the unfavourited icon
     * and clears it. Both come from the favourite check in other().
     */
    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    iv_save
                            .setBackgroundResource(R.drawable.shoucang);
                    isSave = true;
                    break;
                case 1:
                    iv_save
                            .setBackgroundResource(R.drawable.shoucang_no);
                    isSave = false;
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only screens opened from a push carry isPush. If the application was never initialised,
        // closing this screen starts WelcomActivity.
        if (getIntent().getBooleanExtra("isPush", false)) {
            if (!BaseApplication.isInit) {// 程序没有被初始化
                Intent intent = new Intent(this, WelcomActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends three independent requests: a type "0" score post, a read-count hit for this content
     * id, and, for a logged-in user, the favourite-state check.
     */
    private void other() {
        // 增加积分
        new HttpWorkTask()
                .addBodyParams("username", SPUtils.getSP().getString("username", "")).addBodyParams("type", "0")
                .sendPost(UrlUtils.SCORE, new RequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
        //记录文章点击
        String readUrl = String
                .format(UrlUtils.READNEWS,
                        news.getContentid());
        // Only the request matters here; the response body is discarded.
        Observable.just(readUrl).observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        FileUtils.readhttpFile(url);
                    }
                });
        // Reads the user name from SPUtils, whereas conment and save use
        // BaseApplication.getUserName.
        username = SPUtils.getUsername();
        if (!TextUtils.isEmpty(username)) {
            new Thread() {
                @Override
                public void run() {
                    String url = String
                            .format(UrlUtils.ISSAVE,
                                    username, news.getContentid(), news.getChannelid());
                    String content = FileUtils.readhttpFile(url);
                    // An empty body shows the network error toast and leaves the icon unchanged. A
                    // body of exactly "true" marks the item favourited, and any other text marks
                    // it not favourited.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(VideoDetailActivity.this, getResources().getString(R.string.internet_error));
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
     * Fetches this item's comments on the io thread and parses the array under "k" into Comment
     * objects. Any read or parse failure is caught, so null is delivered to the main-thread
     * subscriber.
     */
    public void initComment() {
        Observable.create(new Observable.OnSubscribe<List<Comment>>() {
            @Override
            public void call(Subscriber<? super List<Comment>> subscriber) {
                String url = String
                        .format(UrlUtils.GETCOMMENT,
                                news.getContentid(), news.getChannelid());
                String content = FileUtils.readhttpFile(url);
                List<Comment> list = null;
                try {
                    list = JSONArray.parseArray(JSONObject
                            .parseObject(content).getJSONArray("k")
                            .toString(), Comment.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Comment>>() {
                    @Override
                    public void call(List<Comment> list) {
                        // A null or empty result leaves the current display untouched, so the
                        // banner and divider stay hidden until the first non-empty load.
                        if (list != null && list.size() != 0) {
                            // The first result creates the adapter and shows the banner. Later
                            // results replace the adapter's own list in place, so the ListView
                            // keeps the same adapter.
                            if (adapter == null) {
                                adapter = new CommentAdapter(
                                        VideoDetailActivity.this, list);
                                mListView.setAdapter(adapter);
                                tv_comment_banner
                                        .setVisibility(View.VISIBLE);
                                line_banner.setVisibility(View.VISIBLE);
                            } else {
                                List<Comment> mList = adapter
                                        .getList();
                                mList.clear();
                                mList.addAll(list);

                                adapter.notifyDataSetChanged();
                            }
                            if (!isCommentInit) {//第一次加载则将页面滚动归零
                                mScrollView.scrollTo(0, 0);
                                isCommentInit = true;
                            }
                        }
                    }
                });
    }

    /**
     * Required by AdViewInterface; ad clicks need no handling here.
     */
    @Override
    public void onClickAd() {

    }

    @Override
    public void onClosedAd() {
        // The ad view's closed state changes only when the user picks one of the two buttons.
        new AlertDialog.Builder(this).setTitle("确定要关闭广告？")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                adStream.setClosed(false);// 继续展示
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                adStream.setClosed(true);// 取消展示
                            }
                        }).show().setCanceledOnTouchOutside(false); // 点击窗口外部不关闭
    }

    /**
     * Required by AdViewInterface; nothing is done when the ad is shown.
     */
    @Override
    public void onDisplayAd() {

    }
}
