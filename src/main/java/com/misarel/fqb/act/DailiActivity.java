/*
 * Lists the agents tied to the current user and offers shortcuts for agent work. setView wires the
 * buttons and list, then posts the user id to "/getdl" at once; the listener forwards the result
 * to handleMessage through the Handler. A body of "0" shows the empty view, and any other body is
 * parsed by Gson into the list that backs the ListView and that onItemClick reads to open the
 * chosen agent's orders. The buttons open the invitation-code screen, a help page, or a dialog for
 * copying a download address.
 */
package com.misarel.fqb.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.act.list.OrdersActivity;
import com.misarel.fqb.act.list2.DailiAdapter;
import com.misarel.fqb.act.list2.json.SingleDaili;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DailiActivity extends AppCompatActivity implements View.OnClickListener, Handler.Callback, AdapterView.OnItemClickListener {
    /**
     * Message codes for the Handler; the first carries the response text in obj, the second
     * carries none.
     */
    private static final int MsgWhatAfterGet = 1;//获取代理列表之后
    private static final int MsgWhatConnectFailed = 2;//服务器连接失败
    private LinearLayout llEmpty;
    /**
     * Filled only when a response other than "0" is parsed; onItemClick indexes into it by list
     * position.
     */
    private List<SingleDaili> listDaili;
    private ListView listView;

    private final Handler h = new Handler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daili);
        setView();
    }

    private void setView() {
        llEmpty = (LinearLayout) findViewById(R.id.ll_Empty);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_createYqm).setOnClickListener(this);
        findViewById(R.id.btn_getDownLink).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The request starts as soon as the views are wired, with no loading indicator; the
        // Handler was built with the activity, so the result is handled on the thread that created
        // it.
        new MyHttpRequest().sendPost("/getdl", "id=" + AllConf.user.id, new MyHttpListenner() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_createYqm:
                Intent it = new Intent(this, CreateYqmActivity.class);
                startActivity(it);
                break;
            case R.id.btn_help:
                // The web screen receives its title and page address as the "title" and "url"
                // extras.
                Intent it2 = new Intent(this, PublicWebActivity.class);
                it2.putExtra("title", "代理系统使用教程");
                it2.putExtra("url", "http://api.sample-host.example/html/dlhelp.html");
                startActivity(it2);
                break;
            case R.id.btn_getDownLink:
                EditText inputServer = new EditText(this);
                // The box shows AllConf.apiConf.dlurl, but the copy button copies that field
                // directly, so edits typed into the box are not copied.
                inputServer.setText(AllConf.apiConf.dlurl);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("代理专用版软件下载地址：").setView(inputServer)
                        .setNegativeButton("复制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PublicMethod.myCopy(getApplicationContext(), AllConf.apiConf.dlurl);
                                PublicMethod.mToast(getApplicationContext(), "下载地址复制成功");
                            }
                        });
                builder.show();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgWhatAfterGet:
                String returnStr = (String) msg.obj;
                // A body of "0" means the user has no agents, so only the empty layout is shown.
                if (returnStr.equals("0")){
                    llEmpty.setVisibility(View.VISIBLE);
                }else {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic ArrayList<SingleDaili> type, which Gson
                    // needs to build SingleDaili items rather than plain maps.
                    Type type = new TypeToken<ArrayList<SingleDaili>>() {}.getType();
                    listDaili = gson.fromJson(returnStr, type);
                    // The adapter gets the row layout and the parsed list, and the list view is
                    // made visible only once there is data to show.
                    DailiAdapter dailiAdapter = new DailiAdapter(this, R.layout.list_single_daili, listDaili);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(dailiAdapter);
                }
                break;
            case MsgWhatConnectFailed:
                PublicMethod.mToast(this, "服务器连接失败，请检查网络或联系客服");
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after the adapter is set, so listDaili is filled whenever this runs; the
        // chosen agent's username goes to OrdersActivity as the "userName" extra.
        SingleDaili singleDaili = listDaili.get(position);
        Intent it = new Intent(this, OrdersActivity.class);
        it.putExtra("userName", singleDaili.getUsername());
        startActivity(it);
    }
}
