/*
 * Governance tab that shows a grid of channel tiles. The list is fetched per user on a background
 * thread, cached in shared preferences under "govern", and reported to the main thread through
 * GovernHandler. Parsed channels go into usefulChannels, the same list GovernAdapter shows, so
 * notifyDataSetChanged is enough to redraw, and a trailing "+更多" tile opens the editor. Tapping
 * any other tile opens its function list, and the sort button opens GovernSortActivity. Edit and
 * sort results come back through onActivityResult, which rebuilds the list and appends the "+更多"
 * tile again.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.GovernEditActivity;
import com.bradetro.zunyi.activity.GovernFunListActivity;
import com.bradetro.zunyi.activity.GovernSortActivity;
import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.adapter.GovernAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @类说明：治理Fragment
 */
public class GovernFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * Channels shown in the grid, with the "+更多" tile last once loaded. The adapter holds this
     * exact instance, so it is cleared and refilled; assigning a new list would leave the adapter
     * showing the old one.
     */
    List<Channel> usefulChannels;
    /**
     * Channels not shown in the grid, set only by parsing or by the editor's result. It is null
     * until the first successful parse.
     */
    List<Channel> uselessChannels;
    /**
     * Created lazily in initData, which runs on the main thread, so messages posted from the
     * worker thread are handled on the UI thread.
     */
    Handler handler;
    private GridView gridView;
    private Button bt_progress;
    private ProgressBar mProgressBar;
    GovernAdapter adapter;
    private TextView btnSort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_govern, null);
        initView(view);
        return view;
    }

    /**
     * @des 初始化View
     */
    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        bt_progress = (Button) view.findViewById(R.id.bt_progress);
        btnSort = (TextView) view.findViewById(R.id.sort);

        // The list is created here, before onActivityCreated calls initData, so the adapter and
        // the worker thread share it from the start.
        usefulChannels = new ArrayList<>();
        adapter = new GovernAdapter(getActivity(), usefulChannels);
        gridView.setAdapter(adapter);
        // Retry shows the spinner, hides itself and runs the whole fetch again. Handler code 1 or
        // 2 later sets the buttons back.
        bt_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                bt_progress.setVisibility(View.INVISIBLE);
                initData();
            }
        });
        gridView.setOnItemClickListener(this);
        btnSort.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and adapter that the handler touches already
        // exist.
        initData();
    }

    /**
     * @des 从后台获取数据
     */
    private void initData() {
        if (handler == null)
            handler = new GovernHandler();

        new Thread() {
            @Override
            public void run() {
                String json = "";
                json = FileUtils.readhttpFile(UrlUtils.BASE + "zhihuibaotou/login.do?method=getGovernList&username=" + SPUtils.getUsername());

                // An empty response, such as after a failed request, falls back to the last cached
                // JSON. A non-empty one replaces the cache for later offline use.
                if (TextUtils.isEmpty(json)) {
                    json = SPUtils.getSP().getString("govern", "");
                } else {
                    SPUtils.getSP().edit().putString("govern", json).apply();
                }
                if (json != null) {
                    parseList(json);
                } else {
                    handler.sendEmptyMessage(2);
                }
                // The "+更多" tile is appended only when something was parsed. An empty or failed
                // load therefore posts code 2 and shows retry instead of a lone "+更多" tile.
                if (usefulChannels != null && usefulChannels.size() > 0) {

                    usefulChannels.add(new Channel("+更多",""));

                    handler.sendEmptyMessage(1);

                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * 解析
     * @param json 字符串
     */
    private void parseList(String json) {
        // Clearing before addAll keeps a retry from doubling the tiles. Any failure, such as
        // malformed JSON or a missing "useful" or "useless" array, is caught and printed.
        // usefulChannels may then be empty, which initData reports with code 2.
        try {
            JSONObject obj = JSON.parseObject(json);
            JSONArray arr = obj.getJSONArray("useful");
            if (usefulChannels.size() > 0)
                usefulChannels.clear();
            usefulChannels.addAll(JSONArray.parseArray(arr.toJSONString(), Channel.class));
            uselessChannels = JSONArray.parseArray(obj.getJSONArray("useless").toJSONString(), Channel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tile is read back from the adapter, so the appended "+更多" entry is recognised by its
        // item name rather than by its position.
        Channel channel = (Channel) parent.getAdapter().getItem(position);
        boolean isLogin = SPUtils.getSP().getBoolean("isLogin", false);

        if (!"+更多".equals(channel.getItemname()))
            startActivity(new Intent(getActivity(), GovernFunListActivity.class)
                    .putExtra("channels", (Serializable) channel.getChannelList())
                    .putExtra("title",channel.getItemname()));
        else {

            // Editing needs the "isLogin" preference to be true. Otherwise a toast is shown and
            // the user is sent to LoginActivity, and nothing is edited.
            if (!isLogin){
                ToastUtils.showToast(getActivity(), "未登录，请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }else {
                // Started through the host activity with request code 8, passing both lists.
                // onActivityResult reads the edited lists back under the same keys.
                getActivity().startActivityForResult(new Intent(getActivity(), GovernEditActivity.class)
                        .putExtra("useful", (Serializable) usefulChannels)
                        .putExtra("useless", (Serializable) uselessChannels), 8);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sort:
                // Started from the fragment itself with request code 9, so this fragment's
                // onActivityResult receives the reordered list.
                startActivityForResult(new Intent(getActivity(),GovernSortActivity.class)
                        .putExtra("useful",(Serializable) usefulChannels),9);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is applied; any other result leaves both lists untouched. Each branch
        // re-adds the "+更多" tile after the returned channels so that it stays last.
        if (requestCode == 8 && resultCode == 1){
            usefulChannels.clear();
            usefulChannels.addAll((List<Channel>) data.getSerializableExtra("useful"));
            usefulChannels.add(new Channel("+更多",""));
            uselessChannels = (List<Channel>) data.getSerializableExtra("useless");
            adapter.notifyDataSetChanged();
        }else if(requestCode == 9 && resultCode == 1){
            usefulChannels.clear();
            usefulChannels.addAll((List<Channel>) data.getSerializableExtra("useful"));
            usefulChannels.add(new Channel("+更多",""));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 1 = loaded, show the grid and sort. 2 = nothing loaded, hide sort and show retry. 3 = clear
     * the grid.
     */
    private class GovernHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    btnSort.setVisibility(View.VISIBLE);
                    bt_progress.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    btnSort.setVisibility(View.GONE);
                    bt_progress.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    if (adapter != null) {

                        usefulChannels.clear();
                        adapter.notifyDataSetChanged();

                    }
                    break;
            }
        }
    }

    // Rows open their function list through CommunityChannelClickListener.
    static class CommunityAdapter extends GovernAdapter {
        /**
         * Kept so that CommunityChannelClickListener can start activities from the fragment. The
         * super constructor already calls fragment.getActivity(), so the fragment must be attached
         * when the adapter is built.
         */
        Fragment fragment;

        CommunityAdapter(Fragment fragment, List<Channel> datas) {
            super(fragment.getActivity(), datas);
            this.fragment = fragment;
        }

        @Override
        public void convert(com.bradetro.zunyi.adapter.base.ViewHolder holder, Channel item, int position) {
            super.convert(holder, item, position);
            // Each bind sets a new listener on the reused row view and replaces the one from its
            // previous item, so a tap opens the channel the row currently shows.
            holder.getConvertView().setOnClickListener(new CommunityChannelClickListener(this, item));
        }
    }

}
