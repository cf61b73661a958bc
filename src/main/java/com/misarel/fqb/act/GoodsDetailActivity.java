/*
 * Shows one product passed in the Intent as a SingleGoods: coupon price, struck-through original
 * price, sales, title, text and picture. Each of the five share buttons stores its target in
 * shareBtnIndex and starts an asynchronous chain. getGaoyong posts the product to the API server.
 * handleMessage builds a Goods from the reply and the product, and then takes one of three paths.
 * On code "1" it can switch to a no-coupon link, on "2" it stops, and otherwise verifyYhq checks
 * the coupon. changeUrl then passes the link through a conversion service, and shareTo fills the
 * text template, copies it and hands it to the chosen platform. Every network callback reports
 * back only as a Message to h, so state and views change on the UI thread. The loading dialog
 * opened on click is closed at each end or failure of the chain.
 */
package com.misarel.fqb.act;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.conf.bean.Goods;
import com.misarel.fqb.conf.bean.UrlChange;
import com.misarel.fqb.fragment.list.gson.GaoyongResponse;
import com.misarel.fqb.fragment.list.gson.GaoyongSend;
import com.misarel.fqb.fragment.list.gson.SingleGoods;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.utils.MyUtil;
import com.misarel.fqb.view.LoadingDialog;
import com.misarel.fqb.view.TitleBarView;
import com.misarel.fqb.view.TitleBtnListener;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

