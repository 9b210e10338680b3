/*
 * Shows the comments for one news item taken from the "news" intent extra, and lets the signed-in
 * user post a new one. initComment fetches the list on an IO thread with RxJava and parses it with
 * fastjson. It hands the result to the main thread, which either creates the CommentAdapter or
 * refills the list the adapter already holds. comment checks the text and the user name, uses the
 * isConment flag to block double submission, and sends the post request on an IO thread. On a 200
 * message it calls initComment again so the new comment shows up.
 */
package com.bradetro.zunyi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.CommentAdapter;
import com.bradetro.zunyi.bean.Comment;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:评论列表页面
 */
public class CommentListActivity extends BaseActivity {


    /**
     * Created on the first non-empty result and reused afterwards, so later refreshes change its
     * list in place instead of setting a new adapter.
     */
    CommentAdapter adapter;
    ListView mListView;
    /**
     * Read from the intent in initComment; comment() builds its request from this same object's
     * content and channel ids.
     */
    News news;
    String username;
    EditText et_write;
    TextView tv_desc;
    /**
     * Set before a post request starts and cleared when its callback finishes, so a second tap
     * while a request is pending only shows a toast.
     */
    boolean isConment = false;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_list_comment);
        mListView = (ListView) findViewById(R.id.listview);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        et_write = (EditText) findViewById(R.id.et_write);
        ((TextView)findViewById(R.id.tv_title_top)).setText("评论");
    }

    @Override
    public void initData() {
        initComment();
    }

    /**
     * Reloads the list; called from initData and again after each successful post.
     */
    public void initComment() {
        news = (News) getIntent().getSerializableExtra("news");
        if (news != null) {
            Observable.create(new Observable.OnSubscribe<List<Comment>>() {
                @Override
                public void call(Subscriber<? super List<Comment>> subscriber) {
                    // The GETCOMMENT format is filled with the content id first, then the channel
                    // id.
                    String url=String.format(UrlUtils.GETCOMMENT, news.getContentid(),news.getChannelid());
                    String content= FileUtils.readhttpFile(url);
                    List<Comment> list=null;
                    try {
                        // The body must be a JSON object whose "k" entry is an array of comments;
                        // a null or non-JSON body or a missing key throws, the exception is
                        // caught, and list stays null.
                        list= JSONArray.parseArray(JSONObject.parseObject(content).getJSONArray("k").toString(),Comment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Emits exactly one value, null on failure, and never calls onCompleted; the
                    // action below treats null the same as an empty list.
                    subscriber.onNext(list);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Comment>>() {
                        @Override
                        public void call(List<Comment> list) {
                            // A null or empty result only shows the tv_desc placeholder and leaves
                            // any rows already in the adapter untouched.
                            if(list!=null&&list.size()!=0){
                                tv_desc.setVisibility(View.GONE);
                                if (adapter == null) {
                                    adapter=new CommentAdapter(CommentListActivity.this,list);
                                    mListView.setAdapter(adapter);
                                } else {
                                    // Refills the adapter's own list, so the ListView keeps the
                                    // same adapter; for example, 3 old rows and 5 fetched ones end
                                    // up as just the 5 fetched rows.
                                    List<Comment> mList = adapter.getList();
                                    mList.clear();
                                    mList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                tv_desc.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        }
    }

    /**
     * 提交评论
     * @param view
     */
    public void comment(View view){
        // Surrounding whitespace is trimmed first, so input made only of spaces counts as empty.
        String comment=et_write.getText().toString().trim();
        if(TextUtils.isEmpty(comment)){
            ToastUtils.showToast(this,"请填写评论");
        }else{
            BaseApplication instance = BaseApplication.getInstance();
            username = instance.getUserName();
            // With no stored user name the method returns silently, without a toast and without
            // setting isConment.
            if(TextUtils.isEmpty(username))return;
            if(isConment){
                ToastUtils.showToast(this,"评论正在提交，请不要重复点击");
            }else{
                isConment=true;
                // The user name and comment text go through NewsDetailActivity.encodeParam before
                // being placed in the COMMENT URL, followed by the content and channel ids.
                String url=String.format(UrlUtils.COMMENT,NewsDetailActivity.encodeParam(username),NewsDetailActivity.encodeParam(comment),news.getContentid(),news.getChannelid());
                // Only subscribeOn is set, so this action runs on an IO scheduler thread.
                Observable.just(url).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        String content= FileUtils.readhttpFile(s);
                        // An empty response is reported as a network failure.
                        if(TextUtils.isEmpty(content)){
                            ToastUtils.showToast(CommentListActivity.this,"评论失败，请检查网络连接");
                        }else{
                            // an answer that is no JSON object, or has no message, is a failure
                            int message = JSONObject.isValidObject(content) ? JSONObject.parseObject(content).getIntValue("message") : 0;
                            // 200 in the "message" field is the only value treated as success.
                            if(200==message){
                                ToastUtils.showToast(CommentListActivity.this,"评论成功");
                                // Starts a fresh background fetch so the new comment appears in
                                // the list.
                                initComment();
                                // The EditText is cleared on the UI thread because this callback
                                // runs on the IO thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        et_write.setText("");
                                    }
                                });
                            }else{
                                ToastUtils.showToast(CommentListActivity.this,"评论失败");


                            }

                        }
                        // Reached after both the success and the failure branches, which allows
                        // the next post.
                        isConment=false;
                    }
                });
            }
        }

    }
}
