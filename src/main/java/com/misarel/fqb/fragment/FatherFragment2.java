/*
 * Shows an account's earnings dashboard inside a pull-to-refresh layout and lets the user open the
 * orders list or a withdrawal page. onCreateView inflates the layout, wires the views in setView
 * and calls refreshData at once; each pull gesture calls refreshData again. refreshData posts the
 * user name to the history-data endpoint and forwards the outcome through the Handler h. Its
 * handleMessage parses the reply into the text views, stores the refresh time in AllConf.localConf
 * and ends the refresh animation. The integer balance it writes to tvBalanceZs is read back by
 * onClick to decide whether withdrawal is allowed.
 */
package com.misarel.fqb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.act.list.OrdersActivity;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.bean.HistoryData;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.google.gson.Gson;
import com.hsg.refreshlibrary.RefreshLayout;
import com.hsg.refreshlibrary.WeiBoRefreshViewHolder;

import java.text.SimpleDateFormat;

public class FatherFragment2 extends Fragment implements RefreshLayout.RefreshLayoutDelegate, Handler.Callback , View.OnClickListener {

    /**
     * Message codes sent from the HTTP listener to handleMessage: 1 carries the response string in
     * obj, 2 carries nothing.
     */
    private static final int MsgWhatAfterGetData = 1;
    private static final int MsgWhatConnectFailed = 2;
    /**
     * Built with this fragment as its callback and bound to the Looper of the thread that
     * constructs the fragment, so every view update in handleMessage runs on that thread, whatever
     * thread the listener reports from.
     */
    private final Handler h = new Handler(this);

