/*
 * Lets the user set a new password for an account identified by the "phone" and "code" extras of
 * the launching Intent, then reports the server's answer. onClick checks that the two entries
 * match and posts them to "/appchangepasswd". The request callback never touches views itself; it
 * wraps the reply in a Message for h, so handleMessage runs on the UI thread, closes the loading
 * dialog and shows the outcome. On "success" it opens LoginActivity with the same phone number and
 * finishes.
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

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.utils.MyUtil;
import com.misarel.fqb.view.LoadingDialog;

public class Forget2Activity extends AppCompatActivity implements View.OnClickListener,Handler.Callback{
    private Button btnForgetConfirm;
    private EditText etPassWd,etPassWdConfirm;                  //两次输入的密码
    private String passWd,passWdConfirm,phoneNum,code;                          //passwd second time passwd
    /**
     * Built with the activity, so it delivers messages on the UI thread; network callbacks reach
     * the views only through it.
     */
    private final Handler h=new Handler(this);                      //send stat to submit forget
    private LoadingDialog dialog;                                   //显示对话框
    //message what
    final private static int MsgWhatAfterChangeConfirm=1;
    final private static int MsgWhatConnectFailed=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget2);
        setView();
    }

    private void setView() {
        dialog=new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        etPassWd=(EditText)findViewById(R.id.et_passwd);
        etPassWdConfirm=(EditText)findViewById(R.id.et_passwdconfirm);
        btnForgetConfirm=(Button)findViewById(R.id.btn_forget_confirm);
        btnForgetConfirm.setOnClickListener(this);
        // Both extras are required: onClick calls equals on phoneNum and code, so a missing extra
        // would be null there.
        phoneNum=getIntent().getStringExtra("phone");
        code=getIntent().getStringExtra("code");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MsgWhatAfterChangeConfirm:
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                // The reply body is matched against three literal words; any other body closes the
                // dialog and shows no toast.
                String returnStr=(String)msg.obj;
                if(returnStr.equals("success")){
                    PublicMethod.mToast(this,"密码修改成功，请重新登录");
                    Intent intent=new Intent(this,LoginActivity.class);
                    // The phone number goes on under the same "phone" key it arrived with; finish
                    // takes this screen off the back stack.
                    intent.putExtra("phone",phoneNum);
                    startActivity(intent);
                    finish();
                }else if(returnStr.equals("fail")){
                    PublicMethod.mToast(this,"密码修改失败，如有疑问请联系客服");
                }else if(returnStr.equals("none")){
                    PublicMethod.mToast(this,"修改失败，该账号未注册");
                }
                break;
            case MsgWhatConnectFailed:
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                PublicMethod.mToast(this,"服务器连接失败，请检查网络或联系客服");
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_forget_confirm:
                passWd=etPassWd.getText().toString();
                passWdConfirm=etPassWdConfirm.getText().toString();
                // No trimming is done, so "abc" and "abc " count as different; an empty first
                // entry is rejected even when both are empty.
                if(!passWd.equals(passWdConfirm)||passWd.equals("")){
                    PublicMethod.mToast(this,"两次输入的密码必须一致");
                }else{
                    dialog.show();
                    dialog.setMessage("重置中...");
                    // The request goes out only when both the phone number and the code are
                    // non-empty.
                    if(!phoneNum.equals("")&&!code.equals("")){
                        // Only the password is URL-encoded, so characters such as & or = in it
                        // cannot split the form body.
                        String postStr="phone="+phoneNum+"&code="+code+"&passwd="+MyUtil.getURLEncoderString(passWd);
                        new MyHttpRequest().sendPost("/appchangepasswd", postStr, new MyHttpListenner() {
                            @Override
                            public void getReturn(boolean isSuccess, String resultStr, Bitmap img) {
                                // The body is forwarded unparsed for handleMessage to judge; a
                                // failed request becomes the connection-failed toast.
                                if(isSuccess){
                                    Message msg=new Message();
                                    msg.obj=resultStr;
                                    msg.what=MsgWhatAfterChangeConfirm;
                                    h.sendMessage(msg);
                                }else{
                                    //fail
                                    h.sendEmptyMessage(MsgWhatConnectFailed);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }
}
