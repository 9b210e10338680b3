/*
 * Shows a list of housework services loaded from the network and opens a detail page for the
 * tapped item. initData downloads UrlUtils.HOURSE_WORK into a cache file on a worker thread and
 * reads it back. It parses the "contentList" array into list and signals InnerHandler, which binds
 * the adapter on the main thread.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.HouseWorkAdapter;
import com.bradetro.zunyi.bean.HouseWork;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import java.io.File;
import java.util.List;

public class HouseWorkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private HouseWorkAdapter adapter;
    ListView mListView;

    Handler handler;
    List<HouseWork> list;
    String path;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_house_work);
        TextView tv_title_top= (TextView) findViewById(R.id.tv_title_top);
        tv_title_top.setText("家政服务");
        mListView= (ListView) findViewById(R.id.listview);
        // Created on the main thread in initView, so handleMessage runs there; it must exist
        // before initData's thread sends its message.
        handler=new InnerHandler();
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // Fixed cache file under FileUtils.CACHEPATH, written and then read back by the worker
        // thread.
        path= FileUtils.CACHEPATH+File.separator+"家政";
        new Thread(){
            @Override
            public void run() {
                FileUtils.saveFile(UrlUtils.HOURSE_WORK,path);
                String result=FileUtils.readFile(path);
                // An empty read means nothing usable arrived, and list is left untouched.
                if (TextUtils.isEmpty(result)){
                    ToastUtils.showToast(HouseWorkActivity.this,getString(R.string.internet_error));
                }else {
                    try {
                        JSONObject jsonObject=JSON.parseObject(result);
                        JSONArray array=jsonObject.getJSONArray("contentList");
                        list=JSON.parseArray(array.toString(),HouseWork.class);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        // A malformed body or a missing "contentList" ends here, so no message is
                        // sent and the list stays empty.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 also closes this screen; HouseYuYueActivity sets 1 after a successful
        // booking.
        if (resultCode==1){
            finish();
        }
    }

    private class InnerHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // The message code is ignored, and a null or empty list leaves the screen unchanged.
            if (list!=null&&list.size()>0){
                if (adapter==null){
                    adapter=new HouseWorkAdapter(HouseWorkActivity.this,list);
                    mListView.setAdapter(adapter);
                }else {
                    adapter.notify();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped HouseWork goes to EmptyActivity both whole, under "housework", and as its
        // local link for the web page.
        HouseWork houseWork= (HouseWork) parent.getAdapter().getItem(position);
        startActivity(new Intent(this,EmptyActivity.class)
                .putExtra("type","web")
                .putExtra("title","清洗保洁")
                .putExtra("url",houseWork.getLocalLink())
                .putExtra("housework",houseWork)
                .putExtra("bottom","housework"));
    }
}
