/*
 * Lists the communities passed in the "community" intent extra and lets the user pick one. Each
 * row is a plain TextView built in CommunityAdapter.getView. Tapping a row starts a background
 * thread that sends the user name and the chosen community to the COMMUNITY URL. When the server
 * answers with message 200, the choice is saved in shared preferences under "community" and passed
 * as a one-element tag list to PushManager.setTags. It is then returned to the caller with result
 * code 2, and the activity finishes.
 */
package com.bradetro.zunyi.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:选择社区
 */
public class CommunityActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in initView, so it stays null until then.
     */
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.tv_title_top)
    TextView tv_title_top;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_community);
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        tv_title_top.setText("选择社区");
        // A missing or empty list leaves the ListView without an adapter, so nothing is shown.
        List<Channel> channels= (List<Channel>) getIntent().getSerializableExtra("community");
        if(channels!=null&&channels.size()>0){
            mListView.setAdapter(new CommunityAdapter(this,channels));
        }
    }
    /**
     * Back closes the screen without calling setResult, so no community is handed back.
     */
    @Override
    public void toBack(View view) {
        finish();
    }
    /**
     * Serves the Channel list as rows, using each Channel's item name both as the label and as the
     * value sent to the server.
     */
    private class CommunityAdapter extends BaseAdapter{

        Context context;
        List<Channel> datas;


        public CommunityAdapter(Context context,List<Channel> datas) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is not reused, so each row
            // gets its own click listener bound to its position.
            TextView textView=new TextView(context);
            textView.setTextColor(getResources().getColor(R.color.textcolor));
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setPadding(20,20,20,20);
            textView.setText(datas.get(position).getItemname());
            textView.setTextSize(16);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network request runs on its own thread, and each tap starts a separate
                    // one.
                    new Thread(){
                        @Override
                        public void run() {
                            final String community=datas.get(position).getItemname();
                            // The COMMUNITY format is filled with the user name first, then the
                            // community name.
                            String url = String.format(UrlUtils.COMMUNITY, BaseApplication.getUserName(),community);
                            ToastUtils.showToast(CommunityActivity.this,"正在设置社区，请稍后");
                            String content= FileUtils.readhttpFile(url);
                            if(TextUtils.isEmpty(content)){
                                ToastUtils.showToast(CommunityActivity.this,"网络连接异常，请检查网络");
                            }else{
                                // Stays 0 when the body is not valid JSON, so a malformed answer
                                // counts as a failure.
                                int code = 0;
                                try {
                                    code = JSONObject.parseObject(content).getIntValue("message");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(code==200){
                                    // apply saves the name without blocking this thread.
                                    SPUtils.getSP().edit().putString("community",community).apply();
                                    //设置百度推送的communtiy
                                    List<String> tags=new ArrayList<String>();
                                    tags.add(community);
                                    PushManager.setTags(CommunityActivity.this,tags);
                                    ToastUtils.showToast(CommunityActivity.this,"设置社区完成，可以查看社区消息了");
                                    // Result code 2 with the name in the "community" extra is how
                                    // the calling activity learns the choice; finish follows so
                                    // the result is delivered.
                                    setResult(2,new Intent().putExtra("community",community));
                                    finish();
                                }else{
                                    ToastUtils.showToast(CommunityActivity.this,"设置社区失败");
                                }
                            }
                        }

                    }.start();
                }
            });
            return textView;
        }
    }

}
