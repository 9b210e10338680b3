/*
 * Shows one product passed in the launching Intent under "content": its name, formatted price,
 * parameters, description and a swipeable gallery built from its ';'-separated image URLs, with a
 * "current/total" page label. Both bottom buttons add the product to the application-wide cart
 * held by BaseApplication. The checkout button then opens GoodsCarActivity and closes this screen
 * with result code 3, as the back action also does. share builds a link tagged with the user name
 * and, once a platform reports completion, posts a request to the SCORE endpoint.
 */
package com.bradetro.zunyi.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{
	
	DecimalFormat df;
	BitmapUtils utils;
	Goods goods;
	List<Goods> mList;
	TextView tv_name,tv_price,tv_detail,tv_params,tv_jiesuan,tv_page,
	tv_car;
	ViewPager mViewPager;
	/**
	 * One ImageView per image URL, kept for the life of the screen; the pager adapter adds and
	 * removes these same instances instead of creating new ones.
	 */
	List<ImageView> mImages;
	/**
	 * The gallery URLs, also used as the page label's total, so they are only set when the goods
	 * has images.
	 */
	String[] urls;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_detail_goods);
		setStatusBarColor(R.color.gray);
		utils = new BitmapUtils(this);
		((TextView)findViewById(R.id.tv_title_top)).setText("商品详情");
		
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		tv_jiesuan.setOnClickListener(this);
		tv_car = (TextView) findViewById(R.id.tv_car);
		tv_car.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_params = (TextView) findViewById(R.id.tv_params);
		tv_page = (TextView) findViewById(R.id.tv_page);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based, so with three URLs the first page reads "1/3".
				tv_page.setText((position+1)+"/"+urls.length);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	public void initData() {
		df = new DecimalFormat("#0.00");
		// The goods must be present, because every following line dereferences it.
		goods = (Goods) getIntent().getSerializableExtra("content");
		tv_name.setText(goods.getName());
		// With the pattern "#0.00", a pricing of 5 shows as "¥5.00" and 0.5 as "¥0.50".
		tv_price.setText("¥"+df.format(goods.getPricing()));
		tv_params.setText(goods.getParams());
		tv_detail.setText(goods.getDesc());
		tv_jiesuan.setText("去结算");
		if(!TextUtils.isEmpty(goods.getImgsrc())){
			if(mImages==null){
				mImages = new ArrayList<ImageView>();
			}
			// A string with two entries separated by ';' yields two URLs and so two pages.
			urls = goods.getImgsrc().split(";");
			for(int i=0;i<urls.length;i++){
				ImageView view = new ImageView(this);
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// BitmapUtils fetches each URL into its own view, and index i keeps the views in
				// URL order.
				utils.display(view, urls[i]);
				mImages.add(i, view);
			}
			mViewPager.setAdapter(new PagerAdapter() {
				
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// The view returned here is also the key object, which is why isViewFromObject
					// compares by identity.
					container.addView(mImages.get(position));
					return mImages.get(position);
				}
				
				@Override
				public int getCount() {
					return mImages.size();
				}
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view==object;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					// Detaches the stored view so it can be added again when the page comes back
					// into range.
					container.removeView(mImages.get(position));
				}
			});
		}
	}
	
	public void share(View v){
		String userName = BaseApplication.getUserName();
		// With no user name or no goods there is nothing to tag the link with, so sharing does
		// nothing.
		if(TextUtils.isEmpty(userName)||goods==null){
			return;
		}
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		int year =new Date().getYear();
		oks.setTitle(goods.getName());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(goods.getShareLink()+"?tjm=ZHHC"+year+userName);
		// text是分享文本
		oks.setText(goods.getDesc());
		// 分享网络图片，取第一张
		String imgUrl = goods.getPicsrc().split(";")[0];
		// An image is attached only when that entry is longer than 10 characters; otherwise the
		// share goes out without one.
		if(imgUrl!=null&&imgUrl.length()>10){
			oks.setImageUrl(imgUrl);
		}
		oks.setUrl(goods.getShareLink()+"?tjm=ZHHC"+year+userName);
		// site是分享此内容的网站名称
		oks.setSite("智慧汇川");
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				// Errors, cancels and this request's own result are all ignored. Only a completed
				// share sends this post of the stored user name with type "3".
				new HttpWorkTask().addBodyParams("username",SPUtils.getSP().getString("username", ""))
				.addBodyParams("type", "3").sendPost(UrlUtils.SCORE, new RequestCallBack() {					
					@Override
					public void onSuccess(ResponseInfo responseInfo) {
					}
					
					@Override
					public void onFailure(HttpException e, String msg) {
					}
				});
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
			}
		});

		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void toBack(View v) {
		// Uses the same result code as checkout, so the caller sees both exits alike.
		setResult(3);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so both buttons add the goods; checkout adds it first and then
		// opens the cart.
		BaseApplication.getApplication().addGoods(goods);
		switch (v.getId()) {
		case R.id.tv_jiesuan:
			startActivity(new Intent(this, GoodsCarActivity.class));
			// Result 3 plus finish removes this screen once the cart is shown.
			setResult(3);
			finish();
			break;
		case R.id.tv_car:			
			ToastUtils.showToast(this, "成功加入购物车");
			break;
		default:
			break;
		}
	}
}
