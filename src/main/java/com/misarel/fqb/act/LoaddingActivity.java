/*
 * Startup screen that first downloads the server's API config, then signs in with saved
 * credentials and moves on to the main container or to the login screen. Both network replies come
 * back through listener callbacks that only post a message to the Handler h, so every decision and
 * screen change happens in handleMessage. The order is fixed: the config reply triggers the
 * version check and login(), and the login reply decides the next activity. A connection failure
 * at either step only shows a toast and leaves this screen open.
 */
package com.misarel.fqb.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.conf.bean.ApiConf;
import com.misarel.fqb.conf.bean.User;
import com.misarel.fqb.utils.GetInfo;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 加载界面
 */

public class LoaddingActivity extends AppCompatActivity implements Handler.Callback{
    /**
     * Credentials read from the local config in login(); kept in fields so the login reply handler
     * can save the same values back.
     */
    private String userName;
    private String passWd;
    private static final int MsgWhatAfterLogin=1;
    private static final int MsgWhatConnectFailed=2;
    private static final int MsgWhatAfterGetApiConf=3;
    /**
     * Bound to the thread that constructs the activity, the main thread, with this activity as its
     * callback, so replies posted from request listeners are handled where views and activities
     * may be touched.
     */
    final Handler h = new Handler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadding);
        init();
    }

    void init(){
        MyHttpRequest mhr = new MyHttpRequest();
        // The reply is parsed as JSON into AllConf.apiConf before the message is sent, so the
        // handler can read version, tips and url from it.
        mhr.sendGet("/app/conf.txt", new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                if (isSuccess){
                    Gson gson = new Gson();
                    AllConf.apiConf=gson.fromJson(resultStr, ApiConf.class);
                    h.sendEmptyMessage(MsgWhatAfterGetApiConf);
                }else {
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    private void login(){
        AllConf.readLocalConf(this);
        userName= LocalConf.userName;
        passWd=LocalConf.passWord;
        // With no stored user name or password there is nothing to send, so the login screen opens
        // at once.
        if (userName.equals("")||passWd.equals("")){
            openLogin();
            return;
        }
        // Both values are form-encoded, so a password like "a b&c" goes out as "a+b%26c" and
        // cannot break the field separators.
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

    private static String formValue(String value){
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only turns the
            // checked exception into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void openLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void openContainer(){
        Intent intent = new Intent(this, ContainerActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MsgWhatConnectFailed:
                PublicMethod.mToast(getApplicationContext(), "服务器连接失败！");
                break;
            case MsgWhatAfterLogin:
                String returnStr=(String) msg.obj;
                // An answer of "0" means the stored credentials were refused; anything else is
                // parsed as the user record in JSON.
                if (!returnStr.equals("0")){
                    Gson gson = new Gson();
                    AllConf.user=gson.fromJson(returnStr, User.class);
                    // The stored config is read again and only the two credential fields are
                    // replaced before saving.
                    AllConf.readLocalConf(this);
                    LocalConf.userName=userName;
                    LocalConf.passWord=passWd;
                    AllConf.saveLocalConf(this);
                    openContainer();
                    finish();
                }else {
                    openLogin();
                }
                break;
            case MsgWhatAfterGetApiConf:
                // If reading the installed version name fails, the empty string stays, so any
                // non-empty server version counts as different and the update prompt follows.
                String thisVersion="";
                try {
                    thisVersion=new GetInfo().getVersionName(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                login();
                // Login has already started; on a mismatch the tips text is shown and the address
                // from the config is opened in a viewing app.
                if(!AllConf.apiConf.version.equals(thisVersion)){
                    //版本不一致，提示或提供下载
                    PublicMethod.mToast(LoaddingActivity.this, AllConf.apiConf.tips);
                    Uri uri = Uri.parse(AllConf.apiConf.url);
                    Intent it   = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(it);
                }
                break;
        }
        // Returning false hands the message on to the Handler's own handleMessage, which for a
        // plain Handler does nothing.
        return false;
    }

}
