/*
 * Builds the left-hand menu: a list of user rows read from shared preferences, plus a weather
 * header filled from the device location. onCreateView wires the views, fills the menu and starts
 * AMap location updates. Each location fix is saved to preferences and, until a weather response
 * has been parsed, starts an HTTP fetch on an RxJava IO thread whose text is handed to the
 * handler, which parses it and fills the header. Menu clicks dispatch by row position, so the row
 * order built in initData is shared with onItemClick and notifyNewMessageReceive.
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.activity.CommunityActivity;
import com.bradetro.zunyi.activity.EmptyActivity;
import com.bradetro.zunyi.activity.GiftActivity;
import com.bradetro.zunyi.activity.MessageActivity;
import com.bradetro.zunyi.activity.OrderListActivity;
import com.bradetro.zunyi.activity.SaveActivity;
import com.bradetro.zunyi.activity.SettingActivity;
import com.bradetro.zunyi.adapter.MenuAdapter;
import com.bradetro.zunyi.bean.Channel;
import com.bradetro.zunyi.bean.MenuItem;
import com.bradetro.zunyi.bean.Weather;
import com.bradetro.zunyi.chat.ui.ContactActivity;
import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.LogUtils;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UIUtils;
import com.bradetro.zunyi.utils.WeatherUtils;
import com.bradetro.zunyi.utils.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MenuFragment extends Fragment  {
    private ImageView mIv_weather_icon;
    private TextView mTv_city;
    private TextView mTv_temp;
    private TextView mTv_weaher;
    private ListView mListView;
    private MenuAdapter mAdapter;
    //是否已获取到天气
    boolean isGetWeather;
    // Started with each view, stopped when the view goes.
    AMapLocationClient mLocationClient;
    /**
     * Receives the raw weather text on the looper of the thread that created the fragment, so the
     * header views are touched there rather than on the IO thread. The text must be a JSON object
     * holding a "weatherinfo" object, which fastjson maps onto Weather. A JSONException drops the
     * message and leaves isGetWeather false, so the next location fix asks again.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Weather weather;
            try {
                weather = com.alibaba.fastjson.JSONObject.parseObject(new org.json.JSONObject((String) msg.obj).getJSONObject("weatherinfo").toString(),Weather.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mTv_city.setText(weather.getCity());
            mTv_temp.setText(weather.getTemp1());
            mTv_weaher.setText(weather.getWeather1());
            mIv_weather_icon.setBackgroundResource(WeatherUtils.getWeatherIconRes(weather.getWeather1()));
            // Set only after the views are filled; the location listener reads it to stop issuing
            // further weather requests.
            isGetWeather = true;
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_left, container, false);
        initView(view);
        initData();
        initWeather();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mLocationClient is created by initWeather in every onCreateView, so it is set whenever a
        // view existed; stopping here ends the repeated 20000 ms fixes that would otherwise keep
        // calling the listener after the view is gone.
        mLocationClient.stopLocation();
    }

    private void initView(View view) {
        ImageView mIv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        mIv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the host activity with request code 4, so the result goes to the
                // activity's onActivityResult; this fragment's onActivityResult runs only if the
                // activity passes it on.
                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 4);
            }
        });
        //城市
        mTv_city = (TextView) view.findViewById(R.id.tv_city);
        //气温
        mTv_temp = (TextView) view.findViewById(R.id.tv_temp);
        //天气
        mTv_weaher = (TextView) view.findViewById(R.id.tv_weaher);
        //天气图标
        mIv_weather_icon = (ImageView) view.findViewById(R.id.iv_weather_icon);
        mListView = (ListView) view.findViewById(R.id.lv_menu);
        // From API 19 on, the spacer view stras_padding is given the status bar height in pixels,
        // so the items below it start that far down; on older versions its height stays as
        // inflated.
        if (Build.VERSION.SDK_INT >= 19) {
            int padding = UIUtils.getStatusBarHeight(getActivity());
            View v = view.findViewById(R.id.stras_padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding);
            v.setLayoutParams(params);
        }

    }

    /**
     * Rows are added in a fixed order: 0 user, 1 headlines, 2 orders, 3 community, 4 favourites, 5
     * friends, 6 messages. The click switch below and notifyNewMessageReceive address rows by
     * these indices, so inserting or reordering a row means changing both.
     */
    private void initData() {
        List<MenuItem> list = new ArrayList<>();
        String username = SPUtils.getSP().getString("username", "未登录");
        boolean isVolunteer = SPUtils.isVolunteer();
        // Volunteers get the xin drawable on the user row, the same one onActivityResult sets when
        // it refreshes that row.
        if (isVolunteer) {
            list.add(new MenuItem(username, R.drawable.icon_people,R.drawable.xin));
        } else {
            list.add(new MenuItem(username, R.drawable.icon_people));
        }
        list.add(new MenuItem("我的头条", R.drawable.icon_toutiao));
        MenuItem item_house = new MenuItem("我的订单", R.drawable.icon_dingdan);
        // The orders row shows a red dot when the RECEIVE_HOUSE flag was left true; clicking the
        // row clears both the dot and the flag.
        if(SPUtils.getSP().getBoolean("RECEIVE_HOUSE",false)){
            item_house.setMoreRes(R.drawable.circle_red_5_5);
        }
        list.add(item_house);
        list.add(new MenuItem("我的社区", R.drawable.icon_shequ));
        list.add(new MenuItem("我的收藏", R.drawable.icon_save));
        list.add(new MenuItem("我的好友", R.drawable.icon_friends));
        MenuItem item_message = new MenuItem("我的消息", R.drawable.icon_message);
        if(SPUtils.getSP().getBoolean("RECEIVE_MESSAGE",false)){
            item_message.setMoreRes(R.drawable.circle_red_5_5);
        }
        list.add(item_message);

        mAdapter = new MenuAdapter(getActivity(), list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
                String username = BaseApplication.getUserName();
                // No click does anything while BaseApplication reports no user name, whatever the
                // user row shows.
                if (username != null) {
                    Intent intent;
                    switch (position) {
                        case 0:
                            //我的头像
                            intent = new Intent(getActivity(), GiftActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            //我的头条
                            intent = new Intent(getActivity(),EmptyActivity.class).putExtra("type", "topnews").putExtra("username", username)
                                    .putExtra("title","我的头条");
                            startActivity(intent);
                            break;
                        case 2:
                            //我的订单
                            if(item.getMoreRes()!=0&&item.getMoreRes()!=-1){
                                item.setMoreRes(-1);
                                mAdapter.notifyDataSetChanged();
                                SPUtils.getSP().edit().putBoolean("RECEIVE_HOUSE",false).apply();
                            }
                            intent = new Intent(getActivity(), OrderListActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            //我的社区
                            String community = SPUtils.getSP().getString("community", "");
                            // Needs the fragment's arguments to carry the community channel list
                            // under "community"; the same list is passed on to whichever activity
                            // opens.
                            List<Channel> communitys = (List<Channel>) getArguments().getSerializable("community");
                            if(TextUtils.isEmpty(community)){
                                ToastUtils.showToast(getActivity(),"您未设置您所在社区，请设置社区");
                                startActivity(new Intent(getActivity(),CommunityActivity.class).putExtra("community",(Serializable) communitys));
                            }else {
                                // One EmptyActivity is started for each channel whose item name
                                // equals the saved community, so no match opens nothing and
                                // duplicate names open several.
                                for (Channel channel : communitys) {
                                    if (channel.getItemname().equals(community))
                                        startActivity(new Intent(getActivity(), EmptyActivity.class).putExtra("type", "news")
                                                .putExtra("content", channel)
                                                .putExtra("community", (Serializable) communitys)
                                                .putExtra("communitys", (Serializable) communitys));
                                }
                            }
                            break;
                        case 4:
                            //我的收藏
                            intent = new Intent(getActivity(), SaveActivity.class);
                            intent.putExtra("username", username);
                            startActivity(intent);
                            break;
                        case 5:
                            //我的好友
                            if(item.getMoreRes()!=0&&item.getMoreRes()!=-1){
                                item.setMoreRes(-1);
                                mAdapter.notifyDataSetChanged();
                            }
                            startActivity(new Intent(getActivity(), ContactActivity.class));

                            break;
                        case 6:
                            //我的消息
                            if(item.getMoreRes()!=0&&item.getMoreRes()!=-1){
                                item.setMoreRes(-1);
                                mAdapter.notifyDataSetChanged();
                                SPUtils.getSP().edit().putBoolean("RECEIVE_MESSAGE",false).apply();
                            }
                            intent = new Intent(getActivity(), MessageActivity.class);
                            startActivity(intent);
                            break;
                    }
                }

            }
        });

    }

    /**
     * @Description: 用户信息改变之后刷新菜单
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored: on any result, row 0 is reloaded from
        // preferences, its name falling back to "未登录" and its extra drawable set to xin for
        // volunteers or -1 otherwise, then the list redraws.
        mAdapter.getItem(0).setItemName(SPUtils.getSP().getString("username", "未登录"));
        if(SPUtils.isVolunteer()){
            mAdapter.getItem(0).setMoreRes(R.drawable.xin);
        }else {
            mAdapter.getItem(0).setMoreRes(-1);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @Description: 通知有新消息
     * @param position:位置
     */
    public void notifyNewMessageReceive(int position){
        // position is a row index as laid out in initData; calls made before the adapter exists,
        // or with an index at or past the row count (for example 7 with seven rows), are ignored.
        if(mAdapter!=null&&mAdapter.getCount()>position){
            mAdapter.getItem(position).setMoreRes(R.drawable.circle_red_5_5);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @Description: 开始定位，首次定位成功后获取天气
     */
    public void initWeather() {
        // Called for each fix; an error code of 0 means success, and any other code is only
        // logged.
        AMapLocationListener mLocationListener = new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        double latitude = aMapLocation.getLatitude();//获取纬度
                        double longtitude = aMapLocation.getLongitude();//获取经度
                        String city = aMapLocation.getCity();
                        String location = aMapLocation.getStreet()+aMapLocation.getStreetNum();
                        // Every successful fix overwrites latitude, longtitude, city and location
                        // in preferences, the coordinates stored as decimal strings.
                        SPUtils.getSP().edit().putString("latitude", latitude+"")
                                .putString("longtitude",longtitude+"")
                                .putString("city", city)
                                .putString("location",location).apply();
                        // An empty city (the address was not found) asks for no weather.
                        if(!isGetWeather && !TextUtils.isEmpty(city)){
                            // The last character of the city name is dropped before the id lookup,
                            // so a three-character name is looked up by its first two; the id
                            // fills the placeholder in UrlUtils.WEATHER.
                            String url = String.format(UrlUtils.WEATHER,
                                    WeatherUtils.getCityIdByName(city.substring(0,city.length()-1)));
                            // The fetch runs on an RxJava IO thread and an empty or null result
                            // sends nothing. Because isGetWeather stays false until the handler
                            // parses a reply, each fix 20000 ms later tries again, and several
                            // requests can be in flight at once.
                            Observable.just(url).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                                @Override
                                public void call(String url) {
                                    String result = FileUtils.readhttpFile(url);
                                    if (!TextUtils.isEmpty(result)) {
                                        Message msg =  handler.obtainMessage();
                                        msg.obj = result;// 设置消息
                                        handler.sendMessage(msg);
                                    }
                                }
                            });

                        }
                    } else {
                        //定位失败。ErrCode->错误码，errInfo->错误详细信息。
                        LogUtils.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
        //初始化定位
        mLocationClient = new AMapLocationClient(BaseApplication.getInstance());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //声明mLocationOption对象
        AMapLocationClientOption mLocationOption;
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置为false，按间隔持续定位
        mLocationOption.setOnceLocation(false);
        //设置wifi主动定位
        mLocationOption.setWifiActiveScan(true);
        //不允许使用模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(20000);
        mLocationClient.setLocationOption(mLocationOption);
        // Once started, it keeps delivering fixes at the 20000 ms interval until onDestroyView
        // stops it.
        mLocationClient.startLocation();
    }
}