    private View mBaseView;
    private Context mContext;
    private WeiBoRefreshViewHolder refreshViewHolder;
    private RefreshLayout refreshLayout;
    private TextView tvBalanceZs,tvBalanceXs,tvClickNum,tvOrderNum,tvTotalPay,tvWaitIncome,tvIcon1,tvIcon2,tvJihuoNum,tvOpenNum;
    RelativeLayout btnOrders;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.father_fragment2,null);
        mContext = getContext();
        setView();
        // The first load starts before any pull, so the dashboard fills as soon as it opens;
        // setView must run first because handleMessage writes to the views and to the
        // refreshViewHolder that setView assigns.
        refreshData();
        return mBaseView;
    }
    private void setView(){
        refreshLayout = (RefreshLayout)mBaseView.findViewById(R.id.refresh_layout);
        refreshLayout.setDelegate(this);
        refreshViewHolder = new WeiBoRefreshViewHolder(mContext,false);
        // Loaded here so the release hint can show the last refresh time saved by an earlier
        // handleMessage.
        AllConf.readLocalConf(mContext);
        refreshViewHolder.setReleaseRefreshText("释放更新   上次更新："+AllConf.localConf.lastRefreshTime);
        refreshViewHolder.setLoadingMoreText("正在加载更多。。。");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.whites);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.whites);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        setIconFont();

        tvBalanceZs = (TextView)mBaseView.findViewById(R.id.tv_balanceZs);
        tvBalanceXs = (TextView)mBaseView.findViewById(R.id.tv_balanceXs);
        tvClickNum = (TextView)mBaseView.findViewById(R.id.tv_clickNum);
        tvOrderNum = (TextView)mBaseView.findViewById(R.id.tv_orderNum);
        tvTotalPay = (TextView)mBaseView.findViewById(R.id.tv_totalPay);
        tvWaitIncome = (TextView)mBaseView.findViewById(R.id.tv_waitIncome);
        tvJihuoNum = (TextView)mBaseView.findViewById(R.id.tv_jihuoNum);
        tvOpenNum = (TextView)mBaseView.findViewById(R.id.tv_openNum);
        btnOrders = (RelativeLayout)mBaseView.findViewById(R.id.btn_orders);

        mBaseView.findViewById(R.id.btn_tixian).setOnClickListener(this);
        btnOrders.setOnClickListener(this);
    }

    /**
     * Applies the bundled icon font to the two icon text views, so their text renders as glyphs
     * from that font.
     */
    private void setIconFont(){
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
        tvIcon1 = (TextView)mBaseView.findViewById(R.id.dw_icon1);
        tvIcon2 = (TextView)mBaseView.findViewById(R.id.dw_icon2);
        tvIcon1.setTypeface(iconfont);
        tvIcon2.setTypeface(iconfont);
    }

    @Override
    public void onRefreshLayoutBeginRefreshing(RefreshLayout refreshLayout) {
        refreshData();
    }
    /**
     * Rereads the local config on each call so the current user name is sent; the reply is not
     * parsed here but handed to h as a Message.
     */
    private void refreshData(){
        AllConf.readLocalConf(getContext());
        MyHttpRequest request = new MyHttpRequest();
        request.sendPost("/appgethistorydata", AllConf.localConf.userName, new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                if(isSuccess) {
                    Message msg = new Message();
                    msg.obj = resultStr;
                    msg.what = MsgWhatAfterGetData;
                    h.sendMessage(msg);
                }else{
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    @Override
    public boolean onRefreshLayoutBeginLoadingMore(RefreshLayout refreshLayout) {
        // Returning false declines load-more, so only pull-to-refresh is active.
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            case MsgWhatAfterGetData:
                String returnStr = (String)msg.obj;
                PublicMethod.mLog(returnStr);
                // An empty tgwid marks an unactivated account: the reply is only logged, a toast
                // is shown and the views keep their previous values.
                if(AllConf.user.tgwid.equals("")){
                    PublicMethod.mToast(getContext(),"账号未激活，仅支持购物");
                    refreshLayout.endRefreshing();
                }else {
                    Gson gson = new Gson();
                    HistoryData historyData = gson.fromJson(returnStr, HistoryData.class);
                    // The balance string is split at the decimal point, so for "12.50" the integer
                    // part "12" goes to tvBalanceZs and ".50" goes to tvBalanceXs.
                    tvBalanceZs.setText(historyData.balance.split("\\.")[0]);
                    tvBalanceXs.setText("." + historyData.balance.split("\\.")[1]);
                    tvClickNum.setText(historyData.clickNum);
                    tvOrderNum.setText(historyData.orderNum + "笔");
                    tvTotalPay.setText("￥" + historyData.totalPay);
                    tvWaitIncome.setText(historyData.waitIncome);
                    tvJihuoNum.setText("查券APP安装(激活)次数："+historyData.jihuoNum);
                    tvOpenNum.setText("查券APP启动次数："+historyData.openNum);
                    // Reread before editing so the save below writes the latest stored config with
                    // only lastRefreshTime changed.
                    AllConf.readLocalConf(mContext);
                    // Formats the current time as month, day, hour, minute and second, and the
                    // next line puts it into the release hint that the following pull shows.
                    AllConf.localConf.lastRefreshTime = new SimpleDateFormat("MM月dd日 HH时mm分ss秒").format(System.currentTimeMillis());
                    refreshViewHolder.setReleaseRefreshText("释放更新   上次更新：" + AllConf.localConf.lastRefreshTime);
                    AllConf.saveLocalConf(mContext);
                    // Each path that handles a message ends refreshing; without it the refresh
                    // header would stay open.
                    refreshLayout.endRefreshing();
                    PublicMethod.mToast(getContext(), "刷新成功,点击数据次日更新");
                }
                break;
            case MsgWhatConnectFailed:
                refreshLayout.endRefreshing();
                PublicMethod.mToast(getContext(),"服务器连接失败，请检查网络或联系客服");
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent it ;
        switch (v.getId()){
            case R.id.btn_tixian:
                // Compares only the integer part of the displayed balance, so 9.99 counts as 9 and
                // is refused, while 10.00 opens the withdrawal page in an external viewer through
                // ACTION_VIEW.
                if(Integer.parseInt(tvBalanceZs.getText().toString())<10) {
                    PublicMethod.mToast(getContext(), "最低提现金额为10元");
                }else {
                    Uri uri = Uri.parse("http://portal.example:99/dl");
                    it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
                break;
            case R.id.btn_orders:
                // Opens the orders list as a separate activity.
                it = new Intent(getContext(),OrdersActivity.class);
                startActivity(it);
                break;
        }
    }
}
