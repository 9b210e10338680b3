/*
 * Collects a volunteer application (real name, ID number, community, work unit and sex), validates
 * it and posts it to the server. initView inflates the form and injects the annotated views.
 * commit, bound to the submit button, first runs check, which both validates and copies the
 * trimmed input into the shared fields name, id, shequ, danwei and sex, so check must run before
 * those fields are read. The request is sent from a new thread, and the integer "message" in the
 * JSON reply decides between closing the screen and showing an error toast.
 */
package com.bradetro.zunyi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VolunteerApplyActivity extends BaseActivity {

	/**
	 * These view fields stay null until ViewUtils.inject runs in initView.
	 */
	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;

	@ViewInject(R.id.rb_man)
	RadioButton rb_man;

	@ViewInject(R.id.rb_woman)
	RadioButton rb_woman;

	@ViewInject(R.id.et_name)
	EditText et_name;

	@ViewInject(R.id.et_id_card)
	EditText et_id_card;

	@ViewInject(R.id.et_shequ)
	EditText et_shequ;

	@ViewInject(R.id.et_danwei)
	EditText et_danwei;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_volunteer_apply);
		// Injection must follow setContentView because the annotated ids are looked up in the
		// inflated layout, and tv_title_top is used right after.
		ViewUtils.inject(this);
		tv_title_top.setText("志愿者申请");
	}

	/**
	 * Filled by check and read by the request thread in commit; they hold the values from the last
	 * check that reached each step.
	 */
	String name;
	String id;
	String shequ;
	String danwei;
	int sex;

	/**
	 * Checks in a fixed order and stops at the first failure with one toast: name and ID both
	 * non-empty, ID exactly 18 characters, community, unit, then a sex button checked. shequ and
	 * danwei are only read once the earlier checks pass, so after an early failure they keep older
	 * values. Returns true only when every step passed.
	 */
	private boolean check() {
		boolean ok = true;
		name = et_name.getText().toString().trim();
		id = et_id_card.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			ok = false;
			ToastUtils.showToast(this, "请输入真实姓名和身份证号");
		} else if (id.length() != 18) {
			ok = false;
			ToastUtils.showToast(this, "请输入正确的身份证号");
		} else {
			shequ = et_shequ.getText().toString().trim();
			if (TextUtils.isEmpty(shequ)) {
				ok = false;
				ToastUtils.showToast(this, "请输入您所在的社区");
			} else {
				danwei = et_danwei.getText().toString().trim();
				if (TextUtils.isEmpty(danwei)) {
					ok = false;
					ToastUtils.showToast(this, "请输入您所属的单位");
				} else if (!rb_man.isChecked() && !rb_woman.isChecked()) {
					ok = false;
					ToastUtils.showToast(this, "请告诉我们您是先生还是女士");
				} else {
					// Sex is encoded as 0 for man and 1 for woman, and is later sent as the
					// decimal string "0" or "1".
					sex = rb_man.isChecked() ? 0 : 1;
				}
			}
		}
		return ok;
	}

	@OnClick({ R.id.btn_commit })
	public void commit(View v) {
		if (check()) {
			ToastUtils.showToast(this, "申请正在提交");
			// With an empty stored user name no request is made, although the "submitting" toast
			// has already been shown.
			final String username = BaseApplication.getUserName();
			if (!TextUtils.isEmpty(username)) {
				new Thread() {
					public void run() {
						try {
							// Only the true name is URL-encoded as UTF-8; the other values are
							// added as typed, and "type" is fixed to "1".
							new HttpWorkTask()
									.addBodyParams("type", "1")
									.addBodyParams("username", username)
									.addBodyParams("truename",
											URLEncoder.encode(name, "utf-8"))
									.addBodyParams("IDcard", id)
									.addBodyParams("shequ", shequ)
									.addBodyParams("danwei", danwei)
									.addBodyParams("sex", sex + "")
									.sendPost(
											UrlUtils.APPLY_VOLUNTEER,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													int result = JSONObject
															.parseObject(
																	responseInfo.result)
															.getInteger(
																	"message");
													// A "message" of 200 counts as accepted; any other
													// value leaves the form open with a server-error
													// toast.
													if (result == 200) {
														ToastUtils
																.showToast(
																		VolunteerApplyActivity.this,
																		"申请提交成功");
														// The screen closes only on success, so after a
														// failure the entered form is still there to
														// resubmit.
														finish();
													} else {
														ToastUtils
																.showToast(
																		VolunteerApplyActivity.this,
																		"服务器异常，申请未成功提交");
													}
												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													ToastUtils
															.showToast(
																	VolunteerApplyActivity.this,
																	getResources()
																			.getString(
																					R.string.internet_error));
												}
											});
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is a charset every Java platform must support, so this branch
							// is not expected to run.
							e.printStackTrace();
						}
					};
				}.start();

			}
		}
	}

}
