/*
 * Login form that sends the typed user name and password to the server, stores them on success and
 * then opens the main container. The register button and the forgot-password link both open
 * Reg1Activity, told apart by the "mod" extra. Replies are posted to the Handler h and handled in
 * handleMessage in two stages: the login reply, and for users with a non-empty tgwid, a second
 * request whose answer sets the stored site before the container opens. A progress dialog the user
 * cannot cancel covers the login request and is closed by its reply or by a connection failure.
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
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.conf.bean.User;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.view.LoadingDialog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登陆页面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Handler.Callback{
    private EditText etLoginUserName;
    private EditText etLoginPassWd;
    private Button btnLogin;
    private Button btnReg;
    private TextView tvForget;
    private String userName;
    private String passWd;
    private LoadingDialog dialog;
    private static final int MsgWhatAfterLogin=1;
    private static final int MsgWhatAfterGetSite=2;
    private static final int MsgWhatConnectFailed=3;
    /**
     * Bound to the main thread with this activity as callback; request listeners only post
     * messages to it, so all view and activity changes happen in handleMessage.
     */
    private final Handler h = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setView();
    }

    private void setView(){
        // The dialog cannot be cancelled by back or an outside touch, so the user waits for the
        // login reply.
        dialog=new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        etLoginUserName=(EditText)findViewById(R.id.et_login_username);
        etLoginPassWd=(EditText)findViewById(R.id.et_login_passwd);
        btnLogin=(Button)findViewById(R.id.btn_login);
        btnReg=(Button)findViewById(R.id.btn_reg);
        tvForget=(TextView)findViewById(R.id.tv_forget);
        btnLogin.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        // A caller may pass a "phone" extra to prefill the user name field, as a sign-up flow
        // might after registering.
        userName=getIntent().getStringExtra("phone");
        etLoginUserName.setText(userName);
    }

    /**
     * Form-encodes one value in UTF-8, a charset every Java platform supports, so the catch only
     * rethrows unchecked; "a b&c" becomes "a+b%26c".
     */
    private static String formValue(String value){
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.btn_login:
                // Read at the moment of the click and kept in fields, so the reply handler saves
                // exactly the values that were sent.
                userName = etLoginUserName.getText().toString();
                passWd = etLoginPassWd.getText().toString();
                if (userName.equals("")||passWd.equals("")){
                    PublicMethod.mToast(LoginActivity.this, "请正确输入账号和密码");
                }else {
                    dialog.show();
                    dialog.setMessage("登录中...");
                    String postStr="username="+formValue(userName)+"&password="+formValue(passWd);
                    MyHttpRequest mhr=new MyHttpRequest();
                    mhr.sendPost("/login", postStr, new MyHttpListenner() {
                        @Override
                        public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                            if (isSuccess){
                                Message msg=new Message();
                                msg.obj=resultStr;
                                msg.what=MsgWhatAfterLogin;
                                h.sendMessage(msg);
                            }else {
                                h.sendEmptyMessage(MsgWhatConnectFailed);
                            }
                        }
                    });
                }
                break;
            case R.id.btn_reg:
                intent=new Intent(this, Reg1Activity.class);
                // Reg1Activity reads this extra to choose between the registration path and the
                // password-change path once the code is verified.
                intent.putExtra("mod", Reg1Activity.ModReg);
                startActivity(intent);
                break;
            case R.id.tv_forget:
                intent=new Intent(this, Reg1Activity.class);
                intent.putExtra("mod", Reg1Activity.ModChangePasswd);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intent intent;
        switch (msg.what){
            case MsgWhatAfterLogin:
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                String returnStr=(String) msg.obj;
                // An answer of "0" means the server refused the credentials; anything else is
                // parsed as the user record in JSON.
                if (returnStr.equals("0")){
                    PublicMethod.mToast(LoginActivity.this, "登录失败，请检查账号密码或联系客服");
                }else {
                    Gson gson = new Gson();
                    AllConf.user=gson.fromJson(returnStr, User.class);
                    PublicMethod.mToast(LoginActivity.this, "登录成功");
                    // The stored config is reloaded and only the two credential fields are
                    // replaced before saving; LoaddingActivity reads these on the next start to
                    // log in automatically.
                    AllConf.readLocalConf(LoginActivity.this);
                    LocalConf.userName=userName;
                    LocalConf.passWord=passWd;
                    AllConf.saveLocalConf(LoginActivity.this);
                    // A non-empty tgwid triggers one more request; the container then opens only
                    // after that reply, in the MsgWhatAfterGetSite case.
                    if (!AllConf.user.tgwid.equals("")){
                        MyHttpRequest mhr=new MyHttpRequest();
                        mhr.allGet("http://info.example:81/getinfo.php?type=getpid&username=sample_user&pid=YOUR_PID_PREFIX_"+AllConf.user.tgwid, new MyHttpListenner() {
                            @Override
                            public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                                if (isSuccess){
                                    Message msg=new Message();
                                    msg.obj=resultStr;
                                    msg.what=MsgWhatAfterGetSite;
                                    h.sendMessage(msg);
                                }else {
                                    // the stored site stays, as for an empty answer
                                    h.sendMessage(h.obtainMessage(MsgWhatAfterGetSite, ""));
                                }
                            }
                        });
                    }else {
                        // Without a tgwid the stored site is left as it was and the container
                        // opens straight away.
                        intent=new Intent(this, ContainerActivity.class);
                        startActivity(intent);
                        finish();
                    }


                }

                break;
            case MsgWhatAfterGetSite:
                String returnStr2=(String) msg.obj;
                // An empty answer, including the one posted on failure, keeps the previously
                // stored site; otherwise the answer is placed into the site address and saved.
                if (!returnStr2.equals("")){
                    AllConf.localConf.site="http://"+returnStr2+".shop.example/s.html";
                    AllConf.saveLocalConf(this);
                }
                // Shows the site now in effect, whichever branch set it.
                PublicMethod.mToast(LoginActivity.this, AllConf.localConf.site);
                intent=new Intent(this, ContainerActivity.class);
                startActivity(intent);
                finish();
                break;
            case MsgWhatConnectFailed:
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                PublicMethod.mToast(LoginActivity.this, "服务器连接失败，请检查网络或联系客服");
                break;
        }
        // Returning false passes the message on to the Handler, whose default handleMessage does
        // nothing.
        return false;
    }
}