public class GoodsDetailActivity extends AppCompatActivity implements Handler.Callback,View.OnClickListener{
    private TitleBarView titleBarView;                      //titlebar
    /**
     * what codes for messages to h; each value must stay unique because handleMessage switches on
     * it.
     */
    final private static int MsgWhatAfterGetBitMap=1;
    final private static int MsgWhatConnectFailed=2;
    final private static int MsgWhatGetImgFailed=3;
    final private static int MsgWhatAfterGetGaoyong=4;
    final private static int MsgWhatAfterChangeUrl=5;
    final private static int MsgWhatAfterVerifyYhq=6;
    final private static int MsgWhatYhqShixiao=7;
    private final Handler h=new Handler(this);
    private ImageView img;
    private TextView tvQhj,tvYuanjia,tvTitle,tvWenan,tvXiaoliang;
    private SingleGoods singleGoods;                        //单个商品信息
    private LoadingDialog dialog;                           //loading对话框
    /**
     * Picks the share target in shareTo: 1 to 4 are platforms, 5 only copies. It is set on click
     * before the chain starts and read only when the chain ends.
     */
    private int shareBtnIndex=5;
    /**
     * Umeng share callbacks; every outcome closes the loading dialog, and error and cancel also
     * show a toast.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始的回调
            dismissDialog();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            PublicMethod.mToast(getApplicationContext(),"错误："+throwable.getMessage());
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            PublicMethod.mToast(getApplicationContext(),"分享被取消");
            dismissDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        setView();
    }

    private void setView(){
        titleBarView=(TitleBarView)findViewById(R.id.m_title_bar);
        // Only the left (back) button is handled; it finishes the activity.
        titleBarView.setText(getString(R.string.btn_icon_back), null, "");
        titleBarView.setBtnListener(new TitleBtnListener() {
            @Override
            public void onClick(int whichBtn) {
                if (whichBtn==TitleBtnListener.LEFT_BTN){
                    //返回
                    finish();
                }
            }
        });
        findViewById(R.id.fx1).setOnClickListener(this);
        findViewById(R.id.fx2).setOnClickListener(this);
        findViewById(R.id.fx3).setOnClickListener(this);
        findViewById(R.id.fx4).setOnClickListener(this);
        findViewById(R.id.fx5).setOnClickListener(this);

        tvQhj=(TextView)findViewById(R.id.tv_qhj);
        tvYuanjia=(TextView)findViewById(R.id.tv_yuanjia);
        tvXiaoliang=(TextView)findViewById(R.id.tv_xiaoliang);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        tvWenan=(TextView)findViewById(R.id.tv_wenan);
        img=(ImageView)findViewById(R.id.img);
        //中划线
        tvYuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // When the extra is absent, the views keep their layout defaults and no picture is
        // requested.
        singleGoods=(SingleGoods) getIntent().getSerializableExtra("singleGoods");
        if(singleGoods!=null){
            DecimalFormat df=new DecimalFormat("#0.00");
            String yuanjia=singleGoods.getGoods_price();
            // The coupon price is the original price minus the coupon, e.g. "59.90" - "10" = 49.9,
            // shown as "￥49.90" by the #0.00 pattern. Both strings must parse as numbers, or
            // parseDouble throws.
            Double qhj=Double.parseDouble(yuanjia)-Double.parseDouble(singleGoods.getCoupon_price());
            tvQhj.setText("￥"+df.format(qhj));
            tvYuanjia.setText("￥"+yuanjia);
            tvXiaoliang.setText(singleGoods.getGoods_sales()+"个人购买");
            tvTitle.setText(singleGoods.getGoods_title());
            tvWenan.setText(singleGoods.getGoods_introduce());
            String imgUrl=singleGoods.getGoods_pic();
            // The bitmap arrives on the request's callback and is forwarded through h, because the
            // ImageView may only be set on the UI thread.
            new MyHttpRequest().getBitMap(imgUrl, new MyHttpListenner() {
                @Override
                public void getReturn(boolean isSuccess, String resultStr, Bitmap img) {
                    if(isSuccess){
                        //request success
                        Message msg=new Message();
                        msg.obj=img;
                        msg.what=MsgWhatAfterGetBitMap;
                        h.sendMessage(msg);
                    }else{
                        h.sendEmptyMessage(MsgWhatGetImgFailed);
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MsgWhatAfterGetBitMap:{
                Bitmap bitmap=(Bitmap)msg.obj;
                img.setImageBitmap(bitmap);
                break;
            }
            case MsgWhatConnectFailed:{
                dismissDialog();
                PublicMethod.mToast(this,"商品信息获取失败，请联系客服处理");
                break;
            }
            case MsgWhatAfterGetGaoyong:{
                final String returnStr=(String)msg.obj;
                Gson gson=new Gson();
                // The reply from getGaoyong is parsed with Gson. Its tkl and link go into a fresh
                // Goods for this click, and the other fields are copied from singleGoods.
                final GaoyongResponse gaoyongResponse =gson.fromJson(returnStr, GaoyongResponse.class);
                final Goods goods=new Goods();
                goods.tkl=gaoyongResponse.getTkl();
                goods.url=gaoyongResponse.getLink();
                goods.title=singleGoods.getGoods_title();
                goods.yhq=singleGoods.getCoupon_price();
                final DecimalFormat df=new DecimalFormat("#0.00");
                String yuanjia=singleGoods.getGoods_price();
                Double qhj=Double.parseDouble(yuanjia)-Double.parseDouble(singleGoods.getCoupon_price());
                // Commission rate is commission/200 times fcbl/100. For example, commission "20"
                // and fcbl "50" give 0.1 × 0.5 = 0.05, and a coupon price of 40 gives a commission
                // of 2.0, shown as "2.00".
                final Double rate=Double.parseDouble(singleGoods.getCommission())/200*(Double.parseDouble(AllConf.user.fcbl)/100);
                Double yongjin=rate*qhj;
                goods.qhj=df.format(qhj);
                // With no tgwid, the label "激活后查看" is shown instead of an amount.
                if(AllConf.user.tgwid.equals("")){
                    goods.yongjn="激活后查看";
                }else{
                    goods.yongjn=df.format(yongjin);
                }
                goods.salesNum=singleGoods.getGoods_sales();
                goods.yuanjia=singleGoods.getGoods_price();
                goods.wenan=singleGoods.getGoods_introduce();
                goods.imgUrl=singleGoods.getGoods_pic();
                // Code "1": the loading dialog is closed and a confirm dialog is shown. "取消" just
                // hides it, which ends the chain. "允许" drops the coupon, uses the original price
                // as the coupon price, recomputes the commission on it at the same rate, and goes
                // straight to changeUrl, skipping verifyYhq.
                if(gaoyongResponse.getCode().equals("1")){
                    dismissDialog();
                    LemonHelloInfo dialog = new LemonHelloInfo().setTitle("优惠券已过期").setContent("该商品优惠券已过期（建议切换排序），是否生成原价链接（佣金可能更高）").addAction(new LemonHelloAction("取消", Color.RED, new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                            helloView.hide();
                        }
                    })).addAction(new LemonHelloAction("允许", new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                            helloView.hide();
                            // showDialog makes a new LoadingDialog, since the previous one was
                            // dismissed before the confirm dialog.
                            showDialog();
                            goods.yhq="0";
                            goods.qhj=goods.yuanjia;
                            Double yongjin=rate*Double.parseDouble(goods.yuanjia);
                            goods.yongjn=df.format(yongjin);
                            changeUrl(goods);
                        }
                    }));
                    dialog.show(GoodsDetailActivity.this);
                }else if(gaoyongResponse.getCode().equals("2")){
                    dismissDialog();
                    PublicMethod.mToast(this,"服务器繁忙，请切换商品或稍后再试");
                }else{
                    verifyYhq(goods);
                }
                break;
            }
            // The last step of the chain: the link is converted, so shareTo can format and send.
            case MsgWhatAfterChangeUrl:{
                Goods goods=(Goods)msg.obj;
                shareTo(goods);
                break;
            }
            case MsgWhatAfterVerifyYhq:{
                Goods goods=(Goods)msg.obj;
                changeUrl(goods);
                break;
            }
            // The coupon is reported invalid: the chain ends with a toast and the dialog is
            // closed.
            case MsgWhatYhqShixiao:{
                PublicMethod.mToast(this,"该商品优惠券已失效");
                dismissDialog();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // All five buttons do the same three steps and differ only in the index. The dialog is
            // shown first, so it stays up across the whole asynchronous chain.
            case R.id.fx1:
                showDialog();
                //weixin
                shareBtnIndex=1;
                getGaoyong();
                break;
            case R.id.fx2:
                //pengyouquan
                showDialog();
                shareBtnIndex=2;
                getGaoyong();
                break;
            case R.id.fx3:
                //qq
                showDialog();
                shareBtnIndex=3;
                getGaoyong();
                break;
            case R.id.fx4:
                //kongjian
                showDialog();
                shareBtnIndex=4;
                getGaoyong();
                break;
            case R.id.fx5:
                //copy
                showDialog();
                shareBtnIndex=5;
                getGaoyong();
                break;
        }
    }

    private void getGaoyong(){
        // Posts to port 88, path /get, on the configured API host; the body is GaoyongSend
        // serialized to JSON.
        String url="http://"+AllConf.apiConf.ip+":88/get";
        String tgwid=AllConf.user.tgwid;
        // An empty tgwid is replaced with a fixed fallback value, so the request always carries
        // one.
        if(tgwid.equals("")){
            tgwid="YOUR_DEFAULT_TGWID";
        }
        GaoyongSend gaoyongSend =new GaoyongSend(singleGoods.getGoods_id(),
                tgwid,singleGoods.getCommission_type(),singleGoods.getCommission_link());
        Gson gson=new Gson();
        String postData=gson.toJson(gaoyongSend);
        PublicMethod.mLog(postData);
        new MyHttpRequest().allPost(url, postData, new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap img) {
                if(isSuccess){
                    Message msg=new Message();
                    msg.obj=resultStr;
                    msg.what=MsgWhatAfterGetGaoyong;
                    h.sendMessage(msg);
                }else{
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    private void verifyYhq(final Goods goods){
        // The coupon page is queried with the e parameter that MyUtil.matchE extracts from the
        // link in the reply.
        String url="https://uland.taobao.com/cp/coupon?e="+ MyUtil.matchE(goods.url);
        new MyHttpRequest().allGet(url, new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap img) {
                if(isSuccess){
                    //request success
                    Message msg=new Message();
                    // Only status "2" counts as an invalid coupon; any other status continues to
                    // changeUrl with the same Goods.
                    String retStat=MyUtil.matchRetStat(resultStr);
                    PublicMethod.mLog(MyUtil.matchE(goods.url));
                    PublicMethod.mLog(retStat);
                    if(retStat.equals("2")){
                        msg.what=MsgWhatYhqShixiao;
                        h.sendMessage(msg);
                    }else{
                        msg.obj=goods;
                        msg.what=MsgWhatAfterVerifyYhq;
                        h.sendMessage(msg);
                    }
                }else{
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    private void changeUrl(final Goods goods){
        new MyHttpRequest().allGet("http://yqt.so/add?url="
                +MyUtil.getURLEncoderString(goods.url), new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap img) {
                if(isSuccess){
                    PublicMethod.mLog(goods.url);
                    Message msg=new Message();
                    Gson gson=new Gson();
                    UrlChange urlChange=gson.fromJson(resultStr, UrlChange.class);
                    PublicMethod.mLog(resultStr);
                    // Only statusCode 100 replaces the link. Any other status keeps the original
                    // link, and the chain still continues to shareTo.
                    if(urlChange.statusCode==100){
                        goods.url=urlChange.url;
                    }
                    msg.obj=goods;
                    msg.what=MsgWhatAfterChangeUrl;
                    h.sendMessage(msg);
                }else{
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    private void shareTo(Goods goods){
        // Reloads local settings so the template read next reflects the latest saved
        // LocalConf.wenAnMuban.
        AllConf.readLocalConf(this);
        String muban= LocalConf.wenAnMuban;
        if(goods==null){
            PublicMethod.mToast(this, "商品信息获取失败，请联系客服处理");
        }else{
            // The size suffix is used both in the template text and in the share image. Goods is
            // built fresh on each click, so it is appended once per chain.
            goods.imgUrl=goods.imgUrl+"_400x400.jpg";
            String result=MyUtil.getWenAn(muban, goods);
            // An empty tkl aborts sharing with a busy toast and closes the dialog.
            if(goods.tkl.equals("")){
                PublicMethod.mToast(this,"服务器繁忙，请稍后再试，如有疑问请联系客服");
                dismissDialog();
            }else{
                // The filled template is copied before any platform opens, so the user can paste
                // it where the toast says.
                PublicMethod.myCopy(this,result);
                switch (shareBtnIndex){
                    // Cases 1 to 4 differ only in SHARE_MEDIA and the toast text. The loading
                    // dialog is closed by umShareListener, not here.
                    case 1:
                        //weixin
                        UMImage pic=new UMImage(this, goods.imgUrl);
                        new ShareAction(this).withMedia(pic)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(umShareListener)
                                .withText(result)
                                .share();
                        PublicMethod.mToast(this,"佣金："+goods.yongjn+"，信息已复制，在留言处粘贴即可");
                        break;
                    case 2:
                        //pengyouquan
                        UMImage pic2=new UMImage(this, goods.imgUrl);
                        new ShareAction(this).withMedia(pic2)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener)
                                .withText(result)
                                .share();
                        PublicMethod.mToast(this,"佣金："+goods.yongjn+"，信息已复制，在评论粘贴即可");
                        break;
                    case 3:
                        //qq
                        UMImage pic3=new UMImage(this, goods.imgUrl);
                        new ShareAction(this).withMedia(pic3)
                                .setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(umShareListener)
                                .withText(result)
                                .share();
                        PublicMethod.mToast(this,"佣金："+goods.yongjn+"，信息已复制，在评论粘贴即可");
                        break;
                    case 4:
                        //kongjian
                        UMImage pic4=new UMImage(this, goods.imgUrl);
                        new ShareAction(this).withMedia(pic4)
                                .setPlatform(SHARE_MEDIA.QZONE)
                                .setCallback(umShareListener)
                                .withText(result)
                                .share();
                        PublicMethod.mToast(this,"佣金："+goods.yongjn+"，信息已复制，在评论粘贴即可");
                        break;
                    // Copy-only has no share callback, so it closes the dialog itself after
                    // copying and showing the text.
                    case 5:
                        //copy
                        PublicMethod.mToast(this,result);
                        PublicMethod.myCopy(this,result);
                        PublicMethod.mToast(this,"佣金："+goods.yongjn+"，商品信息已经成功复制");
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Creates a new dialog on each call and overwrites the field, so dismissDialog only closes the
     * latest one. setMessage is called after show.
     */
    private void showDialog(){
        dialog=new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setMessage("请稍候...");
    }

    /**
     * The null and isShowing checks let the chain call this from any end point, and more than
     * once, without error.
     */
    private void dismissDialog(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
