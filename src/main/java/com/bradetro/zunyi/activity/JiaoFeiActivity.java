/*
 * Payment form with a number field and an amount field; tapping tv_topay runs check, which reads
 * both trimmed inputs into number and money.
 */
package com.bradetro.zunyi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 缴费
 */
public class JiaoFeiActivity extends BaseActivity {

    @ViewInject(R.id.tv_title_top)
    TextView tv_title_top;

    @ViewInject(R.id.et_number)
    EditText et_number;

    @ViewInject(R.id.et_money)
    EditText et_money;

    /**
     * These hold the trimmed inputs from the latest check.
     */
    String number;
    String money;

    @OnClick(R.id.tv_topay)
    public void toPay(View v){
        if (check()){

        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jiaofei);
        ViewUtils.inject(this);
        tv_title_top.setText("缴费");

    }

    private boolean check(){
        number = et_number.getText().toString().trim();
        money = et_money.getText().toString().trim();
        // If either field is empty, check shows one combined message and returns false; both must
        // be non-empty to pass.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(money)){
            ToastUtils.showToast(this,"请输入单号和金额");
            return false;
        }else {
            return true;
        }
    }

}
