/*
 * Second registration step: takes the phone number and code passed in by the previous screen and
 * checks that both password fields match and are not empty. It then shows a non-cancellable
 * loading dialog and posts phone, code and the URL-encoded password to /appregconfirm. The HTTP
 * listener only forwards the outcome to the Handler. handleMessage closes the dialog and reacts to
 * the reply word: success or have opens LoginActivity with the phone number, and fail only shows a
 * message.
 */
package com.misarel.fqb.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.misarel.fqb.utils.MyUtil;
import com.misarel.fqb.view.LoadingDialog;

public class Reg2Activity extends AppCompatActivity implements View.OnClickListener,Handler.Callback{
    /**
     * Both come from the launching Intent's extras phone and code, read once in setView.
     */
    private String phoneNum,code;
    private String passWd,passWdConfirm;
    private EditText etPassWd,etPassWdConfirm;
    private Button btnRegConfirm;
    private TextView tvOpenClause;
    /**
     * Message what codes shared by the listener and handleMessage; for the success code the reply
     * text travels in msg.obj.
     */
    private static final int MsgWhatAfterRegConfirm = 1;
    private static final int MsgWhatConnectFailed = 2;
    /**
     * Built with this activity as its Callback and bound to the looper of the thread that creates
     * the activity, so messages sent from the HTTP listener are handled there, whatever thread the
     * listener runs on.
     */
    private final Handler h = new Handler(this) ;
    private LoadingDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg2);
        setView();
    }
    private void setView(){
        dialog = new LoadingDialog(Reg2Activity.this);
        // Neither back nor an outside touch closes the dialog; only handleMessage dismisses it
        // once a reply or a failure arrives.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        etPassWd = (EditText) findViewById(R.id.et_passwd);
        etPassWdConfirm = (EditText) findViewById(R.id.et_passwdconfirm);
        btnRegConfirm = (Button) findViewById(R.id.btn_reg_confirm);
        tvOpenClause = (TextView) findViewById(R.id.tv_openclause);
        etPassWd.setOnClickListener(this);
        etPassWdConfirm.setOnClickListener(this);
        btnRegConfirm.setOnClickListener(this);
        tvOpenClause.setOnClickListener(this);
        phoneNum = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_openclause:
                startActivity(new Intent(this,RegClauseActivity.class));
                break;
            case R.id.btn_reg_confirm:
                passWd = etPassWd.getText().toString();
                passWdConfirm = etPassWdConfirm.getText().toString();
                // Example: abc and abc pass; abc and abd, or two empty fields, show the toast, and
                // the break leaves the switch before any request is sent.
                if (passWd.equals(passWdConfirm) && !passWd.equals("") ){
                    dialog.show();
                    dialog.setMessage("注册中...");
                }else {
                    PublicMethod.mToast(Reg2Activity.this,"两次输入的密码必须一致");
                    break;
                }
                if (!phoneNum.equals("") && !code.equals("")){
                    // Form-encoded body; only the password goes through URL encoding, while phone
                    // and code are inserted as they were received.
                    String postStr = "phone="+phoneNum+"&code="+code+"&passwd="+MyUtil.getURLEncoderString(passWd);
                    new MyHttpRequest().sendPost("/appregconfirm", postStr, new MyHttpListenner()
                    {
                        @Override
                        public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                            if (isSuccess) {
                                Message msg = new Message();
                                msg.obj = resultStr;
                                msg.what = MsgWhatAfterRegConfirm;
                                h.sendMessage(msg);
                            } else {
                                h.sendEmptyMessage(MsgWhatConnectFailed);
                            }
                        }

                    });
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MsgWhatAfterRegConfirm:
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                String returnStr = (String) msg.obj;
                // The server answers with a plain word; any reply other than the three checked
                // here just closes the dialog with no message.
                if (returnStr.equals("success")){
                    PublicMethod.mToast(Reg2Activity.this,"注册成功，请登录");
                    Intent intent = new Intent(Reg2Activity.this,LoginActivity.class);
                    intent.putExtra("phone",phoneNum);
                    startActivity(intent);
                }else if (returnStr.equals("fail")){
                    PublicMethod.mToast(Reg2Activity.this,"注册失败，如有疑问请联系客服");
                }else if (returnStr.equals("have")){
                    PublicMethod.mToast(Reg2Activity.this,"注册失败，账号已存在，请登录");
                    Intent intent = new Intent(Reg2Activity.this,LoginActivity.class);
                    intent.putExtra("phone",phoneNum);
                    startActivity(intent);
                }
                break;
            case MsgWhatConnectFailed:
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                PublicMethod.mToast(Reg2Activity.this,"服务器连接失败，请检查网络或联系客服");
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
