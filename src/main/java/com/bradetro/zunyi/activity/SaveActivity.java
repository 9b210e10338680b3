/*
 * Shows the user's saved news items, opens a tapped item in a screen chosen by its type, and
 * deletes an entry on long press after the user confirms. initData loads the list on a worker
 * thread into mList and posts a status code to handler, which fills the ListView. A confirmed
 * delete runs on its own thread and posts message 3 so handler removes the row. mList and adapter
 * are shared by these threads and the handler, and case 3 relies on case 2 having built the
 * adapter.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SaveActivity extends BaseActivity {

    @ViewInject(R.id.tv_title_top)
    TextView tv_title_top;
    @ViewInject(R.id.mListView)
    ListView mListView;

    @ViewInject(R.id.progressbar)
    ProgressBar progressbar;

    @ViewInject(R.id.tv_message)
    TextView tv_message;
    NewsAdapter adapter;
    List<News> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_save);
        // xUtils fills the @ViewInject fields in this call, so they are null until it runs.
        ViewUtils.inject(this);
        tv_title_top.setText("我的收藏");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = (News) parent.getAdapter().getItem(position);
                Intent intent ;
                // Type 3 opens the gallery screen, 1 video, and 2 vote, which also passes the vote
                // URL; any other type opens the text detail. Every branch passes the News item
                // under "content".
                int type = news.getType();
                if(type ==3){//图库
                    intent = new Intent(SaveActivity.this, PictureActivity.class);
                }else if (type ==1){//视频
                    intent = new Intent(SaveActivity.this,VideoDetailActivity.class);
                }else if (type ==2){//投票
                    intent = new Intent(SaveActivity.this, VoteActivity.class);
                    intent.putExtra("url",news.getVote());
                }else {//文字
                    intent = new Intent(SaveActivity.this,NewsDetailActivity.class);
                }
                intent.putExtra("content",news);
                startActivity(intent);
            }
        });

        /**
         * 长按删除收藏
         */
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The long press acts only when a user name is stored, but it always returns true,
                // which consumes the event so no click follows it.
                final String username = BaseApplication.getUserName();
                if (!TextUtils.isEmpty(username)){

                    final News item = (News) parent.getAdapter().getItem(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SaveActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否删除收藏");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread(){
                                @Override
                                public void run() {
                                    // DELSAVE is filled with the user name, content id and channel
                                    // id, in that order.
                                    String url = String.format(UrlUtils.DELSAVE,
                                            username,item.getContentid(),item.getChannelid());
                                    // The request runs on this new thread; an empty reply is
                                    // reported as a network failure.
                                    String content = FileUtils.readhttpFile(url);
                                    if (TextUtils.isEmpty(content)) {
                                        ToastUtils.showToast(SaveActivity.this,"网络异常,删除失败");
                                    }else{
                                        String msg ;
                                        JSONObject json = JSON.parseObject(content);
                                        int code = json.getInteger("message");
                                        // Only code 200 counts as deleted; the row position goes
                                        // to handler as message 3 so the list is changed on the UI
                                        // thread.
                                        if (code == 200){
                                            msg = "已删除收藏";
                                            Message message = handler.obtainMessage(3,position);
                                            handler.sendMessage(message);
                                        }else {
                                            msg = "删除收藏失败";
                                        }
                                        ToastUtils.showToast(SaveActivity.this,msg);
                                    }
                                }
                            }.start();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();

                }

                return true;
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The user name used here comes from the launching intent, while the delete path reads it
        // from BaseApplication.
        final String username = intent.getStringExtra("username");
        final String url = String.format(UrlUtils.GETSAVE, username);
        new Thread(){
            @Override
            public void run() {
                // A null list is shown as a network error (0), an empty list as no saved items
                // (1), and anything else is displayed (2).
                NewsProtocol protocol = new NewsProtocol("favorite");
                // The second argument joins "favorite_" with the user name, for example
                // "favorite_alice".
                mList = protocol.getArrayList(url, "favorite_" + username);
                if (mList == null) {
                    handler.sendEmptyMessage(0);
                }else if (mList.size()==0){
                    handler.sendEmptyMessage(1);
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    @Override
    public void toBack(View view) {
        finish();
    }

   Handler handler = new Handler(){
       @Override
       public void handleMessage(Message msg) {

           switch (msg.what){
               case 0:
                   tv_message.setText(getResources().getString(R.string.internet_error));
                   progressbar.setVisibility(View.INVISIBLE);
                   break;
               case 1:
                   tv_message.setText("暂无收藏内容");
                   progressbar.setVisibility(View.INVISIBLE);
                   break;
               case 2:

                   // The adapter is built once and wraps mList itself, so rows removed from mList
                   // in case 3 disappear after notifyDataSetChanged.
                   if (adapter==null){
                       adapter = new NewsAdapter(SaveActivity.this,mList);
                       mListView.setAdapter(adapter);
                   }
                   progressbar.setVisibility(View.INVISIBLE);

                   break;
               case 3://删除后更新列表
                    // The position refers to the adapter, so the item is looked up there and then
                    // removed from the shared list.
                    int position = (int) msg.obj;
                   mList.remove(adapter.getItem(position));
                   adapter.notifyDataSetChanged();
                   break;

               default:
                   break;
           }

       }
   };


}
