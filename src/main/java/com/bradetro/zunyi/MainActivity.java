/*
 * Hosts the app's main screen: five tab fragments share one FrameLayout inside a SlidingMenu whose
 * left panel is a MenuFragment. setTabSelection hides every created tab, resets the bottom bar
 * styling and then shows or lazily creates the chosen fragment, all in one transaction. Start-up
 * data comes from the launching Intent's extras, which are handed to the menu and tab fragments
 * and used for a background version check. Chat events from EMChatManager and two app broadcasts,
 * registered in onResume and removed in onStop, are turned into
 * MenuFragment.notifyNewMessageReceive calls on the UI thread. A login conflict shows a blocking
 * dialog, and a conflict flag in the saved state sends a recreated activity back to
 * WelcomActivity.
 */
package com.bradetro.zunyi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.zunyi.activity.UploadActivity;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.chat.DemoHelper;
import com.bradetro.zunyi.chat.ui.ChatActivity;
import com.bradetro.zunyi.fragment.BianMingFragment;
import com.bradetro.zunyi.fragment.MallFragment;
import com.bradetro.zunyi.fragment.MenuFragment;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.NewsMainFragment;
import com.bradetro.zunyi.fragment.TopNewsFragment;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.utils.CommoUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UIUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.model.EaseNotifier;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements EMEventListener so onEvent receives the chat events registered in onResume.
 */
