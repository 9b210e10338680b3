/*
 * Books a housework service for the HouseWork passed in the "housework" extra. The user picks the
 * date and time through dialogs whose callbacks fill date and time, and types the address,
 * description, duration and phone. commit runs check, which reads and validates the fields, then
 * posts the form to UrlUtils.ORDER_GET. isUpload blocks further submits until a response or
 * failure arrives. A true "result" in the reply sets result 1 and finishes the activity.
 */
package com.bradetro.zunyi.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.BaseApplication;
import com.bradetro.zunyi.R;
import com.bradetro.zunyi.bean.HouseWork;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.ToastUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLEncoder;
import java.util.Calendar;

/**
 * 家政预约
 */
public class HouseYuYueActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    @ViewInject(R.id.tv_title_top)
    TextView tv_title_top;
    /**
     * Looked up with findViewById in initView rather than injected.
     */
    TextView tv_date;
    TextView tv_time;
    TextView tv_danwei;

    EditText et_phone;
    EditText et_time_during;
    EditText et_desc;
    EditText et_adress;

    /**
     * Null until onDateSet runs; check rejects the form while this or time is empty.
     */
    String date;//预约日期
    /**
     * Set only by onTimeSet, as zero-padded hours and minutes.
     */
    String time;//预约时间
    String desc;//服务描述
    String during;//服务时长
    String address;//服务地址
    String phone;//联系电话
    /**
     * Filled by check from BaseApplication, not from the form.
     */
    String username;

    HouseWork houseWork;

    /**
     * True from a validated submit until onSuccess or onFailure clears it.
     */
    boolean isUpload;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_house_yuyue);
        ViewUtils.inject(this);
        tv_title_top.setText("预约");
        tv_date= (TextView) findViewById(R.id.tv_date);
        tv_time= (TextView) findViewById(R.id.tv_time);
        tv_danwei= (TextView) findViewById(R.id.tv_danwei);
        et_adress= (EditText) findViewById(R.id.et_adress);
        et_desc= (EditText) findViewById(R.id.et_desc);
        et_time_during= (EditText) findViewById(R.id.et_time_during);
        et_phone= (EditText) findViewById(R.id.et_phone);
        // Prefills the stored phone; check still reads whatever the field holds at submit time.
        phone=SPUtils.getPhone();
        if (!TextUtils.isEmpty(phone)){
            et_phone.setText(phone);
        }
        // The launching intent must carry this extra, since it is dereferenced at once; its
        // contentid is sent with the order.
        houseWork= (HouseWork) getIntent().getSerializableExtra("housework");
        if (!TextUtils.isEmpty(houseWork.getShowname())){
            tv_danwei.setText(houseWork.getShowname());
        }
    }

    @OnClick(R.id.tv_commit)
    public void commit(View v){
        if (isUpload){
            ToastUtils.showToast(this,"正在进行预约，请稍后");
        }else {
            if (check()){
                isUpload=true;
                // Address and description are URL-encoded before being added; the other fields go
                // as entered, and type is always "1".
                new HttpWorkTask().addBodyParams("type","1")
                        .addBodyParams("username",username)//用户名
                        .addBodyParams("reciveaddress", URLEncoder.encode(address))//地址
                        .addBodyParams("recivephone",phone)//手机号
                        .addBodyParams("workdate",date)//服务日期
                        .addBodyParams("worktime",time)//服务时间
                        .addBodyParams("contentid",houseWork.getContentid())//业务标识
                        .addBodyParams("workhours",during)//服务时长
                        .addBodyParams("workcontent",URLEncoder.encode(desc))//服务描述
                        .sendPost(UrlUtils.ORDER_GET, false, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Cleared first so any reply, even an unparsable one, allows
                                // another submit.
                                isUpload=false;
                                try {
                                    JSONObject jsonObject=JSON.parseObject(responseInfo.result);
                                    boolean check_state=jsonObject.getBoolean("result");
                                    if (check_state){
                                        ToastUtils.showToast(HouseYuYueActivity.this,"成功预约，请在我的订单查看");
                                        // The caller receives code 1 as the success signal.
                                        setResult(1);
                                        finish();
                                    }else {
                                        ToastUtils.showToast(HouseYuYueActivity.this,getString(R.string.internet_error));
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON or lacks "result" ends here, with no
                                    // message shown to the user.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                isUpload=false;
                                ToastUtils.showToast(HouseYuYueActivity.this,getString(R.string.internet_error));
                            }
                        });
            }
        }
    }

    /**
     * Checks run in the order address, date and time, duration, phone, and the first empty one
     * shows its message and stops. An empty username returns false without a message, and the
     * description may be empty. As a side effect, check leaves the trimmed values in the fields
     * that commit sends.
     */
    private boolean check(){
        username= BaseApplication.getUserName();
        if (!TextUtils.isEmpty(username)){
            address=et_adress.getText().toString().trim();
            if (TextUtils.isEmpty(address)){
                ToastUtils.showToast(this,"服务地址不能为空");
                return false;
            }

            desc=et_desc.getText().toString().trim();
            if (TextUtils.isEmpty(time)||TextUtils.isEmpty(date)){
                ToastUtils.showToast(this,"日期和时间不能为空");
                return false;
            }

            during=et_time_during.getText().toString().trim();
            if (TextUtils.isEmpty(during)){
                ToastUtils.showToast(this,"请输入服务时长");
                return false;
            }

            phone=et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)){
                ToastUtils.showToast(this,"请输入手机号");
                return false;
            }
            return true;
        }
        return false;
    }


    public void selectDate(View v){
        Calendar calendar=Calendar.getInstance();
        // Opens on today's date; Calendar months are zero-based, as onDateSet expects.
        DatePickerDialog dialog=new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so index 2 and day 5 give "-3-5" after the year; unlike the
        // time, these parts are not zero-padded.
        date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        tv_date.setText(date);
    }

    public void selectTime(View v){
        // Starts at 08:00 in 24-hour mode.
        TimePickerDialog dialog=new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,this,8,00,true);
        dialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pads each part to two digits: 9 and 5 give "09:05", while 14 and 30 give "14:30".
        String hour="";
        if (hourOfDay<10){
            hour="0"+hourOfDay;
        }else {
            hour=hourOfDay+"";
        }

        String min="";
        if (minute<10){
            min="0"+minute;
        }else {
            min=""+minute;
        }

        time=hour+":"+min;
        tv_time.setText(hour+":"+min);
    }
}
