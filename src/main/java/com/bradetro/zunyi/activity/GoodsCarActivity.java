/*
 * Shows the shopping cart list held by BaseApplication, where the user can change item counts or
 * delete items, and collects delivery details before checkout. initView binds the views that
 * initData later fills. initData loads the cart, prefills name, address and phone from
 * SharedPreferences, and keeps the total label current through the adapter callbacks. Checkout
 * sends the total and the list to PayActivity and saves the delivery details. A result code of 1
 * clears the cart and closes the screen.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.GoodsCarAapter;
import com.bradetro.zunyi.adapter.GoodsCarListener;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class GoodsCarActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_jiesuan;
	TextView tv_price;
	EditText et_shouhuoren;
	EditText et_adress;
	EditText et_phone;
	ListView mListView;
	String name, adress, phone;
	List<Goods> mList;
	GoodsCarAapter adapter;
	DecimalFormat df;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_goodscar);
		((TextView) this.findViewById(R.id.tv_title_top)).setText("\u8d2d\u7269\u8f66");
		setStatusBarColor(R.color.black);
		this.findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		tv_jiesuan.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		et_shouhuoren = (EditText) findViewById(R.id.et_shouhuoren);
		et_adress = (EditText) findViewById(R.id.et_adress);
		et_phone = (EditText) findViewById(R.id.et_phone);
		mListView = (ListView) findViewById(R.id.listview);

	}

	@Override
	public void initData() {
		df = new java.text.DecimalFormat("#0.00");
		// The cart list comes from BaseApplication; deletions, count edits and the clear() after
		// payment all act on this list.
		mList = ((BaseApplication) getApplication()).getGoodsCar();
		// The total keeps two decimals, e.g. items priced 12.5 × 2 and 3 × 1 give 28, shown as
		// 28.00 after the prefix.
		tv_price.setText("\u00a5" + df.format(getPrice()));

		SharedPreferences mSP = SPUtils.getSP();
		name = mSP.getString("name", "");
		adress = mSP.getString("adress", "");
		phone = mSP.getString("phone", "");
		if (!TextUtils.isEmpty(name)) {
			et_shouhuoren.setText(name);
		}
		if (!TextUtils.isEmpty(adress)) {
			et_adress.setText(adress);
		}
		if (!TextUtils.isEmpty(phone)) {
			et_phone.setText(phone);
		}
		// The adapter is built once per instance. Both callbacks recompute the total, and onDelete
		// also refreshes the rows because the list shrank.
		if (adapter == null) {
			adapter = new GoodsCarAapter(this, mList, new GoodsCarListener() {

				@Override
				public void onDelete(int position) {
					mList.remove(position);
					tv_price.setText("\u00a5" + df.format(getPrice()));
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onCountChange(int position, int count) {
					Goods good = mList.get(position);
					good.setCount(count);
					mList.set(position, good);
					tv_price.setText("\u00a5" + df.format(getPrice()));
				}
			});
		}
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jiesuan:
			// Without a logged-in username the tap does nothing and shows no prompt.
			String username = BaseApplication.getUserName();
			if (!TextUtils.isEmpty(username)) {
				if (check()) {
					// Request code 1 leads to onActivityResult; the delivery values saved next are
					// the trimmed ones check() has just stored.
					startActivityForResult(new Intent(this, PayActivity.class).putExtra("price", getPrice()).putExtra("list", (Serializable) mList), 1);
					// 保存用户的收货信息
					SPUtils.getSP().edit().putString("name", name).putString("adress", adress).putString("phone", phone).apply();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 付款页面返回resultCode=1时清空购物车并关闭页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			mList.clear();
			adapter.notifyDataSetChanged();
			finish();
		}
	};

	/**
	 * Checks run in order and show only the first failure: all three fields non-empty, phone
	 * exactly 11 characters, address at least 6 characters, then a non-zero total. A cart whose
	 * items all have count 0 also totals 0 and is refused.
	 */
	private Boolean check() {
		name = et_shouhuoren.getText().toString().trim();
		adress = et_adress.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(adress) || TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(this, "\u8bf7\u586b\u5199\u6536\u8d27\u4fe1\u606f");
		} else if (phone.length() != 11) {
			ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
		} else if (adress.length() < 6) {
			ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5730\u5740");
		} else if (getPrice() == 0) {
			ToastUtils.showToast(this, "\u8d2d\u7269\u8f66\u5185\u6ca1\u6709\u5546\u54c1");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void toBack(View view) {
		finish();
	}

	/**
	 * Sums pricing × count over the list; an empty list gives 0, which check() treats as an empty
	 * cart.
	 */
	private double getPrice() {
		double price = 0;
		for (Goods goods : mList) {
			price += goods.getPricing() * goods.getCount();
		}
		return price;
	}

}
