/*
 * Builds the account page of the app: it shows the user's name and whether a tgwid is set, and
 * turns each row tap into a screen change, a dialog or a network call. State comes from the static
 * AllConf, which is reloaded before it is read in most branches; the exit branch writes it back.
 * Activation runs in three steps. The confirm dialog posts the entered code, the HTTP listener
 * turns the result into a Message on h, and handleMessage closes the loading dialog and shows the
 * outcome.
 */
package com.misarel.fqb.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.act.Forget2Activity;
import com.misarel.fqb.act.LoginActivity;
import com.misarel.fqb.act.PublicWebActivity;
import com.misarel.fqb.act.WenanActivity;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.view.LoadingDialog;
import com.misarel.fqb.view.MDialog;
import com.taobao.accs.ACCSManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FatherFragment4 extends Fragment implements View.OnClickListener,Handler.Callback{
    /**
     * Message codes sent to h: MsgWhatAfterPost carries the server's reply string in obj, and
     * MsgWhatConnectFailed carries no payload.
     */
    private final static int MsgWhatAfterPost = 1;
    private final static int MsgWhatConnectFailed= 2;
    RelativeLayout btnSetMoban,btnViewSite,btnViewApp,btnChangePasswd,btnKefu,btnAbout;
    Button btnActive,btnExit;
    TextView dwTv2,tvUserName;
    MDialog.Builder mbuilder;
    private View mBaseView;
    private String userName,passWd;
    private LoadingDialog lddialog;
    /**
     * Built with this fragment as its callback, so every message sent to h ends up in
     * handleMessage on the looper of the thread that created the fragment.
     */
    private final Handler h = new Handler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.father_fragment4, null);
        setView();
        setIconFont();
        return mBaseView;
    }

    private void setView() {
        // One loading dialog is made per view creation and reused for every activation attempt; it
        // cannot be cancelled, so only handleMessage closes it.
        lddialog = new LoadingDialog(getContext());
        lddialog.setCancelable(false);
        lddialog.setCanceledOnTouchOutside(false);
        btnSetMoban = (RelativeLayout)mBaseView.findViewById(R.id.btn_setMoban);
        btnViewSite = (RelativeLayout)mBaseView.findViewById(R.id.btn_viewSite);
        btnViewApp = (RelativeLayout)mBaseView.findViewById(R.id.btn_viewApp);
        btnChangePasswd = (RelativeLayout)mBaseView.findViewById(R.id.btn_changePasswd);
        btnKefu = (RelativeLayout)mBaseView.findViewById(R.id.btn_kefu);
        btnAbout = (RelativeLayout)mBaseView.findViewById(R.id.btn_about);
        btnActive = (Button) mBaseView.findViewById(R.id.btn_active);
        btnExit = (Button) mBaseView.findViewById(R.id.btn_exit);
        dwTv2 = (TextView) mBaseView.findViewById(R.id.dw_tv2);
        tvUserName = (TextView) mBaseView.findViewById(R.id.tv_userName);

        btnSetMoban.setOnClickListener(this);
        btnChangePasswd.setOnClickListener(this);
        btnKefu.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnActive.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnViewSite.setOnClickListener(this);
        btnViewApp.setOnClickListener(this);


        // The local config is loaded before AllConf.user is read for the status text and
        // visibility below.
        AllConf.readLocalConf(getContext());
        // An empty tgwid is treated as not activated, so the status reads "not activated, shopping
        // only"; any other value reads "opened".
        if (AllConf.user.tgwid.equals("")) {
            dwTv2.setText("未激活，仅支持购物");
        }else{
            dwTv2.setText("已开通");
        }
        tvUserName.setText("账号:"+AllConf.user.username);

        // The same test shows exactly one of the two buttons: activate while tgwid is empty, exit
        // once it is set.
        if (AllConf.user.tgwid.equals("")){
            btnExit.setVisibility(View.GONE);
        }else{
            btnActive.setVisibility(View.GONE);
        }

    }

    private void setIconFont() {
        // A single typeface is loaded from ACCSManager.mContext's assets, not from the fragment's
        // context, and shared by the five icon views.
        Typeface iconfont =Typeface.createFromAsset(ACCSManager.mContext.getAssets(), "iconfont/iconfont.ttf");
        TextView tvIcon1 = (TextView) mBaseView.findViewById(R.id.tv_icon1);
        TextView tvIcon2 = (TextView) mBaseView.findViewById(R.id.tv_icon2);
        TextView tvIcon3 = (TextView) mBaseView.findViewById(R.id.tv_icon3);
        TextView tvIcon4 = (TextView) mBaseView.findViewById(R.id.tv_icon4);
        TextView tvIcon5 = (TextView) mBaseView.findViewById(R.id.tv_icon5);
        tvIcon1.setTypeface(iconfont);
        tvIcon2.setTypeface(iconfont);
        tvIcon3.setTypeface(iconfont);
        tvIcon4.setTypeface(iconfont);
        tvIcon5.setTypeface(iconfont);
    }


    @Override
    public void onClick(View view) {
        // This default PublicWebActivity intent is only used by the about branch; the other
        // branches build their own intent or a dialog.
        Intent it = new Intent(getContext(), PublicWebActivity.class);
        switch (view.getId()){
            case R.id.btn_setMoban:
                it = new Intent(getContext(), WenanActivity.class);
                startActivity(it);
                break;
            case R.id.btn_viewSite:
                AllConf.readLocalConf(getContext());
                final EditText inputServer = new EditText(getContext());
                String site = AllConf.localConf.site;
                // Every "/s.html" in the stored site is removed, so a site ending in that suffix
                // is shown as its bare base path.
                if (site.contains("/s.html")){
                    site = site.replace("/s.html","");
                }
                inputServer.setText(site);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("导购网站：")
                        .setView(inputServer)
                        .setNegativeButton("确定", null);
                builder.show();
                break;
            case R.id.btn_viewApp:
                AllConf.readLocalConf(getContext());
                final EditText inputServer2 = new EditText(getContext());
                // The share text joins the download address from apiConf.fxurl with the user's
                // tgwid as the invite code.
                final String str = "下载地址：" + AllConf.apiConf.fxurl + "，邀请码：" + AllConf.user.tgwid + "，请使用浏览器打开！";
                inputServer2.setText(str);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                builder2.setTitle("点击复制软件下载地址和邀请码：")
                        .setView(inputServer2);
                builder2.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current box text is read, not str, so any edits the user made are
                        // what gets copied; a box emptied by the user gives the failure toast
                        // instead.
                        String str = inputServer2.getText().toString();
                        if (!str.equals("")){
                            PublicMethod.myCopy(getContext(),str);
                            PublicMethod.mToast(getContext(),"复制成功，发送给朋友即可");
                        }else{
                            PublicMethod.mToast(getContext(),"复制失败");
                        }
                    }
                });
                builder2.show();
                break;
            case R.id.btn_changePasswd:
                Intent intent = new Intent(getContext(), Forget2Activity.class);
                // The username goes in as the "phone" extra, and "reset" as "code" tells
                // Forget2Activity which flow to run.
                intent.putExtra("phone", AllConf.user.username);
                intent.putExtra("code", "reset");
                startActivity(intent);
                break;
            case R.id.btn_kefu:
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000000";
                // The chat URI is handed to whatever installed app handles its scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case R.id.btn_about:
                it.putExtra("url","http://api.site.example/html/about.html");
                startActivity(it);
                break;
            case R.id.btn_active:
                final EditText inputServer3 = new EditText(getContext());
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getContext());
                builder3.setTitle("请输入邀请码：")
                        .setView(inputServer3)
                        .setNegativeButton("取消", null);
                builder3.setNeutralButton("获取邀请码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The neutral button opens localConf.payUrl in a viewing app so the user
                        // can obtain a code.
                        Uri uri = Uri.parse(AllConf.localConf.payUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                builder3.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String activeCode = inputServer3.getText().toString();
                        // An empty code only shows a toast; no request is sent and the loading
                        // dialog stays hidden.
                        if (activeCode.equals("")) {
                            PublicMethod.mToast(getContext(), "请输入邀请码");
                        } else {
                            lddialog.show();
                            lddialog.setMessage("激活中...");
                            // The entered code goes through encodeParam, so characters such as "&"
                            // or "=" in it stay inside the tgwid value and do not split the form
                            // body.
                            String postStr = "id=" + AllConf.user.id + "&username=" + AllConf.user.username + "&password=" + AllConf.user.password + "&tgwid=" + encodeParam(activeCode);
                            MyHttpRequest http = new MyHttpRequest();
                            // The listener does no UI work itself; it only forwards the outcome to
                            // h, which keeps all dialog and toast handling in handleMessage.
                            http.sendPost("/appjihuo", postStr, new MyHttpListenner() {
                                @Override
                                public void getReturn(boolean isSuccess, String str, Bitmap bitmap) {
                                    if (isSuccess) {
                                        Message msg = new Message();
                                        msg.obj = str;
                                        msg.what = MsgWhatAfterPost;
                                        h.sendMessage(msg);
                                    } else {
                                        h.sendEmptyMessage(MsgWhatConnectFailed);
                                    }
                                }
                            });
                        }
                    }
                });
                builder3.show();
                break;
            case R.id.btn_exit:
                mbuilder = new MDialog.Builder(getContext());
                mbuilder.setMessage("确定注销该账户并退出吗？");
                mbuilder.setPositiveButton("注销", new DialogInterface.OnClickListener() {

                    // Declared without @Override, but it still implements
                    // DialogInterface.OnClickListener.onClick because the signature matches.
                    public void onClick(DialogInterface dialog, int which) {
                        AllConf.readLocalConf(getContext());
                        // Replace the stored password with a placeholder before quitting
                        AllConf.localConf.passWord = "000";
                        // The save must finish before System.exit, since the process ends right
                        // after and nothing later could write the config.
                        AllConf.saveLocalConf(getContext());
                        System.exit(0);
                    }
                });
                mbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                mbuilder.create().show();
                break;
        }
    }



    /**
     * URL-encodes a value as UTF-8; for example "a b&c" becomes "a+b%26c". UTF-8 is a charset
     * every Java platform must support, so the checked exception is rethrown unchecked rather than
     * passed to callers.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MsgWhatAfterPost:
                // The dialog is closed before the reply is checked, so it goes away for any reply
                // string, including ones not matched below.
                if (lddialog!=null && lddialog.isShowing()){
                    lddialog.dismiss();
                }
                String returnStr = (String) message.obj;
                // Only "success", "fail1" and "fail2" get a toast; any other reply just closes the
                // dialog silently. On success the user is sent to LoginActivity to sign in again.
                if (returnStr.equals("success")) {
                    PublicMethod.mToast(getContext(), "激活成功，请重新登录软件");
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else if (returnStr.equals("fail1")) {
                    PublicMethod.mToast(getContext(),"激活失败，请联系客服处理");
                } else if (returnStr.equals("fail2")){
                    PublicMethod.mToast(getContext(), "激活失败，请检查激活码是否已被使用");
                }
                break;
            case MsgWhatConnectFailed:
                if (lddialog!=null && lddialog.isShowing()){
                    lddialog.dismiss();
                }
                PublicMethod.mToast(getContext(),"服务器连接失败，请检查网络或联系客服");
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler like h
        // does nothing more there.
        return false;
    }

}
