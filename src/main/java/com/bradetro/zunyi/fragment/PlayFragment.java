/*
 * Shows one page with the user's activity counters, a single flash-sale item, and links for
 * sharing, red packets, instructions and entering a recommendation code. Two background threads
 * fetch the data: the sale fetch starts from onCreateView and the score fetch from
 * onActivityCreated. Each thread writes into fields and posts a message to InnerHandler, 0 for the
 * sale item and 1 for the counters. InnerHandler then updates the views on the main thread. The
 * couldkill flag is set only by that handler, and it decides what a tap on the goods picture does.
 */
package com.bradetro.zunyi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.GoodsDetailActivity;
import com.bradetro.zunyi.activity.RedPaperActivity;
import com.bradetro.zunyi.activity.StoreInstructionActivity;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 玩一玩
 */
public class PlayFragment extends Fragment implements View.OnClickListener{
	@ViewInject(R.id.iv_goods)//商品图片
	ImageView iv_goods;
	@ViewInject(R.id.ll_store)
	LinearLayout ll_store;
	@ViewInject(R.id.ll_redpaper)
	LinearLayout ll_redpaper;
	@ViewInject(R.id.ll_youhuiquan)
	LinearLayout ll_youhuiquan;
	@ViewInject(R.id.ll_tuijianma)
	LinearLayout ll_tuijianma;
	@ViewInject(R.id.tv_readcount)
	TextView tv_readcount;
	@ViewInject(R.id.tv_sharecount)
	TextView tv_sharecount;
	@ViewInject(R.id.tv_adcount)
	TextView tv_adcount;
	@ViewInject(R.id.tv_howto)
	TextView tv_howto;
	@ViewInject(R.id.tv_reportcount)
	TextView tv_reportcount;
	@ViewInject(R.id.tv_score)
	TextView tv_score;
	@ViewInject(R.id.tv_miaosha_name)
	TextView tv_miaosha_name;
	@ViewInject(R.id.tv_miaosha_time)
	TextView tv_miaosha_time;
	@ViewInject(R.id.tv_miaosha_count)
	TextView tv_miaosha_count;
	
	/**
	 * Filled by the score thread in onActivityCreated and read only when InnerHandler gets message
	 * 1.
	 */
	int readcount;
	int sharecount;
	int recommendcount;
	int reportcount;
	int score;
	BitmapUtils utils;//显示图片utils
	Handler handler;
	String tjm;//推荐码
	String username;
	/**
	 * 是否可以参加秒杀活动
	 */
	boolean couldkill;
	
