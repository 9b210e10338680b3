/*
 * Hosts five tabbed pages in a ViewPager, with a row of five TextViews acting as tab buttons.
 * initView wires the views, builds the pager adapter and registers this activity as the page
 * listener; initData then opens page 0. Taps and swipes both end in selectFragment, which recolors
 * the row and moves the pager, while onPageSelected records the visible position in index. The
 * inner adapter creates pages on demand and caches the first three in mFragments. onBackPressed
 * lets the first page's web view consume back presses while it has history.
 */
package com.bradetro.zunyi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.NewsAdapter;
import com.bradetro.zunyi.fragment.MedicineFragment;
import com.bradetro.zunyi.fragment.NewsListFragment;
import com.bradetro.zunyi.fragment.WebFragment;
import com.bradetro.zunyi.protocol.NewsProtocol;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康
 */
public class HelthActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.rl_top)
    RelativeLayout rl_top;

    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.tv_title_top)
    TextView tv_title_top;

    @ViewInject(R.id.tv_yuyue)
    TextView tv_yuyue;
    @ViewInject(R.id.tv_service)
    TextView tv_service;
    @ViewInject(R.id.tv_yaopin)
    TextView tv_yaopin;
    @ViewInject(R.id.tv_zixun)
    TextView tv_zixun;
    @ViewInject(R.id.tv_action)
    TextView tv_action;

    /**
     * Ordered so that list position equals page index: entries 0 to 4 match the channels titles
     * and the cases in getItem.
     */
    List<TextView>textViews;

    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    /**
     * Its length (five) is the page count, and each entry is the title of the page at the same
     * position.
     */
    String[] channels = new String[]{"预约挂号", "医疗服务", "常用药品", "健康资讯","讲座活动"};

    /**
     * Cache keyed by page position; getItem returns a stored fragment instead of building a new
     * one, but only positions 0 to 2 are ever stored.
     */
    SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    FragmentAdapter adapter;
    /**
     * Set when page 0 is first built and null until then, which onBackPressed checks before using
     * it.
     */
    WebFragment guaHaoFragment;//医院预约挂号
    /**
     * Updated only from onPageSelected, so it keeps its default 0 until the first real page
     * change.
     */
    int index;

    public void initView(){

        setStatusBarColor(R.color.green);
        setContentView(R.layout.activity_helth);
        ViewUtils.inject(this);
        tv_title_top.setText("健康");
        tv_title_top.setTextColor(getResources().getColor(R.color.green));
        rl_top.setBackgroundColor(getResources().getColor(R.color.white));
        iv_back.setImageResource(R.drawable.back_green);

        textViews=new ArrayList<>();
        textViews.add(tv_yuyue);
        textViews.add(tv_service);
        textViews.add(tv_yaopin);
        textViews.add(tv_zixun);
        textViews.add(tv_action);

        // Keeps up to three pages on each side alive; with five pages, from page 0 pages 1 to 3
        // are retained and page 4 may be destroyed and rebuilt later.
        mViewPager.setOffscreenPageLimit(3);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Needs initView to have run first, since selectFragment uses textViews and mViewPager.
     */
    public void initData(){
        selectFragment(0);
    }

    @OnClick({R.id.tv_yuyue, R.id.tv_service, R.id.tv_yaopin, R.id.tv_zixun, R.id.tv_action})
    public void onTextClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yuyue://预约挂号
                selectFragment(0);
                break;
            case R.id.tv_service://医疗服务
                selectFragment(1);
                break;
            case R.id.tv_yaopin://常用药品
                selectFragment(2);
                break;
            case R.id.tv_zixun://健康资讯
                selectFragment(3);
                break;
            case R.id.tv_action://讲座活动
                selectFragment(4);
                break;
            default:
                break;
        }
    }

    /**
     * Any pos outside 0 to 4 leaves every tab in the unselected colors. After a tap,
     * setCurrentItem triggers onPageSelected, which calls this again with the same position; the
     * pager already shows that page, so the second setCurrentItem fires no listener and the calls
     * stop.
     */
    public void selectFragment(int pos) {//切换对应tab
        for (int i=0;i<textViews.size();i++){
            TextView tv=textViews.get(i);
            if (i!=pos){
                tv.setTextColor(getResources().getColor(R.color.text_unselected));
                tv.setBackgroundColor(getResources().getColor(R.color.white));
            }else {
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundColor(getResources().getColor(R.color.green));
            }
        }
        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded before recoloring so onBackPressed knows which page is showing.
        index=position;
        selectFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // Back navigates inside the page only on page 0 and only while its web fragment reports
        // history; otherwise the activity handles back normally.
        if (index==0&&guaHaoFragment!=null&&guaHaoFragment.canGoBack()){
            guaHaoFragment.goBack();
        }else {
            super.onBackPressed();
        }

    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Lookup comes first; a miss falls into the switch, and a position outside 0 to 4
            // returns null.
            Fragment fragment = mFragments.get(pos);
            if (fragment == null) {
                switch (pos) {
                    //0预约挂号,1医疗服务,2常用药品,3健康资讯,4讲座活动
                    case 0://预约挂号
                        fragment=new WebFragment();
                        Bundle bundle=new Bundle();
                        // Page 0 loads a fixed address passed through the "url" argument, which
                        // WebFragment reads.
                        bundle.putString("url", "http://registration.example/hosreg.php?orgid=1");
                        fragment.setArguments(bundle);
                        guaHaoFragment= (WebFragment) fragment;
                        mFragments.put(pos, fragment);
                        break;
                    case 1://医疗服务
                        fragment=new WebFragment();
                        bundle=new Bundle();
                        bundle.putString("url",UrlUtils.URL_HELTH);
                        fragment.setArguments(bundle);
                        mFragments.put(pos, fragment);
                        break;
                    case 2://常用药品
                        fragment=new MedicineFragment();
                        bundle=new Bundle();
                        // Forwards whatever "medicine" extra launched this activity, which may be
                        // null.
                        bundle.putSerializable("medicine",getIntent().getSerializableExtra("medicine"));
                        fragment.setArguments(bundle);
                        mFragments.put(pos, fragment);
                        break;
                    case 3://健康资讯
                        // This local NewsAdapter hides the activity's pager adapter field inside
                        // getItem. Cases 3 and 4 are not stored in mFragments, so each call builds
                        // a new list fragment.
                        NewsAdapter adapter= new NewsAdapter(HelthActivity.this,new ArrayList<>());
                        fragment=new NewsListFragment(UrlUtils.HELTH_ZIXUN,adapter,new NewsProtocol("健康咨询"),false);
                        break;
                    case 4://讲座活动
                        adapter= new NewsAdapter(HelthActivity.this,new ArrayList<>());
                        fragment=new NewsListFragment(UrlUtils.HELTH_ACTION,adapter,new NewsProtocol("讲座活动"),false);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return channels.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels[position];
        }

    }

}
