/*
 * Asks the server for an invitation code with a share ratio the user types. onClick checks that
 * the account is activated and that the ratio is a whole number from 50 to 100, shows a
 * non-cancellable loading dialog and posts to "/gettgw"; the listener forwards the outcome to
 * handleMessage through the Handler. handleMessage dismisses the dialog in both cases, then shows
 * either a failure toast or a dialog that lets the user copy the returned code.
 */
package com.misarel.fqb.act;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.utils.MyUtil;
import com.misarel.fqb.view.LoadingDialog;

public class CreateYqmActivity extends AppCompatActivity implements View.OnClickListener,Handler.Callback {
    /**
     * Message codes for the Handler; the first carries the response text in obj, the second
     * carries none.
     */
    private static final int MsgWhatAfterGet = 1;//申请之后
    private static final int MsgWhatConnectFailed = 2;//服务器连接失败
    private EditText etFcbl;
    private Button btnCreateYqm;
    private LoadingDialog dialog;
    private final Handler h = new Handler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_yqm);
        setView();
    }

    private void setView() {
        // The dialog cannot be dismissed by the back key or an outside touch, so it stays up until
        // handleMessage closes it on either outcome.
        dialog = new LoadingDialog(this);
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);// 不能取消
        etFcbl = findViewById(R.id.et_fcbl);
        btnCreateYqm = findViewById(R.id.btn_createYqm);
        btnCreateYqm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty tgwid means the account has not been activated, so no request is made.
        if (AllConf.user.tgwid.equals("")){
            PublicMethod.mToast(this, "必须激活账户后才能申请免费邀请码哦");
        }else {
            int fcbl ;
            try {
                // Empty or non-numeric input makes parseInt throw, and the click is ignored
                // without any message.
                fcbl = Integer.parseInt(etFcbl.getText().toString());
            } catch (NumberFormatException e) {
                // 如果不是数字，直接返回
                e.printStackTrace();
                return;
            }
            // Bounds are inclusive: 49 and 101 get the range toast, while 50 and 100 are sent.
            if (fcbl<50||fcbl>100){
                PublicMethod.mToast(this, "请输入50-100的数值");
            }else{
                // The username is URL-encoded, while the ratio is sent as the text the user typed,
                // which parseInt has just accepted.
                String postData = "userName=" + MyUtil.getURLEncoderString(AllConf.user.username) + "&fcbl=" + etFcbl.getText().toString();
                dialog.show();
                dialog.setMessage("创建中...");
                new MyHttpRequest().sendPost("/gettgw", postData, new MyHttpListenner() {
                    @Override
                    public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                        if (isSuccess){
                            Message msg = new Message();
                            msg.obj = resultStr;
                            msg.what = MsgWhatAfterGet;
                            h.sendMessage(msg);
                        }else {
                            h.sendEmptyMessage(MsgWhatConnectFailed);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // obj is null for the connection-failure message, but returnStr is only read in the
        // success case.
        String returnStr = (String) msg.obj;
        switch (msg.what) {
            case MsgWhatAfterGet:
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                // The server signals failure with an empty body or the text "404"; any other body
                // is taken as the code.
                if (returnStr.equals("")||returnStr.equals("404")){
                    PublicMethod.mToast(this,"邀请码申请失败，如有疑问请联系客服");
                }else{
                    PublicMethod.mToast(this,"邀请码重置成功，请在10天内使用");
                    // The code is placed in an editable box so it can also be selected by hand,
                    // while the copy button copies the response text itself.
                    EditText inputServer = new EditText(this);
                    inputServer.setText(returnStr);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("点击按钮复制邀请码：").setView(inputServer)
                            .setNegativeButton("复制", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PublicMethod.myCopy(getApplicationContext(), returnStr);
                                    PublicMethod.mToast(getApplicationContext(), "邀请码复制成功");
                                }
                            });
                    builder.show();
                }
                break;
            case MsgWhatConnectFailed:
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                PublicMethod.mToast(this, "服务器连接失败，请检查网络或联系客服");
                break;
        }
        return false;
    }
}
