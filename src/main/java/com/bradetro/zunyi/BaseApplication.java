/*
 * Application startup and app-wide static state: onCreate installs a crash logger, records the
 * main-thread Handler and thread id, and configures the chat helper, ad banners and the
 * GalleryFinal picker before saving the launcher icon to a file. Static lists hold the live
 * BaseActivity instances, added and removed by that class, and a cart of Goods merged by content
 * id. getUserName reads the stored user name and, when none is stored, sends the user to
 * LoginActivity through the first registered activity.
 */
package com.bradetro.zunyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.bradetro.zunyi.activity.LoginActivity;
import com.bradetro.zunyi.bean.Goods;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.XUtilsImageLoader;
import com.galribex.AdViewTargeting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends MultiDexApplication {
	public static BaseApplication application;
	public static Handler handler;
	public static long MainThreadId;
	public  static int windowWidth;
	public  static int windowHeight;
	public static String currentUserNick="";
	/**
	 * Cart shared by the whole process; its entries are the Goods objects passed to addGoods, each
	 * carrying its own count.
	 */
	private static List<Goods> mList = new ArrayList<>();
	private boolean aBoolean;
	public static boolean isInit;
	private static List<Activity> mActivitys = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first so that a crash in the setup below is still logged.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
		// Created on the thread running onCreate, which is the main thread, so work posted to it
		// runs on the UI thread.
		handler = new Handler();
		MainThreadId = android.os.Process.myTid();
		// Until this line runs, getApplication and getInstance return null.
		application = this;
		DemoHelper.getInstance().init(this);

		// 设置广告数据更新模式
		AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);

		// 设置Banner的尺寸
		AdViewTargeting.setAdSize(AdViewTargeting.AdSize.BANNER_SMART);

		// 设置bannerView上的关闭按钮模式
		AdViewTargeting.setBannerSwitcherMode(AdViewTargeting.BannerSwitcher.CANCLOSED);


		ThemeConfig theme = new ThemeConfig.Builder().setTitleBarBgColor(getResources().getColor(R.color.themecolor)).build();
		// Camera, editing, rotatable square cropping and preview are enabled in the default picker
		// configuration.
		FunctionConfig functionConfig = new FunctionConfig.Builder()
				.setEnableCamera(true)
				.setEnableEdit(true)//裁剪相关
				.setEnableCrop(true)//图片裁剪
				.setEnableRotate(true)//裁剪的时候是否能旋转
				.setCropSquare(true)//裁剪的时候是否为正方形
				.setEnablePreview(true)
				.build();


		ImageLoader imageloader = new XUtilsImageLoader(this);
		CoreConfig coreConfig = new CoreConfig.Builder(this, imageloader, theme)
				.setDebug(BuildConfig.DEBUG)
				.setFunctionConfig(functionConfig)
				.build();
		GalleryFinal.init(coreConfig);


		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		FileUtils.bmp2File(bmp, FileUtils.APPICON);
	}

	public static BaseApplication getApplication() {
		return application;
	}
	public static BaseApplication getInstance() {
		return application;
	}
	public static Handler getHandler() {
		return handler;
	}


	public static List<Activity> getActivitys() {
		return mActivitys;
	}

	public static void addActivity(Activity mActivity) {
		BaseApplication.mActivitys.add(mActivity);
	}

	public static void removeActivity(Activity mActivity) {
		BaseApplication.mActivitys.remove(mActivity);
	}

	/**
	 * Finishes each registered activity without clearing the list; each BaseActivity removes
	 * itself later, in onDestroy.
	 */
	public static void exit() {
		for (Activity mActivity : mActivitys) {
			mActivity.finish();
		}
	}


	public static String getUserName(Context context) {
		// getUserName() already prompts for login when no user is stored
		return getUserName();
	}

	/**
	 * An empty stored name yields null, after a toast and a LoginActivity started for result with
	 * request code 1 from the first registered activity, so that activity receives the login
	 * result.
	 */
	public static String getUserName() {
        String username = SPUtils.getSP().getString("username", "");

        if (TextUtils.isEmpty(username)){
            ToastUtils.showToast(BaseApplication.getActivitys().get(0), "您未登录，请先登陆");
            BaseApplication.getActivitys().get(0).startActivityForResult(new Intent(BaseApplication.getActivitys()
                    .get(0),LoginActivity.class),1);
            username = null;
        }
        return username;
    }

	public static List<Goods> getGoodsCar() {
		return mList;
	}


	/**
	 * Merges by content id: with a cart holding A at count 2, adding A raises it to 3, while
	 * adding B sets B's count to 1 and appends it.
	 */
	public static void addGoods(Goods item) {
        Boolean flag = false;
        for (int i = 0; i < mList.size(); i++) {
            Goods mGoods = mList.get(i);
            if (mGoods.getContentid().equals(item.getContentid())) {
                flag = true;
                mGoods.setCount(mGoods.getCount() + 1);
                mList.set(i, mGoods);
            }
        }
        if (!flag) {
            item.setCount(1);
            mList.add(item);

        }
	}
	private class MyUncaughtExceptionHandler  implements Thread.UncaughtExceptionHandler{

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The trace is written to FileUtils.LOGPATH and the process is then killed here, so no
			// previously installed handler runs.
			ex.printStackTrace();
			String errorInfo = getErrorInfo(ex);
			FileUtils.string2File(errorInfo, FileUtils.LOGPATH);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		private String getErrorInfo(Throwable  ex) {
			Writer writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			ex.printStackTrace(pw);
			// Closing the PrintWriter flushes the trace into the StringWriter before its text is
			// read.
			pw.close();
			return writer.toString();
		}
	}

}
