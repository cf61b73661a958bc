/*
 * Shows a user's order list. The user name comes from the Intent extra userName, or from the local
 * configuration when that extra is missing or empty, and is posted to /appgetorders as soon as the
 * screen is built. The listener hands the result to the Handler. handleMessage then either reports
 * an empty list for the reply none or parses the reply as a JSON array of SingleData and shows it
 * through MyAdapter. The loading wheel is hidden in both of those paths and on connection failure.
 */
package com.misarel.fqb.act.list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.view.AVLoadingIndicatorView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends AppCompatActivity implements View.OnClickListener,Handler.Callback{
    private AVLoadingIndicatorView loadingWheel;
    private static final int MsgWhatAfterPost = 1;
    private static final int MsgWhatConnectFailed = 2;
    ListView listView;
    private List<SingleData> listData = new ArrayList<SingleData>();
    private final Handler h = new Handler(this) ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        setView();
    }
    private void setView(){
        loadingWheel = (AVLoadingIndicatorView) findViewById(R.id.loading_wheel);
        listView = (ListView) findViewById(R.id.listView);
        String userName = getIntent().getStringExtra("userName");
        if (userName == null || userName.equals("")){
            AllConf.readLocalConf(OrdersActivity.this);
            userName = AllConf.localConf.userName;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest();
        // The request body is the bare user name, not a key=value form like the registration
        // request.
        myHttpRequest.sendPost("/appgetorders", userName, new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                if (isSuccess){
                    Message msg = new Message();
                    msg.obj = resultStr;
                    msg.what = MsgWhatAfterPost;
                    h.sendMessage(msg);
                }else {
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MsgWhatAfterPost:
                String returnStr = (String) msg.obj;
                if (returnStr.equals("none")){
                    PublicMethod.mToast(OrdersActivity.this,"订单列表为空");
                }else {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<SingleData>, which erasure would otherwise drop, so Gson builds
                    // SingleData elements.
                    Type dataType = new TypeToken<ArrayList<SingleData>>(){}.getType();
                    List<SingleData> arrayList = gson.fromJson(returnStr, dataType);
                    MyAdapter myAdapter = new MyAdapter(OrdersActivity.this,R.layout.list_single,arrayList);
                    listView.setAdapter(myAdapter);
                }
                // Runs after either branch, so the wheel stops whether or not there were orders.
                loadingWheel.hide();
                break;
            case MsgWhatConnectFailed:
                loadingWheel.hide();
                PublicMethod.mToast(OrdersActivity.this,"服务器连接失败，请检查网络或联系客服");
                break;
        }
        // False lets the Handler's own handleMessage run after this one; a plain Handler does
        // nothing there.
        return false;
    }
}
