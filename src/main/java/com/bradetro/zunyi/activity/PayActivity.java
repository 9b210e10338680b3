/*
 * Checkout screen that turns a basket passed in the Intent into a server order and then pays it
 * through the UnionPay, WeChat or Alipay SDK, chosen by three radio buttons kept mutually
 * exclusive. A tap on the pay button either reuses an order id from the Intent or starts
 * GetOrderThread, whose success callback stores orderno and price_true and then calls pay4way.
 * pay4way runs the chosen payByX method on a worker thread. UnionPay results come back through
 * onActivityResult and Alipay results through alipayHandler, while the WeChat request is only sent
 * from here. The isPaying flag, shared with the order thread, blocks repeated taps while an order
 * is being created.
 */
package com.bradetro.zunyi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.alipay.PayResult;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Return codes of UPPayAssistEx.startPay that payByBank compares against; either of the two
	 * non-valid codes leads to the plugin install prompt.
	 */
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;

	@ViewInject(R.id.tv_title_top)
	TextView tv_title_top;
	@ViewInject(R.id.rb_bank)
	RadioButton rb_bank;
	@ViewInject(R.id.rb_weixin)
	RadioButton rb_weixin;
	@ViewInject(R.id.rb_alipay)
	RadioButton rb_alipay;

	List<Goods> mList;
	@ViewInject(R.id.tv_price_all)
	TextView tv_price_all;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	double price_all;// 全部的钱
	/**
	 * Filled only from the server's moneysum when an order is created here; it stays 0 when the
	 * order id comes from the Intent.
	 */
	double price_true; // 实际支付的钱数
	double price;
	/**
	 * Only GetOrderThread sets it, and every branch of its request callback clears it again, so
	 * paying an already existing order never sets it.
	 */
	boolean isPaying;// 判断是否在支付中。避免重复点击
	/**
	 * Comes from the "orderid" extra or from the order-creation response; once it is set, later
	 * taps skip order creation.
	 */
	String orderno;// 订单号
	PayReq request;
	/**
	 * WeChat API handle built together with the activity object; initData registers the app id
	 * before any request is sent through it.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
			true);

	Thread orderThread;// 请求订单线程
	/**
	 * Order type from the "type" extra (0 when absent), forwarded unchanged as the "type" body
	 * field of the order request.
	 */
	int type;

	protected void initView() {
		setContentView(R.layout.activity_pay);
		ViewUtils.inject(this);
		// All three radio buttons route to onClick, which keeps exactly one of them checked.
		rb_weixin.setOnClickListener(this);
		rb_alipay.setOnClickListener(this);
		rb_bank.setOnClickListener(this);
	}

	@Override
	public void initData() {
		type = getIntent().getIntExtra("type", 0);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		tv_title_top.setText(getString(R.string.pay));
		// The basket is a serialized Goods list; GetOrderThread walks it to build the order's
		// params field.
		mList = (List<Goods>) getIntent().getSerializableExtra("list");
		// A missing price extra yields 0, which is shown as ¥0.0 because a double is concatenated.
		price_all = getIntent().getDoubleExtra("price", 0);
		price = price_all;
		tv_price_all.setText("¥" + price_all);
		tv_price.setText("¥" + price);
		// UnionPay is the default choice, so pay4way finds a checked method even if the user never
		// taps one.
		rb_bank.setChecked(true);
	}

	@OnClick(R.id.bt_topay)
	public void pay(View v) {
		// Rejects a repeat tap while an order is still being created.
		if (isPaying) {
			ToastUtils.showToast(this, "支付正在进行中，请不要重复点击");
			return;
		} else {
			// Read on every tap until an order exists. When the extra is present, the existing order
			// is paid directly and no new order is created; one made here is paid again on a retry.
			if (TextUtils.isEmpty(orderno)) {
				orderno = getIntent().getStringExtra("orderid");
			}
			if (TextUtils.isEmpty(orderno)) {
				orderThread = new GetOrderThread();
				orderThread.start();
			} else {
				pay4way();
			}
		}
	}

	// 判断支付类型
	private void pay4way() {
		// Each call spawns a new thread that checks the buttons in the order weixin, alipay, bank
		// and runs the first checked method; with none checked the thread ends without effect.
		new Thread() {
			public void run() {
				if (rb_weixin.isChecked()) {
					payByWeixin();
				} else if (rb_alipay.isChecked()) {
					payByAlipay();
				} else if (rb_bank.isChecked()) {
					payByBank();
				}
			};
		}.start();

	}

	/*
	 * 微信支付
	 */
	private void payByWeixin() {
		int price = (int) (price_true * 100);
		// 获取到调取微信支付的信息
		String url = String
				.format(UrlUtils.PAY_CHECK,
						orderno, 1);
		// Queries PAY_CHECK with the order id and channel code 1; payByBank uses the same URL with
		// 0. An empty response is treated as a network failure and only a toast is shown.
		String result = FileUtils.readhttpFile(url);
		if (TextUtils.isEmpty(result)) {
			ToastUtils.showToast(PayActivity.this, ""
					+ getResources().getString(R.string.internet_error));
		} else {
			// The signed prepay parameters are read from the first element of the "k" array and
			// copied field by field into the PayReq handed to the WeChat client.
			JSONObject obj = JSON.parseObject(result).getJSONArray("k")
					.getJSONObject(0);
			PayReq req = new PayReq();
			req.appId = obj.getString("appid");// 公众账号ID
			req.partnerId = obj.getString("partnerid");// 商户号
			req.prepayId = obj.getString("prepayid");// 预支付交易会话ID
			req.packageValue = obj.getString("package");// 扩展字段
			req.nonceStr = obj.getString("noncestr");// 随机字符串
			req.timeStamp = obj.getString("timestamp");// 时间戳
			req.sign = obj.getString("sign");// 签名
			// This only dispatches the request; no code in this class receives the WeChat payment
			// result.
			msgApi.sendReq(req);
		}
	}

	/**
	 * 银联支付
	 */
	private void payByBank() {
		// 最后一个参数为银联环境模式，00: 接入测试环境
		int price = (int) (price_true * 100);
		String url = String
				.format(UrlUtils.PAY_CHECK,
						orderno, 0);
		String result = FileUtils.readhttpFile(url);
		if (TextUtils.isEmpty(result)) {
			ToastUtils.showToast(PayActivity.this, ""
					+ getResources().getString(R.string.internet_error));
		} else {
			// UnionPay needs only the transaction number tn from the reply; a missing tn ends the
			// attempt with a retry toast.
			String tn = JSON.parseObject(result).getString("tn");
			if (TextUtils.isEmpty(tn)) {
				ToastUtils.showToast(PayActivity.this, "流水号获取失败，请重试");
			} else {
				// startPay opens the UnionPay control, whose outcome arrives later in
				// onActivityResult; the return value here only says whether the plugin is usable.
				int ret = UPPayAssistEx.startPay(this, null, null, tn, "00");
				if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
					// The negative button is the confirming action that installs the plugin, and
					// the positive button only dismisses the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UPPayAssistEx.installUPPayPlugin(PayActivity.this);
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					// This method runs on pay4way's worker thread, so the dialog is built here but
					// shown through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							builder.create().show();
						};
					});
				}
			}
		}
	}

	/**
	 * 支付宝支付
	 */
	private void payByAlipay() {
		HttpWorkTask task = new HttpWorkTask();
		// Unlike the other two channels, Alipay gets its order string from a POST to
		// PAY_CHECK_POST with paytype 2, handled in a callback rather than read inline.
		task.addBodyParams("orderid", orderno)
				.addBodyParams("paytype", "2")
				.sendPost(
						UrlUtils.PAY_CHECK_POST,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									final ResponseInfo<String> responseInfo) {
								// PayTask.pay blocks until the Alipay flow ends, so it runs on its
								// own thread, and the raw result string is posted to alipayHandler
								// for handling on the UI side.
								new Thread() {
									@Override
									public void run() {
										try {
											// 获取到的信息支需要用URLDecoder.decode进行转码
											String info = URLDecoder.decode(
													responseInfo.result,
													"utf-8");
											// 构造PayTask 对象
											PayTask alipay = new PayTask(
													PayActivity.this);
											// 调用支付接口，获取支付结果
											String result = alipay.pay(info);
											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											alipayHandler.sendMessage(msg);
										} catch (UnsupportedEncodingException e) {
											// Java guarantees UTF-8 support, so this branch is not
											// reached in practice.
											e.printStackTrace();
										}
									}
								}.start();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtils
										.showToast(PayActivity.this,
												""
														+ getResources()
																.getString(
																		R.string.internet_error));
							}
						});
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and finish the activity.
	 */
	private Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();
				String result = "";
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(PayActivity.this,
								"支付失败," + payResult.getMemo(),
								Toast.LENGTH_SHORT).show();
						result = "fail";
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Clearing all three and then re-checking only the tapped one keeps the choice exclusive,
		// which decides the single method pay4way picks.
		rb_weixin.setChecked(false);
		rb_alipay.setChecked(false);
		rb_bank.setChecked(false);
		switch (v.getId()) {
		case R.id.rb_weixin:
			rb_weixin.setChecked(true);
			break;

		case R.id.rb_alipay:
			rb_alipay.setChecked(true);
			break;
		case R.id.rb_bank:
			rb_bank.setChecked(true);
			break;
		default:
			break;
		}
	}

	/*
	 * 用于在银联支付后获取支付结果。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data there is nothing to report.
		if (data == null) {
			return;
		}
		/*************************************************
		 * 银联支付结果回调 success成功 fail失败cancel取消
		 ***********************************************/
		String msg = "";
		// The UnionPay control reports success, fail or cancel; any other value leaves msg empty
		// and shows a dialog without text.
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			ToastUtils.showToast(this, "支付完成");
			// Only success closes the screen; fail and cancel leave it open, so the user can retry
			// or choose another method.
			finish();
		} else {
			// 支付失败后
			if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Creates the server order off the main thread; without a logged-in user name it does nothing
	 * at all, and isPaying stays false.
	 */
	private class GetOrderThread extends Thread {
		@Override
		public void run() {
			String username = BaseApplication.getUserName();
			if (!TextUtils.isEmpty(username)) {
				// Set once there is a user, so a second tap is rejected while the order is being created.
				isPaying = true;
				// Builds the basket as a JSON array by hand, e.g. two goods give
				// [{"contentid":"5","count":"2"},{"contentid":"7","count":"1"}], while an empty
				// list gives []. Both values are sent as strings.
				StringBuffer sb = new StringBuffer();
				sb.append("[");
				for (int i = 0; i < mList.size(); i++) {
					Goods goods = mList.get(i);
					sb.append("{\"contentid\":\""
							+ goods.getContentid()
							+ "\",\"count\":\""
							+ goods.getCount()
							+ "\""
							+ "}");
					// Adds a comma after every item except the last, so the array stays valid.
					if (i != mList.size() - 1) {
						sb.append(",");
					}
				}
				sb.append("]");
				String reciveaddress = "";
				String reciveusername = "";
				// Address and recipient name are URL-encoded as UTF-8 before being added as body
				// params, while the phone number is sent as is; if encoding threw, both would stay
				// empty.
				try {
					reciveaddress = URLEncoder.encode(SPUtils.getAddress(),
							"utf-8");
					reciveusername = URLEncoder.encode(SPUtils.getName(),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ToastUtils.showToast(PayActivity.this, "正在生成订单");
				new HttpWorkTask().addBodyParams("type", type + "")
						.addBodyParams("username", username)
						.addBodyParams("params", sb.toString())
						.addBodyParams("reciveaddress", reciveaddress)
						.addBodyParams("reciveusername", reciveusername)
						.addBodyParams("recivephone", SPUtils.getPhone())
						.sendPost(
								UrlUtils.ORDER_GET,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										String result = responseInfo.result;
										if (TextUtils.isEmpty(result)) {
											ToastUtils
													.showToast(
															PayActivity.this,
															""
																	+ getResources()
																			.getString(
																					R.string.internet_error));
											isPaying = false;
										} else {
											// an answer that is no JSON object, or has no result, is a failure
											JSONObject obj = JSON.isValidObject(result) ? JSON
													.parseObject(result) : new JSONObject();
											boolean check_state = obj
													.getBooleanValue("result");
											if (!check_state) {
												isPaying = false;
											} else {
												// On success, the order id and the server-computed
												// amount replace local state, and the id is also
												// saved under "orderno" in shared preferences.
												orderno = obj
														.getString("orderid");
												price_true = obj
														.getDouble("moneysum");
												SPUtils.getSP()
														.edit()
														.putString("orderno",
																orderno)
														.apply();
												ToastUtils
														.showToast(
																PayActivity.this,
																"正在进行支付");
												// isPaying covers only order creation, so it is
												// cleared before payment starts.
												isPaying = false;
												// Result code 1 tells the caller that an order was
												// created, whatever the outcome of the payment that
												// follows.
												setResult(1);
												pay4way();
											}
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										ToastUtils
												.showToast(
														PayActivity.this,
														""
																+ getResources()
																		.getString(
																				R.string.internet_error));
										isPaying = false;
									}

								});
			}
		}
	}

}
