/*
 * Adds a question bar below the list of BaseListFragment and posts questions to
 * UrlUtils.LIUYN_QUE. Tapping tv_comment opens a dialog. Its positive button URL-encodes the
 * question and the "itemname" argument as UTF-8 and posts them with the user name. isUpload blocks
 * new questions while a post is pending. lastUploadTime, set only on success, blocks new questions
 * for 30 seconds, and a success reloads the list through loadData(0).
 */
package com.bradetro.zunyi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.bean.Topic;
import com.bradetro.zunyi.fragment.base.BaseListFragment;
import com.bradetro.zunyi.protocol.BaseProtocol;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 政民互动：提问
 */
public class TopicFragment extends BaseListFragment<Topic> implements View.OnClickListener {
	TextView tv_comment;

	/**
	 * A no-argument constructor lets the framework re-create the fragment.
	 */
	public TopicFragment() {
		super();
	}

	/**
	 * The lint warning is suppressed because fragments re-created by the framework use the
	 * no-argument constructor, not this one.
	 */
	@SuppressLint("ValidFragment")
	public TopicFragment(String baseUrl, CommonAdapter<Topic> adapter,
			BaseProtocol<Topic> protocol,boolean loadTop) {
		super(baseUrl, adapter, protocol,loadTop);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		LinearLayout ll__bottom = (LinearLayout) view.findViewById(R.id.ll__bottom);
		// Inflated with its parent for layout parameters but not attached, since addView below
		// attaches it.
		View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom_liuyan, ll__bottom, false);
		tv_comment = (TextView) bottomView.findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		ll__bottom.addView(bottomView);
	}

	/**
	 * True from sending a question until either callback runs.
	 */
	boolean isUpload;
	/**
	 * Zero lets the first question through.
	 */
	long lastUploadTime = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment:
			if(isUpload){
				ToastUtils.showToast(getActivity(), "正在提交问题,请稍后");
				return;
			}
			// After a success at 100000 ms, a tap at 120000 ms is refused (20000 < 30000), and one
			// at 131000 ms opens the dialog.
			if(System.currentTimeMillis() - lastUploadTime < 30 *1000){
				ToastUtils.showToast(getActivity(), "已经提交过问题了，请稍后再试");
				return;
			}

			final EditText inputServer = new EditText(getActivity());
			inputServer.setHint("内容");
			inputServer.setBackgroundColor(getResources().getColor(R.color.transparent));
			inputServer.setLines(3);
			inputServer.setTextColor(getResources().getColor(R.color.white));
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("政民互动提问").setView(inputServer).setNegativeButton("取消", null);
			builder.setPositiveButton("提问", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Whitespace is trimmed, so a blank entry is refused below.
					question = inputServer.getText().toString().trim();
					if(TextUtils.isEmpty(question)){
						ToastUtils.showToast(getActivity(), "提交的问题不能为空");
					}else {
						username = BaseApplication.getUserName();
						itemname = getArguments().getString("itemname");
						try {
							// If encoding fails, the fields keep whatever they held at that point.
							question = URLEncoder.encode(question,"utf-8");
							itemname = URLEncoder.encode(itemname,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Set before the request and cleared in both callbacks.
						isUpload = true;
						new HttpWorkTask().addBodyParams("username",username)
							.addBodyParams("question",question)
							.addBodyParams("govern",itemname)
							.sendPost(UrlUtils.LIUYN_QUE, false,new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									// A "message" of 200 counts as success. Only then is the list
									// reloaded and the wait started.
									// An answer that is no JSON object, or has no message, is a failure.
									if(JSON.isValidObject(result) && JSON.parseObject(result).getIntValue("message") == 200){
										loadData(0);
										lastUploadTime = System.currentTimeMillis();
									}else {
										ToastUtils.showToast(getActivity(), "提问失败");
									}
									isUpload = false;
								}

								@Override
								public void onFailure(HttpException e, String s) {
									// The application's string: the screen may have been left.
									ToastUtils.showToast(getActivity(), BaseApplication.getApplication().getString(R.string.internet_error));
									// The flag is cleared here too, so a failed post does not
									// start the 30 s wait.
									isUpload = false;
								}
							});
					}
				}
			});
			builder.show();
			break;
		}
	}
	String username;
	String question;
	String itemname;
}
