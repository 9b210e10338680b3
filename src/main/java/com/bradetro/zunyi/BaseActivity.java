/*
 * Base for the app's screens: onCreate calls the subclass hook initView and then initData, fills
 * the tv_title_top view from title_top, tints the status bar on KitKat and later, and registers
 * the activity in BaseApplication's shared list, which onDestroy undoes. Subclasses must set
 * title_top and statusBarColor no later than initData, since both are read right after it.
 */
package com.bradetro.zunyi;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradetro.zunyi.manager.SystemBarTintManager;

public abstract class BaseActivity extends FragmentActivity {

    protected String title_top;
    protected int statusBarColor = -1;
    TextView tv_title_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // The view is looked up only after both hooks have run; a layout without this id leaves
        // the title unset.
        tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        if (tv_title_top != null && !TextUtils.isEmpty(title_top)) {
            tv_title_top.setText(title_top);
        }

        // -1 marks the color as unset; the value is passed to setTintResource, so any value given
        // to setStatusBarColor must be a color resource id, not a color.
        if (statusBarColor == -1) statusBarColor = R.color.themecolor;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 激活状态栏着色工具
            SystemBarTintManager mTintManager;
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setTintResource(statusBarColor);


        }
        BaseApplication.addActivity(this);

    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int mStatusBarColor) {
        this.statusBarColor = mStatusBarColor;
    }

    protected abstract void initView();

    public  void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BaseApplication.removeActivity(this);
    }

    /**
     * Takes a View so a layout can bind it directly as a click handler.
     */
    public void toBack(View view){
        finish();
    }

    public String getTitle_top() {
        return title_top;
    }

    public void setTitle_top(String title_top) {
        this.title_top = title_top;
    }

}
