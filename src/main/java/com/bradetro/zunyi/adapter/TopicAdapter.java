/*
 * Binds each Topic to the item_topic row, showing its avatar, sender, time and an inflated view
 * per Talk. The adapter is the reply button's click listener. convert shows the button only on
 * topics whose sender equals the stored username, and stores the Topic as the button's tag.
 * onClick reads that tag back, asks for text in a dialog, and posts it with HttpWorkTask. On code
 * 200 it appends a Talk to the topic's own info list and calls notifyDataSetChanged, so convert
 * redraws the row with the new talk.
 */
package com.bradetro.zunyi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.CommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.Talk;
import com.bradetro.zunyi.bean.Topic;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.net.URLEncoder;
import java.util.List;

/**
 * 主题adapter
 */
public class TopicAdapter extends CommonAdapter<Topic> implements
		View.OnClickListener {

	/**
	 * Image loader shared by all rows, with the placeholder as its loading image.
	 */
	BitmapUtils utils;

	public TopicAdapter(Context context, List<Topic> datas) {
		super(context, datas, R.layout.item_topic);
		utils = new BitmapUtils(context);
		utils.configDefaultLoadingImage(R.drawable.img_defulit);
	}

	@Override
	public void convert(ViewHolder holder, Topic item, int position) {
		if (!TextUtils.isEmpty(item.getUsericon())) {
			utils.display(holder.getView(R.id.iv_user_icon), item.getUsericon());
		} else {
			holder.setImageResource(R.id.iv_user_icon, R.drawable.img_defulit);
		}
		if (!TextUtils.isEmpty(item.getFrom())) {
			holder.setText(R.id.tv_username, item.getFrom());
		}
		if (!TextUtils.isEmpty(item.getDatetime())) {
			holder.setText(R.id.tv_time, item.getDatetime());
		}
		List<Talk> talks = item.getInfo();
		// Topics without talks show none and no reply button, as a new row does, and return here.
		if (talks == null || talks.size() == 0) {
			((LinearLayout) holder.getView(R.id.ll_talk)).removeAllViews();
			holder.setVisible(R.id.tv_huifu, View.INVISIBLE);
			return;
		}
		// 维护talk列表
		LinearLayout ll_talk = holder.getView(R.id.ll_talk);
		// The row may be recycled, so earlier talk views are removed before the current ones are
		// inflated.
		ll_talk.removeAllViews();
		View view;
		TextView tv_question;
		TextView tv_answer;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (Talk talk : talks) {
			// Each talk gets a fresh layout_talk view. Question and answer are set only when
			// non-empty, and the answer is given a fixed prefix.
			view = inflater.inflate(R.layout.layout_talk, null);
			if (!TextUtils.isEmpty(talk.getQuestion())) {
				tv_question = (TextView) view.findViewById(R.id.tv_question);
				tv_question.setText(talk.getQuestion());
			}
			if (!TextUtils.isEmpty(talk.getAnswer())) {
				tv_answer = (TextView) view.findViewById(R.id.tv_answer);
				tv_answer.setText("回复: " + talk.getAnswer());
			}
			ll_talk.addView(view);
		}
		// getUsername() must return non-null because equals is called on it. The tag carries the
		// Topic, because this single listener serves every row.
		String username = SPUtils.getUsername();
		if (username.equals(item.getFrom())) {
			holder.setVisible(R.id.tv_huifu, View.VISIBLE);
			holder.setTag(R.id.tv_huifu, item);
			holder.setOnClickListener(R.id.tv_huifu, this);
		} else {
			holder.setVisible(R.id.tv_huifu, View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_huifu:
			// The Topic that convert attached to this button.
			final Topic topic = (Topic) v.getTag();
			final EditText answerInput = new EditText(mContext);
			answerInput.setHint("请输入内容");
			answerInput.setBackgroundColor(mContext.getResources().getColor(
					R.color.transparent));
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("回复").setView(answerInput)
					.setNegativeButton("取消", null);
			builder.setPositiveButton("回复", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is trimmed, so input made only of spaces is rejected; the dialog
					// still closes, as AlertDialog buttons dismiss it.
					String answer = answerInput.getText().toString().trim();
					if (TextUtils.isEmpty(answer)) {
						ToastUtils.showToast(
								(Activity) mContext, "提交的内容为空");
						return;
					}
					// 回复
					String username = BaseApplication.getUserName();
					// Posts the user name, the URL-encoded reply and the topic id to LIUYAN_ANS as
					// a plain form with no file upload.
					HttpWorkTask task = new HttpWorkTask();
					task.addBodyParams("username", username);
					task.addBodyParams("message", URLEncoder.encode(answer));
					task.addBodyParams("topicid", topic.getTopicid());
					boolean uploadFile = false;
					task.sendPost(
							UrlUtils.LIUYAN_ANS,
							uploadFile, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									JSONObject obj = JSON.isValidObject(result) ? JSON.parseObject(result)
											: new JSONObject();
									// Only code 200 counts as success and triggers a rebind; any
									// other code, a missing one or a reply that is no JSON object
									// included, shows a failure toast.
									int resultCode = obj.getIntValue("message");
									if (resultCode == 200) {
										// 提交成功
										Talk talk = new Talk();
										// The reply is stored as a question with an empty answer,
										// so convert shows it without the answer prefix.
										talk.setQuestion(answer);
										talk.setAnswer("");
										topic.getInfo().add(talk);
										notifyDataSetChanged();
									} else {
										ToastUtils
												.showToast(
														(Activity) mContext,
														"回复失败");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Transport failures show the generic internet error string
									// rather than the server-code toast.
									ToastUtils.showToast(
											(Activity) mContext, mContext
													.getString(R.string.internet_error));
								}
							});
				}
			});
			builder.show();
			break;

		default:
			break;
		}

	}

}
