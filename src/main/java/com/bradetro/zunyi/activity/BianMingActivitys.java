/*
 * Shows the convenience-services home screen: a grid of service entries and a rotating banner of
 * news items, both fetched from the server on two background threads. initView inflates the layout
 * and, when the network is up, starts both threads and sets the grid click listener; otherwise it
 * shows the retry button. The threads post results to the main-thread handler: message 0 carries
 * the grid list, message 1 the banner list, and message 2 hides the scroll view and shows the
 * retry button. A grid tap opens BianMinActivity with the matching entry's channels and name, and
 * a banner tap opens BianMinPosterActivity with that news item.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.BianMinMyAdapter;
import com.bradetro.zunyi.bean.BianMinInfo;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.bean.ChannelInfo;
import com.bradetro.zunyi.utils.HttpTool_BianMin;
import com.bradetro.zunyi.utils.JsonTool_BianMin;
import com.bradetro.zunyi.utils.NetworkUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.bradetro.zunyi.view.BianMinView;

import java.util.ArrayList;
import java.util.List;

public class BianMingActivitys extends BaseActivity implements View.OnClickListener {

    TextView textView;
    private Button button;
    GridView gridView;
    /**
     * Filled by handler message 0, then read by initDatas and by the grid click listener.
     */
    List<BianMinInfo> infos_list;
    ScrollView scrollView;
    ViewPager viewPager;
    List<View> viewList;
    LinearLayout dots;
    View view;

    RelativeLayout layout;


    @Override
    protected void initView() {
        setContentView(R.layout.activitys_bian_ming);
        gridView = (GridView) findViewById(R.id.bianmin_gv);
        scrollView = (ScrollView) findViewById(R.id.bianmin_scrollview);
        layout= (RelativeLayout) findViewById(R.id.bianmin_rl);
        button = (Button) findViewById(R.id.btn_warn);
        button.setOnClickListener(this);
        TextView tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        tv_title_top.setText("智慧包头");
        if (NetworkUtils.isConnectivity(this)) {
            startMyThread();
            setListenerForView();
        } else {
            // With no connection neither data thread starts, and message 2 puts up the retry
            // button instead.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Created when the activity is instantiated on the main thread, so the data threads can hand
     * results here and views are updated on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                infos_list = (List<BianMinInfo>) msg.obj;
                // 设置数据
                initDatas();
            } else if (msg.what == 1) {
                final ArrayList<BianMinNews>newsList = (ArrayList<BianMinNews>) msg.obj;
                setDataForViewPager(newsList);
            } else if (msg.what == 2) {
                button.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                button.setText("网络异常，点击重试");
            }
        }
    };

    private void setDataForViewPager(final ArrayList<BianMinNews> newsList) {

        BianMinView bianMinView = new BianMinView(BianMingActivitys.this) {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(BianMingActivitys.this, BianMinPosterActivity.class);
                intent.putExtra("newsList", newsList.get(position));
                startActivity(intent);
            }
        };
        // The banner is the full window width and one third of its height, so a 1080 by 1920
        // window gives 1080 by 640.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(BaseApplication.windowWidth, BaseApplication.windowHeight / 3);
        bianMinView.setLayoutParams(params);
        bianMinView.setBianMinNewsList(newsList);
        bianMinView.start(5000L, 5000L);
        layout.addView(bianMinView);

    }


    private void initDatas() {
        BianMinMyAdapter adapter = new BianMinMyAdapter(infos_list, this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Retry restarts both threads and shows the scroll view again. initDatas binds
            // whatever infos_list holds at this moment, and the fresh list arrives later through
            // message 0, which binds the grid again.
            case R.id.btn_warn:
                startMyThread();
                initDatas();
                setListenerForView();
                button.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setListenerForView() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the tapped entry's app id and scans infos_list for the first entry with
                // that id, whose channel list and item name go to BianMinActivity; if ids repeat,
                // the first match wins. An empty app id only shows a data-error toast.
                BianMinInfo info = (BianMinInfo) parent.getAdapter().getItem(position);
                String appId = info.getAppid();
                if (!TextUtils.isEmpty(appId)) {
                    for (int i = 0; i < infos_list.size(); i++) {
                        if (appId.equals(infos_list.get(i).getAppid())) {
                            //channellist 放到一个集合
                            ArrayList<ChannelInfo> channelList = infos_list.get(i).getChannelList();
                            String itemname = infos_list.get(i).getItemname();
                            Intent intent = new Intent(BianMingActivitys.this, BianMinActivity.class);
                            intent.putExtra("channelList", channelList);
                            intent.putExtra("itemname",itemname);
                            startActivity(intent);
                            break;
                        }
                    }
                } else {
                    Toast.makeText(BianMingActivitys.this, "数据异常,请稍候再试", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * The two threads run independently, so the grid and banner results may arrive in either
     * order.
     */
    private void startMyThread() {
        new GetGridViewDataThread().start();
        new GetViewPagerDataThread().start();
    }

    class GetViewPagerDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            String dataStr = HttpTool_BianMin.getStr(UrlUtils.BIANMINLUNBO);
            Log.i("fyy", dataStr);
            ArrayList<BianMinNews> newsList = JsonTool_BianMin.getStr(dataStr);
            Log.i("fyy", newsList.size() + "----123");
            // An empty banner list posts nothing, so no banner is added; unlike the grid thread,
            // this does not bring up the retry button.
            if (newsList == null || newsList.size() == 0) {
                return;
            }
            handler.obtainMessage(1, newsList).sendToTarget();

        }
    }

    class GetGridViewDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            String dataStr = HttpTool_BianMin.getStr(UrlUtils.BIANMIN);
            List<BianMinInfo> infos = JsonTool_BianMin.getJSON(dataStr);

            // A null or empty grid list posts message 2, which replaces the content with the retry
            // button.
            if (infos != null && infos.size() != 0) {
                handler.obtainMessage(0, infos).sendToTarget();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }
}
