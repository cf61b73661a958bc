/*
 * First step of both registration and password change: the user enters a phone number, asks the
 * server for a verification code, then sends number and code to be checked. The "mod" extra, one
 * of ModReg or ModChangePasswd, only decides which activity opens after a successful check, with
 * phone and code passed on as extras. Replies are posted to the Handler h, so dialog, field and
 * timer changes all happen in handleMessage. The phone field is locked from the code request until
 * the server refuses the number, the connection fails with no countdown running, or the countdown
 * ends.
 */
package com.misarel.fqb.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 注册1
 */

public class Reg1Activity extends AppCompatActivity implements View.OnClickListener, Handler.Callback{
    private EditText etPhone;
    private EditText etYzm;
    private TextView tvGetYzm;
    private Button btnNext;
    private String phoneNum;
    private String code;
    private LoadingDialog dialog;
    private String mod;
    /**
     * Values of the "mod" extra, set by LoginActivity for its register button and its
     * forgot-password link.
     */
    public static final String ModReg="modreg";
    public static final String ModChangePasswd="modgm";
    private static final int MsgWhatCloseDialog=1;
    private static final int MsgWhatAfterGetCode=2;
    private static final int MsgWhatAfterConfirmCode=3;
    private static final int MsgWhatConnectFailed=4;
    /**
     * Countdown that keeps the get-code link disabled; stays null until the first granted code and
     * is cancelled in onDestroy.
     */
    private CountDownTimer timerTvGetYzm;
    private final Handler h = new Handler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg1);
        setView();
    }

    private void setView(){
        dialog=new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        etPhone=(EditText)findViewById(R.id.et_phone);
        etYzm=(EditText)findViewById(R.id.et_yzm);
        tvGetYzm=(TextView)findViewById(R.id.tv_getyzm);
        btnNext=(Button)findViewById(R.id.btn_next);
        etPhone.setOnClickListener(this);
        etYzm.setOnClickListener(this);
        tvGetYzm.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        mod=getIntent().getStringExtra("mod");
    }

    private static String formValue(String value){
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Disables and grays the get-code link for countNum seconds, showing the seconds left on each
     * one-second tick; when time runs out the link and the phone field are enabled again. For 60
     * the timer runs 60000 ms, and a tick at 42500 ms left shows 42, since the division drops the
     * remainder.
     */
    private void setTvGetYzmText(int countNum){
        tvGetYzm.setTextColor(getResources().getColor(R.color.m_gray));
        tvGetYzm.setEnabled(false);
        timerTvGetYzm=new CountDownTimer(countNum*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetYzm.setText((millisUntilFinished/1000)+"秒后可重新发送");
            }

            @Override
            public void onFinish() {
                etPhone.setEnabled(true);
                tvGetYzm.setEnabled(true);
                tvGetYzm.setText("获取验证码");
                tvGetYzm.setTextColor(getResources().getColor(R.color.m_orange));
            }
        };
        timerTvGetYzm.start();
    }
    @Override
    public void onClick(View view) {
        // Both fields are read on every click, so either request and the extras passed on use the
        // values at the time of the click.
        phoneNum=etPhone.getText().toString();
        code=etYzm.getText().toString();
        MyHttpRequest mhr;
        switch (view.getId()){
            case R.id.tv_getyzm:
                if(!phoneNum.equals("")){
                    dialog.show();
                    dialog.setMessage("获取中...");
                    // Locked so the number cannot change while its code request is pending;
                    // handleMessage decides when it opens again.
                    etPhone.setEnabled(false);
                    mhr=new MyHttpRequest();
                    // The body is the bare phone number, unlike the form-encoded body of the
                    // verify request.
                    mhr.sendPost("/appgetcode", phoneNum, new MyHttpListenner() {
                        @Override
                        public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                            if (isSuccess){
                                Message msg=new Message();
                                msg.obj=resultStr;
                                msg.what=MsgWhatAfterGetCode;
                                h.sendMessage(msg);
                            }else {
                                h.sendEmptyMessage(MsgWhatConnectFailed);
                            }
                        }
                    });
                }else {
                    PublicMethod.mToast(this, "请输入手机号码");
                }
                break;
            case R.id.btn_next:
                if (!code.equals("")){
                    dialog.show();
                    dialog.setMessage("验证中...");
                    // Both values are form-encoded, so an ampersand or space in the input cannot
                    // split the fields.
                    String postStr="phone="+formValue(phoneNum)+"&code="+formValue(code);
                    mhr=new MyHttpRequest();
                    mhr.sendPost("/appverifycode", postStr, new MyHttpListenner() {
                        @Override
                        public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                            if (isSuccess){
                                Message msg=new Message();
                                msg.obj=resultStr;
                                msg.what=MsgWhatAfterConfirmCode;
                                h.sendMessage(msg);
                            }else {
                                h.sendEmptyMessage(MsgWhatConnectFailed);
                            }

                        }
                    });
                }else {
                    PublicMethod.mToast(this, "请输入验证码");
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MsgWhatCloseDialog:
                break;
            case MsgWhatAfterGetCode:
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                String returnStr=(String) msg.obj;
                // "success" starts the standard 60-second wait and "fail" frees the phone field;
                // any other answer is parsed as a number of seconds for the countdown, so "45"
                // waits 45 seconds with the phone field still locked.
                if (returnStr.equals("success")){
                    PublicMethod.mToast(this, "验证码获取成功");
                    setTvGetYzmText(60);
                }else if(returnStr.equals("fail")){
                    // let the user correct the phone number
                    etPhone.setEnabled(true);
                    PublicMethod.mToast(this, "获取失败，请正确填写手机号码");
                }else {
                    setTvGetYzmText(Integer.parseInt(returnStr));
                }
                break;
            case MsgWhatAfterConfirmCode:
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                String returnStr2=(String) msg.obj;
                if (returnStr2.equals("success")){
                    PublicMethod.mToast(this, "验证成功");
                    Intent intent;
                    // The mode only picks the next screen; both receive the same phone and code
                    // extras.
                    if(mod.equals(ModChangePasswd)){
                        intent=new Intent(this, Forget2Activity.class);
                    }else {
                        intent=new Intent(this, Reg2Activity.class);
                    }
                    intent.putExtra("phone", phoneNum);
                    intent.putExtra("code", code);
                    startActivity(intent);
                }else{
                    PublicMethod.mToast(this, "验证失败，请检查验证码");
                }
                break;
            case MsgWhatConnectFailed:
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                // the number can be corrected again unless a code's countdown runs
                etPhone.setEnabled(tvGetYzm.isEnabled());
                PublicMethod.mToast(Reg1Activity.this, "服务器连接失败，请检查网络或联系客服");
                break;
        }
        // Returning false passes the message on to the Handler, whose default handleMessage does
        // nothing.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks from updating this screen's views after it is gone; the check covers
        // screens where no code was ever granted.
        if (timerTvGetYzm != null) timerTvGetYzm.cancel();
    }
}