public class MainActivity extends FragmentActivity implements
		EMEventListener {
	/**
	 * Assigned only on the non-conflict path of onCreate; setTabSelection depends on it.
	 */
	FragmentManager mFragmentManager;
	/**
	 * Each tab fragment stays null until its tab is first selected or it is found by tag after
	 * recreation; the tag strings must match those used in setTabSelection.
	 */
	NewsMainFragment mNewsFragment;
	TopNewsFragment mTopNewsFragment;
	BianMingFragment mBianMingFragment;
	MallFragment mTeChanFragment;
	NewsListFragment mTravalFragment;

	Resources mResources;
	FrameLayout frameLayout;
	TextView tv_title_top;
	ImageView iv_title_top;
	ImageView iv_shangchuan;
	ImageView iv_menu;
	ImageView iv_redian;
	ImageView iv_shenbian;
	ImageView iv_techan;
	ImageView iv_traval;
	ImageView iv_bianmin;
	TextView tv_redian;
	TextView tv_shenbian;
	TextView tv_techan;
	TextView tv_traval;
	TextView tv_bianmin;
	public SlidingMenu mMenu;
	public MenuFragment menuFragment;
	/**
	 * Written to the saved state, so a recreated activity with this flag set logs out instead of
	 * rebuilding the UI.
	 */
	public boolean isConflict = false;
	/**
	 * Set once the conflict dialog starts and not cleared in this class, so onNewIntent opens at
	 * most one conflict dialog per instance.
	 */
	private boolean isConflictDialogShow;
	private AlertDialog.Builder conflictBuilder;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	long exitTime = 0L;
	/**
	 * Built once, on the first onResume, and kept so later resumes do not build it again.
	 */
	EaseNotifier.EaseNotificationInfoProvider mNotificationProvider;
	
	int newsposition;
	/**
	 * Created lazily in onResume and reused, so onStop always unregisters the same object that was
	 * registered.
	 */
	BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The account was taken over before recreation, so the session is cleared and the UI is
		// not rebuilt.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			SPUtils.onLoginOut();
			startActivity(new Intent(this, WelcomActivity.class));
			finish();
		} else {
			mFragmentManager = getSupportFragmentManager();
			// After recreation the FragmentManager already holds the tab fragments; looking them
			// up by tag keeps setTabSelection from adding a second copy on top of a restored one.
			if (savedInstanceState != null) {
				mNewsFragment = (NewsMainFragment) mFragmentManager
						.findFragmentByTag("NewsFragment");
				mTopNewsFragment = (TopNewsFragment) mFragmentManager
						.findFragmentByTag("TopNewsFragment");
				mBianMingFragment = (BianMingFragment) mFragmentManager
						.findFragmentByTag("BianMingFragment");
				mTeChanFragment = (MallFragment) mFragmentManager
						.findFragmentByTag("TeChanFragment");
				mTravalFragment = (NewsListFragment) mFragmentManager
						.findFragmentByTag("TravalFragment");
			}
			// Order matters: views exist only after setContentView, initView reads mMenu so
			// initMenu must run first, and initData uses the views and mResources set in initView.
			setContentView(R.layout.slidingmenu_main);
			initMenu();
			initView();
			initData();
			checkVersion();
			BaseApplication.isInit = true;
			BaseApplication.addActivity(this);
		}
	}

	/**
	 * Passes the community and govern extras unchanged to MenuFragment. The replace is committed
	 * before setMenu attaches the inflated menu_frame view, which works because commit() only
	 * schedules the transaction.
	 */
	private void initMenu() {
		menuFragment = new MenuFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("community",
				getIntent().getSerializableExtra("community"));
		bundle.putSerializable("govern",
				getIntent().getSerializableExtra("govern"));
		menuFragment.setArguments(bundle);
		View view = getLayoutInflater().inflate(R.layout.menu_frame, null,
				false);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_menu_frame, menuFragment).commit();
		mMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
		mMenu.setMode(SlidingMenu.LEFT);
		// Swiping does not open the menu; it opens only through clickMenu's toggle.
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mMenu.setShadowWidthRes(R.dimen.shadow_width);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is stored statically for use elsewhere in the app.
		BaseApplication.windowWidth = dm.widthPixels;
		BaseApplication.windowHeight = dm.heightPixels;
		// The menu takes 60% of the screen width, e.g. 1080 px wide gives a 648 px menu.
		mMenu.setBehindWidth((dm.widthPixels * 6) / 10);
		mMenu.setFadeDegree(0.35f);
		mMenu.setMenu(view);
	}

	private void initView() {
		mResources = getResources();
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		tv_title_top = (TextView) findViewById(R.id.tv_title_top);
		iv_title_top = (ImageView) findViewById(R.id.iv_title_top);
		iv_shangchuan = (ImageView) findViewById(R.id.iv_shangchuan);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_redian = (ImageView) findViewById(R.id.iv_redian);
		iv_shenbian = (ImageView) findViewById(R.id.iv_shenbian);
		iv_techan = (ImageView) findViewById(R.id.iv_techan);
		iv_traval = (ImageView) findViewById(R.id.iv_traval);
		iv_bianmin = (ImageView) findViewById(R.id.iv_bianmin);
		tv_redian = (TextView) findViewById(R.id.tv_redian);
		tv_shenbian = (TextView) findViewById(R.id.tv_shenbian);
		tv_techan = (TextView) findViewById(R.id.tv_techan);
		tv_traval = (TextView) findViewById(R.id.tv_traval);
		tv_bianmin = (TextView) findViewById(R.id.tv_bianmin);
		
		// With a translucent status bar the content draws under it, so the stras_padding view is
		// given the status bar's height to push the content below it; the LayoutParams type
		// assumes that view's parent is a LinearLayout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusbarHeight = UIUtils.getStatusBarHeight(this);
			View v = mMenu.getContent().findViewById(R.id.stras_padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusbarHeight);
			v.setLayoutParams(params);
		}
	}

	/**
	 * Sends each result to the component that started the request: codes 1 and 4 go to the menu, 8
	 * and 9 to the news tab, 3 to the mall tab. Those fragments must already exist when their code
	 * arrives.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			menuFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 4:
			menuFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 5:
			// Request 5 comes from toUpload; a result code of 1 reloads TopNewsFragment starting
			// from 0.
			if(resultCode == 1){
				mTopNewsFragment.loadData(0);
			}
			break;
		case 8:
			mNewsFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 9:
			mNewsFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 3:
			mTeChanFragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	private void initData() {
		// Tab 0 is the default tab at start-up.
		setTabSelection(0);
	}

	/**
	 * Every call starts from a neutral state: all created tabs hidden, every icon and label
	 * unselected, image title shown. For example, going from tab 0 to tab 3 for the first time
	 * hides the news fragment and adds a MallFragment built from the goods extra. An index outside
	 * 0 to 4 leaves every tab hidden and none selected.
	 */
	public void setTabSelection(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		resetStyle();
		iv_title_top.setVisibility(View.VISIBLE);
		tv_title_top.setVisibility(View.INVISIBLE);
		switch (index) {
		case 0:
			iv_redian.setBackgroundResource(R.drawable.redian_selected);
			tv_redian.setTextColor(mResources.getColor(R.color.themecolor));
			if (mNewsFragment != null) {
				transaction.show(mNewsFragment);
			} else if (mNewsFragment == null) {
				mNewsFragment = new NewsMainFragment();
				Bundle bundle = new Bundle();
				List<Channel> list = new ArrayList<Channel>();
				// The list always has three entries, in the order news, video, photo; a missing
				// extra becomes a null entry.
				list.add((Channel) getIntent().getSerializableExtra("news"));
				list.add((Channel) getIntent().getSerializableExtra("video"));
				list.add((Channel) getIntent().getSerializableExtra("photo"));
				bundle.putSerializable("news", (Serializable) list);

				mNewsFragment.setArguments(bundle);
				transaction.add(R.id.frameLayout, mNewsFragment, "NewsFragment");
			}
			break;
		case 1:
			// Tab 1 shows the text title only if setTileTop has already set some text; otherwise
			// the image title stays.
			CharSequence tileTop = tv_title_top.getText();
			if (!TextUtils.isEmpty(tileTop)) {
				tv_title_top.setVisibility(View.VISIBLE);
				iv_title_top.setVisibility(View.INVISIBLE);
			}
			iv_shangchuan.setVisibility(View.VISIBLE);
			tv_shenbian.setTextColor(mResources.getColor(R.color.themecolor));
			iv_shenbian
					.setBackgroundResource(R.drawable.shenbian_selected);
			if (mTopNewsFragment != null) {
				transaction.show(mTopNewsFragment);
			} else {
				mTopNewsFragment = new TopNewsFragment();
				Bundle bundle = new Bundle();
				// Opens the list with an empty username, the community extra and isAround set to
				// true.
				bundle.putString("username", "");
				bundle.putSerializable("community",
						getIntent().getSerializableExtra("community"));
				bundle.putBoolean("isAround", true);
				mTopNewsFragment.setArguments(bundle);
				transaction.add(R.id.frameLayout, mTopNewsFragment,
						"TopNewsFragment");
			}
			break;
		case 2:
			tv_bianmin.setTextColor(mResources.getColor(R.color.themecolor));
			iv_bianmin
					.setBackgroundResource(R.drawable.bianmin_selected);
			if (mBianMingFragment != null) {
				transaction.show(mBianMingFragment);
			} else {
				mBianMingFragment = new BianMingFragment();
				transaction.add(R.id.frameLayout, mBianMingFragment,
						"BianMingFragment");
			}
			break;
		case 3:
			tv_techan.setTextColor(mResources.getColor(R.color.themecolor));
			iv_techan
					.setBackgroundResource(R.drawable.techan_selected);
			if (mTeChanFragment != null) {
				transaction.show(mTeChanFragment);
			} else {
				mTeChanFragment = new MallFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods",
						getIntent().getSerializableExtra("goods"));
				mTeChanFragment.setArguments(bundle);
				transaction.add(R.id.frameLayout, mTeChanFragment,
						"TeChanFragment");
			}
			break;
		case 4:
			tv_traval.setTextColor(mResources.getColor(R.color.themecolor));
			iv_traval
					.setBackgroundResource(R.drawable.traval_selected);
			if (mTravalFragment != null) {
				transaction.show(mTravalFragment);
			} else {
				// The list starts with an empty adapter; the URL pattern is the tourism channel's
				// item URL followed by time_%s.json, with the %s left for NewsListFragment.
				NewsAdapter adapter = new NewsAdapter(this,
						new ArrayList<>());
				Channel channel = (Channel) getIntent().getSerializableExtra(
						"tourism");
				mTravalFragment = new NewsListFragment(
						channel.getItemurl() + "time_%s.json", adapter,
						new NewsProtocol(channel.getItemname()), false);
				transaction.add(R.id.frameLayout, mTravalFragment,
						"TravalFragment");
			}
			break;
		default:
			break;
		}
		// One commit applies the hides and the show or add together, so two tabs are never visible
		// at once.
		transaction.commit();
	}

	/**
	 * Returns every tab to its unselected icon and colour and hides the upload icon, which only
	 * tab 1 shows again.
	 */
	private void resetStyle() {
		iv_shangchuan.setVisibility(View.INVISIBLE);
		iv_techan.setBackgroundResource(R.drawable.techan);
		iv_shenbian
				.setBackgroundResource(R.drawable.shenbian);
		iv_traval.setBackgroundResource(R.drawable.traval);
		iv_bianmin.setBackgroundResource(R.drawable.bianmin);
		iv_redian.setBackgroundResource(R.drawable.redian);
		tv_techan.setTextColor(mResources.getColor(R.color.text_unselected));
		tv_shenbian.setTextColor(mResources.getColor(R.color.text_unselected));
		tv_traval.setTextColor(mResources.getColor(R.color.text_unselected));
		tv_bianmin.setTextColor(mResources.getColor(R.color.text_unselected));
		tv_redian.setTextColor(mResources.getColor(R.color.text_unselected));
	}

	/**
	 * 设置顶部标题 Change title_top
	 */
	public void setTileTop(String title) {
		// The text stays after a tab switch, which hides it; selecting tab 1 shows it again
		// because the text is no longer empty.
		tv_title_top.setText(title);
		tv_title_top.setVisibility(View.VISIBLE);
		iv_title_top.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fragments that have never been created are skipped, since hide needs an added fragment.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mNewsFragment != null) {
			transaction.hide(mNewsFragment);
		}
		if (mTopNewsFragment != null) {
			transaction.hide(mTopNewsFragment);
		}
		if (mTeChanFragment != null) {
			transaction.hide(mTeChanFragment);
		}
		if (mTravalFragment != null) {
			transaction.hide(mTravalFragment);
		}
		if (mBianMingFragment != null) {
			transaction.hide(mBianMingFragment);
		}
	}

	/**
	 * Each select method maps one bottom-bar item to its tab index in setTabSelection.
	 */
	public void selectNews(View view) {
		setTabSelection(0);
	}

	public void selectAround(View view) {
		setTabSelection(1);
	}

	public void selectBm(View view) {
		setTabSelection(2);
	}

	public void selectTeChan(View view) {
		setTabSelection(3);
	}

	public void selectTraval(View view) {
		setTabSelection(4);
	}

	public void clickMenu(View view) {

		mMenu.toggle();
	}

	public void toUpload(View view) {
		// Request code 5 is what onActivityResult checks to reload TopNewsFragment after an
		// upload.
		startActivityForResult(new Intent(this, UploadActivity.class).putExtra(
				"type", 1), 5);
	}
	/**
	 * Reads the installed versionName on a worker thread and compares it with the version extra
	 * using CommoUtils.compareVersion; only a negative result, installed older than server,
	 * prompts. With no version extra nothing happens. If the package lookup fails, appVersion
	 * stays null and is passed as it is. The builder is set up on the worker thread, but create
	 * and show are posted to the UI thread.
	 */
	private void checkVersion(){
		new Thread(){
			@Override
			public void run() {
				String appVersion = null;
				try {
					PackageManager manager = getPackageManager();
					PackageInfo info = manager.getPackageInfo(getPackageName(),0);
					appVersion = info.versionName; // 版本名
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				final String serviceVersion = getIntent().getStringExtra("version");
				if(!TextUtils.isEmpty(serviceVersion)){
					// A prompt appears only when the installed version is older than the server one.
					if(CommoUtils.compareVersion(appVersion, serviceVersion) < 0){

						// A one-element array lets the UI-thread Runnable store the dialog from
						// inside an anonymous class.
						final AlertDialog[] dialog = new AlertDialog[1];
						final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("提示");
						builder.setMessage("检查到新版本 " + " V " + serviceVersion);
						final String finalUrl = getIntent().getStringExtra("apksrc");
						// The upgrade button opens the apksrc extra with ACTION_VIEW.
						builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri
										.parse(finalUrl);
								intent.setData(content_url);
								dialog.dismiss();
								startActivity(intent);

							}
						}).setNegativeButton("忽略", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog[0] = builder.create();
								dialog[0].show();
							}
						});
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				BaseApplication.exit();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		
		case EventNewMessage: { // 普通消息
			final EMMessage message = (EMMessage) event.getData();

			// 提示新消息
			DemoHelper.getInstance().getNotifier().onNewMsg(message);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					menuFragment.notifyNewMessageReceive(6);
				}
			});
			break; 
		}
		case EventOfflineMessage: {
			int count = getUnreadMsgCountTotal();
			// Offline messages mark the menu only when some non-chat-room message is unread.
			if(count > 0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					menuFragment.notifyNewMessageReceive(6);
				}
			});
			}
			break;
		}

		case EventConversationListChanged: {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					menuFragment.notifyNewMessageReceive(5);
				}
			});
		break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Chat rooms are left out of the total: with 7 unread messages overall and 3 of them in chat
	 * rooms, the result is 4.
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for(EMConversation conversation:EMChatManager.getInstance().getAllConversations().values()){
			if(conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount=chatroomUnreadMsgCount+conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal-chatroomUnreadMsgCount;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call in onCreate.
		BaseApplication.removeActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onStop. RECEIVE_HOUSE sends code 2 to the
		// menu and RECEIVE_MESSAGE sends code 6.
		if(mReceiver == null){
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (intent.getAction()) {
					case "com.bradetro.zunyi.RECEIVE_HOUSE":
						menuFragment.notifyNewMessageReceive(2);
						break;
					case "com.bradetro.zunyi.RECEIVE_MESSAGE":
						menuFragment.notifyNewMessageReceive(6);
						break;
					default:
						break;
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradetro.zunyi.RECEIVE_HOUSE");
		filter.addAction("com.bradetro.zunyi.RECEIVE_MESSAGE");
		registerReceiver(mReceiver, filter);
		
		if(mNotificationProvider == null){
		// Only getLaunchIntent supplies a value; the other callbacks return null or 0.
		mNotificationProvider = new EaseNotifier.EaseNotificationInfoProvider() {
			
			@Override
			public String getTitle(EMMessage message) {
				return null;
			}

			@Override
			public int getSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String getDisplayedText(EMMessage message) {
				return null;
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
				return null;
			}

			@Override
			public Intent getLaunchIntent(EMMessage message) {
				// With no logged-in user no launch intent is given; otherwise the notification
				// opens ChatActivity with chatType 1 and the sender's username as userId.
				Intent intent = null;
				//获得当前用户名
				String currentuser = BaseApplication.getUserName();
				if (TextUtils.isEmpty(currentuser)) {
					intent = null;
				}else{
					//创建一个chat的intent
					intent = new Intent(MainActivity.this, ChatActivity.class);
					//设置CHATTYPE参数
					intent.putExtra("chatType", 1);
					intent.putExtra("userId", message.getUserName());
				}
				return intent;
			}
		};
		//set notification options will override the default ones
		DemoHelper.getInstance().getNotifier().setNotificationInfoProvider(mNotificationProvider);
		}
		DemoHelper.getInstance().pushActivity(this);
		// Subscribes to the three event types that onEvent's switch handles; onStop removes this
		// subscription.
		EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] {
EMNotifierEvent.Event.EventNewMessage,EMNotifierEvent.Event.EventOfflineMessage,EMNotifierEvent.Event.EventConversationListChanged });
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors onResume, so each resume and stop pair registers the listener and receiver
		// exactly once.
		EMChatManager.getInstance().unregisterEventListener(this);
		unregisterReceiver(mReceiver);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 帐号在别处登录时弹出提示
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before super so the flag is in the bundle onCreate checks after recreation.
		outState.putBoolean("isConflict", isConflict);
		super.onSaveInstanceState(outState);
	}
	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		DemoHelper.getInstance().logout(false,null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								SPUtils.onLoginOut();
								startActivity(new Intent(MainActivity.this,WelcomActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