	/**
	 * getKillGoods replaces this list only when the response's contentList is non-empty; every
	 * reader uses just its first element.
	 */
	List<Goods> mList = new ArrayList<>();//秒杀商品列表
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play, container, false);
		initView(view);
		initData();
		utils = new BitmapUtils(getActivity());
		// Built on the main thread, so its messages are handled there even when background threads
		// send them.
		handler = new InnerHandler(this);
        return view;
    }
	
	private void initView(View view) {
		// Fills the @ViewInject fields from the inflated view, so it has to run before any
		// listener is attached to them.
		ViewUtils.inject(this,view);
		ll_store.setOnClickListener(this);
		ll_redpaper.setOnClickListener(this);
		ll_youhuiquan.setOnClickListener(this);
		ll_tuijianma.setOnClickListener(this);
		tv_howto.setOnClickListener(this);
		iv_goods.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new Thread(){
			public void run() {
				// GETSCORE is a format template whose placeholder takes the stored username, or an
				// empty string if none is saved.
				String url = String.format(UrlUtils.GETSCORE, 
						SPUtils.getSP().getString("username", ""));
				String content = FileUtils.readhttpFile(url);
				// An answer that is not JSON, or lacks a count, leaves the shown counters as they are.
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject obj = JSON.parseObject(content);
						readcount = obj.getInteger("readcount");
						sharecount = obj.getInteger("sharecount");
						recommendcount = obj.getInteger("recommendcount");
						reportcount = obj.getInteger("reportcount");
						score = obj.getInteger("score");
						// Only after all five counters parse does message 1 go out, so the handler
						// never shows a mix of old and new values.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void initData() {
		getKillGoods();
	}

	/**
	 * 获取秒杀商品信息
	 */
	private void getKillGoods() {
		new Thread(){
			public void run() {
				try {
					String url = UrlUtils.HOTGOODS;
					String content = FileUtils.readhttpFile(url);
					if (TextUtils.isEmpty(content)) {
						ToastUtils.showToast(getActivity(), getResources().getString(R.string.internet_error));
					}else{
						JSONArray arr = null;
						JSONObject obj = null;
						obj = JSONObject.parseObject(content);
						// The sale goods are expected inside a contentList array of the top-level
						// JSON object.
						arr = obj.getJSONArray("contentList");
						if (arr != null && arr.size() > 0) {
							mList = (ArrayList<Goods>) JSONArray.parseArray(arr.toJSONString(),Goods.class);
						}
						// If contentList is missing or empty, mList keeps its earlier contents, so
						// a refetch after an earlier success still sends message 0.
						if (mList == null || mList.size() == 0) {
							ToastUtils.showToast(getActivity(), "暂无秒杀商品");
						}else {
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goods://进入商品详情
			// couldkill stays false until a running sale with stock has been seen, so a tap
			// fetches the sale again and message 0 refreshes the views.
			if (!couldkill) {//没获秒杀到商品
				getKillGoods();//重新获取
			}else {//获取到秒杀商品
				if (mList != null && mList.get(0) != null) {
					Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
					// The first sale goods goes to the detail screen under the key "content".
					intent.putExtra("content", mList.get(0));
					startActivity(intent);
				}
			}
			break;
		case R.id.tv_howto:
			startActivity(new Intent(getActivity(),StoreInstructionActivity.class));
			break;
		case R.id.ll_store:
			share();
			break;
		case R.id.ll_redpaper:
			startActivity(new Intent(getActivity(),RedPaperActivity.class));
			break;
		case R.id.ll_tuijianma:
			// Built in code as the dialog body; it is final so the confirm listener can read its
			// text.
			final EditText inputServer = new EditText(getActivity());
			inputServer.setHint("推荐码");
			inputServer.setBackgroundColor(getResources().getColor(R.color.transparent));
			inputServer.setLines(3);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("请输入推荐码").setView(inputServer)
			.setNegativeButton("取消", null);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tjm = inputServer.getText().toString().trim();
					// A blank or whitespace-only code is rejected before any request is sent.
					if (TextUtils.isEmpty(tjm)) {
						ToastUtils.showToast(getActivity(), "推荐码不能为空");
					}else {
						username = BaseApplication.getUserName();
						String url =UrlUtils.SCORE;
						// Type "5" plus the username and the code are posted to SCORE; the body
						// takes the username from SPUtils, not from the field set just above.
						new HttpWorkTask()
						.addBodyParams("type", "5")
						.addBodyParams("username", SPUtils.getUsername())
						.addBodyParams("recommendcode", tjm)
						.sendPost(url, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// An answer that is no JSON object, or has no message, is a failure.
								if (JSON.isValidObject(result) && JSON.parseObject(result).getIntValue("message") == 200) {
									ToastUtils.showToast(getActivity(), "成功提交推荐码");
								}else {
									ToastUtils.showToast(getActivity(), "提交推荐码失败");
								}
							}
							@Override
							public void onFailure(HttpException e, String s) {
								ToastUtils.showToast(getActivity(), BaseApplication.getApplication().getString(R.string.internet_error));
							}
						});
					}
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}
	
	private void share() {
		ShareSDK.initSDK(getActivity());
		OnekeyShare  oks = new OnekeyShare();
		String username = BaseApplication.getUserName();
		// Without a username nothing happens, so the share dialog never opens for a user who is
		// not logged in.
		if (!TextUtils.isEmpty(username)) {
			oks.disableSSOWhenAuthorize();
			 
			 // 标题
			 oks.setTitle("智慧包头");
			 // 标题的网络链接
			 oks.setTitleUrl(UrlUtils.BASE + "zhihuibaotou/saomiaowangye/recommendAPP.html?tjm="+SPUtils.getSP().getString("recommendcode", ""));
			 // 分享文本
			 oks.setText(username+"推荐您使用智慧包头.下载智慧包头，"
			 		+ "享受智慧生活！\n");
			 // 分享图片
			 oks.setImageUrl("file:///android_asset/ic_launcher.png");
			 // 分享链接
			 oks.setUrl(UrlUtils.BASE + "zhihuibaotou/saomiaowangye/recommendAPP.html?tjm="+SPUtils.getSP().getString("recommendcode", ""));
			 // 分享此内容的网站名称
			 oks.setSite("智慧包头");
			 // 启动分享GUI
			 oks.show(getActivity());
		}
	}
	
	/**
	 * 主线程Handler
	 */
	private static class InnerHandler extends Handler{
		/**
		 * Holds a strong reference to the fragment, and every case reads its fields and views
		 * directly.
		 */
		PlayFragment fragment;
		
		InnerHandler(PlayFragment fragment){
			this.fragment = fragment;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://秒杀商品信息
				if (fragment.mList != null && fragment.mList.get(0) != null) {
					Goods goods = fragment.mList.get(0);
					// killstart and killend are twelve digits, year month day hour minute, read in
					// the device time zone; they are shown again as month, day and hour:minute.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
					SimpleDateFormat standSdf = new SimpleDateFormat("MM月dd日HH:mm");
					String time_start_str = goods.getKillstart();
					String time_end_str = goods.getKillend();
					long time_start = 0;
					long time_end = 0;
					// If start fails to parse, both times stay 0 and the ended branch runs; if
					// only end fails, the not-started branch runs while start is ahead, otherwise
					// the ended branch.
					try {
						time_start = sdf.parse(time_start_str).getTime();
						time_end = sdf.parse(time_end_str).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					long currentTime = System.currentTimeMillis();
					fragment.tv_miaosha_name.setText("今日秒杀: "+goods.getName());
					// The current time picks one of three windows: before start, from start up to
					// end, or at and after end.
					if (currentTime < time_start) {
						ToastUtils.showToast(fragment.getActivity(),"秒杀暂未开始，请耐心等待");
						fragment.tv_miaosha_time.setText(standSdf.format(new Date(time_start)) +" 开抢");
						fragment.tv_miaosha_count.setText("数量: " + goods.getKillcount());
					}else if (currentTime < time_end ) {
						ToastUtils.showToast(fragment.getActivity(),"秒杀正在火热进行");
						// A sale that is running with zero stock shows as sold out and leaves
						// couldkill false.
						if (goods.getKillcount() == 0) {
							fragment.tv_miaosha_time.setText("秒杀商品已被抢光");
							fragment.tv_miaosha_count.setText("数量: 0");
						}else {
							fragment.tv_miaosha_time.setText("秒杀火热进行中");
							fragment.tv_miaosha_count.setText("数量: " + goods.getKillcount());
							// This is the only line that sets couldkill to true, and nothing in
							// this fragment sets it back to false.
							fragment.couldkill = true;
						}
					}else{
						ToastUtils.showToast(fragment.getActivity(),"秒杀已结束");
						fragment.tv_miaosha_time.setText("秒杀活动已结束");
					}
					// The picture is loaded in all three windows, not only while the sale is
					// running.
					fragment.utils.display(fragment.iv_goods,fragment.mList.get(0).getPicsrc());
				}
				
				break;
			case 1://个人积分信息
				fragment.tv_readcount.setText("阅读\n\n"+fragment.readcount);
				fragment.tv_sharecount.setText("分享\n\n"+fragment.sharecount);
				fragment.tv_adcount.setText("推荐\n\n"+fragment.recommendcount);
				fragment.tv_reportcount.setText("社区\n\n"+fragment.reportcount);
				fragment.tv_score.setText(""+fragment.score);
				break;
			}
		}
	}
	
}
