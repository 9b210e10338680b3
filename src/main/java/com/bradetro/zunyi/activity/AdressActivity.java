/*
 * Edits the delivery name, address and phone kept in SPUtils' shared preferences under the keys
 * name, adress and phone. initData fills the fields from those keys, and save writes them back
 * only after validation passes.
 */
package com.bradetro.zunyi.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 收货信息，购物车和付款页面读取
 */
public class AdressActivity extends BaseActivity {
	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.et_adress)
	EditText et_adress;
	@ViewInject(R.id.et_phone)
	EditText et_phone;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_adress);
		ViewUtils.inject(this);
		title_top = "收货地址";
	}

	@Override
	public void initData() {
		// initData runs before BaseActivity registers this activity
		SPUtils.initSP(this);
		SharedPreferences mSP = SPUtils.getSP();
		// Empty defaults leave the fields blank on first use.
		et_name.setText(mSP.getString("name", ""));
		et_adress.setText(mSP.getString("adress", ""));
		et_phone.setText(mSP.getString("phone", ""));
	}

	public void save(View view) {
		String name = et_name.getText().toString().trim();
		String adress = et_adress.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		// The checks run in order and stop at the first failure: any empty field, then a phone
		// that is not exactly 11 characters (10 digits fails), then an address shorter than 6
		// characters.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(adress) || TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(this, "请填写收货信息");
		} else if (phone.length() != 11) {
			ToastUtils.showToast(this, "请输入正确的手机号");
		} else if (adress.length() < 6) {
			ToastUtils.showToast(this, "请输入正确的地址");
		} else {
			// All three keys go in one edit; apply writes asynchronously, so the activity can
			// finish at once.
			SPUtils.getSP().edit().putString("name", name).putString("adress", adress).putString("phone", phone).apply();
			ToastUtils.showToast(this, "收货信息已保存");
			finish();
		}
	}

}
