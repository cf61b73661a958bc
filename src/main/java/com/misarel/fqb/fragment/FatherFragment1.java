/*
 * Hosts two switchable tabs: a web view showing the configured site, and a NewFragment list in
 * fl_main. The chosen tab is saved as localConf.useNew and restored on creation by simulating a
 * click on its button. On goods pages a bar offers five share buttons. Each starts a chain of HTTP
 * requests whose results come back through the Handler h as message codes: page HTML, then coupon
 * check, then link conversion, and finally shareTo. The shareBtnIndex and dialog fields carry the
 * button choice and the loading dialog from the click to the end of that chain.
 */
package com.misarel.fqb.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.conf.bean.Goods;
import com.misarel.fqb.conf.bean.UrlChange;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.utils.MyUtil;
import com.misarel.fqb.view.AVLoadingIndicatorView;
import com.misarel.fqb.view.LoadingDialog;
import com.misarel.fqb.view.TitleBarView;
import com.misarel.fqb.view.TitleBtnListener;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Acts as the click listener for every button and as the callback for h, so each async step
 * resumes in handleMessage.
 */
public class FatherFragment1 extends Fragment implements Handler.Callback,View.OnClickListener {
	private View mBaseView;
	private TitleBarView titleBarView;
	private TextView btnLeft;
	private TextView btnRight;
	private LinearLayout dwLL1;
	private WebView webView;
	private AVLoadingIndicatorView loadingWheel;
	private FrameLayout flMain;
	/**
	 * Rebuilt on each call to setflMain, because a committed transaction cannot be committed
	 * again.
	 */
	private FragmentTransaction fragmentTransaction;
	private NewFragment newFragment;

	/**
	 * True only while the web view shows a page other than the site root, root plus "/", or root
	 * plus "/s.html"; goWebBack depends on it.
	 */
	boolean isCanGoBack = false;
	/**
	 * Mirrors useNew: true while the list tab is active.
	 */
	boolean userNew = false;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.father_fragment1,null);
		setView();

		return mBaseView;
	}

	/**
	 * Views must be bound before the performClick at the end, because onClick immediately uses
	 * webView, flMain and titleBarView.
	 */
	private void setView() {
		dwLL1 = (LinearLayout) mBaseView.findViewById(R.id.dw_ll1);
		dwLL1.setOnClickListener(this);

		mBaseView.findViewById(R.id.fx1).setOnClickListener(this);
		mBaseView.findViewById(R.id.fx2).setOnClickListener(this);
		mBaseView.findViewById(R.id.fx3).setOnClickListener(this);
		mBaseView.findViewById(R.id.fx4).setOnClickListener(this);
		mBaseView.findViewById(R.id.fx5).setOnClickListener(this);
		btnLeft = (TextView) mBaseView.findViewById(R.id.btn_left);
		btnRight = (TextView) mBaseView.findViewById(R.id.btn_right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);


		webView = (WebView) mBaseView.findViewById(R.id.father_web1);
		flMain = (FrameLayout) mBaseView.findViewById(R.id.fl_main);

		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.m_title_bar);
		// Starts with only the right-hand search icon; the left and middle texts are null.
		titleBarView.setText(null,null,getString(R.string.btn_icon_search));
		loadingWheel = (AVLoadingIndicatorView) mBaseView.findViewById(R.id.loading_wheel);

		// A useNew value of "0" selects the web tab; any other value selects the list tab.
		// performClick runs onClick synchronously, which saves the same value again.
		AllConf.readLocalConf(getContext());
		if(AllConf.localConf.useNew.equals("0")) {
			btnLeft.performClick();
		}else {
			btnRight.performClick();
		}
	}

	private void setflMain() {
		// Uses the activity's fragment manager, so the lookup below searches the activity's
		// fragments for one in fl_main.
		fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		// The child fragment is added once and only shown afterwards, so repeated tab switches
		// keep its state instead of stacking copies; after a recreation it is the restored one.
		if(newFragment == null){
			newFragment = (NewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_main);
		}
		if(newFragment == null){
			newFragment = new NewFragment();
			fragmentTransaction.add(R.id.fl_main,newFragment);
		}

		fragmentTransaction.show(newFragment);
		fragmentTransaction.commit();

		// The left button shows "排序" on this tab; title-bar button codes are forwarded unchanged
		// to newFragment.
		titleBarView.setBtnListener(new TitleBtnListener() {
			@Override
			public void onClick(int whichBtn) {
				newFragment.titleBarClick(whichBtn);
			}
		});
	}

	/**
	 * Runs on every switch to the web tab. It loads the site only when nothing is loaded yet;
	 * otherwise it only restores the title bar for the current URL.
	 */
	private void setWebView() {
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView wv, int newProgress) {
				// Progress 100 marks the end of a load: touches are re-enabled, the spinner is
				// hidden, and the back state and share bar are recomputed. Any lower value
				// disables the view and shows the spinner.
				if(newProgress==100)
				{
					wv.setEnabled(true);
					loadingWheel.hide();

					// Decoded before comparing. With site "S", the URLs "S", "S/" and "S/s.html"
					// count as home; any other, such as "S/?url=/index.html?keywords=a", turns on
					// back.
					String urlStr = MyUtil.getURLDecoderString(wv.getUrl());

					if(!(urlStr.equals(AllConf.localConf.site)||urlStr.equals(AllConf.localConf.site+"/s.html")||urlStr.equals(AllConf.localConf.site+"/"))){
						isCanGoBack = true;
						titleBarView.setText(getString(R.string.btn_icon_back),null,getString(R.string.btn_icon_search));
					}else{
						isCanGoBack = false;
						titleBarView.setText(null,null,getString(R.string.btn_icon_search));
					}

					// The share bar appears only on URLs that urlIsGoods accepts.
					if(MyUtil.urlIsGoods(urlStr)){
						dwLL1.setVisibility(View.VISIBLE);
					}else{
						dwLL1.setVisibility(View.GONE);
					}
				}
				else
				{
					PublicMethod.mLog(newProgress+"");
					wv.setEnabled(false);
					loadingWheel.show();
				}
			}
		} );

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		AllConf.readLocalConf(getContext());
		// A null or empty URL means the web view has never loaded, so the site is loaded and the
		// progress callback later sets the title.
		String urlString = webView.getUrl();
		if (urlString==null||urlString.equals("")){
			webView.loadUrl(AllConf.localConf.site);
		}else if(!(urlString.equals(AllConf.localConf.site)||urlString.equals(AllConf.localConf.site+"/s.html")||urlString.equals(AllConf.localConf.site+"/"))){
			isCanGoBack = true;
			titleBarView.setText(getString(R.string.btn_icon_back),null,getString(R.string.btn_icon_search));
		}else{
			isCanGoBack = false;
			titleBarView.setText(null,null,getString(R.string.btn_icon_search));
		}

		// Replaces the listener set by setflMain, so title bar taps go to whichever tab was
		// selected last. The left button is back, the right one opens the keyword search.
		titleBarView.setBtnListener(new TitleBtnListener() {
			@Override
			public void onClick(int whichBtn) {
				if(whichBtn == TitleBtnListener.LEFT_BTN){//返回按钮
					goWebBack();
				}else if(whichBtn == TitleBtnListener.RIGHT_BTN){
					// Empty input only shows a toast. Otherwise the site's search path is loaded
					// with the keyword URL-encoded.
					final EditText inputServer = new EditText(getContext());
					inputServer.setText("");
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("请输入关键词搜索商品：").setView(inputServer);
					builder.setPositiveButton("搜索", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String inputStr = inputServer.getText().toString();
							if(inputStr.equals("")){
								PublicMethod.mToast(getContext(),"请输入搜索词");
							}else{
								webView.loadUrl(AllConf.localConf.site+"/?url=/index.html?keywords="+MyUtil.getURLEncoderString(inputStr));
							}
						}
					});
					builder.show();
				}
			}
		});
	}

	/**
	 * Returns whether it navigated, so a caller can handle back itself when false. isCanGoBack is
	 * only recomputed once the previous page reaches progress 100.
	 */
	public boolean goWebBack(){
		boolean isGoBack = false;
		if(isCanGoBack){
			webView.goBack();
			isGoBack = true;
		}
		return isGoBack;
	}

	/**
	 * Codes for the share chain: 1 page HTML received, 2 coupon valid, 3 final link ready, 4
	 * coupon expired, 5 any request failed.
	 */
	private static final int MsgWhatAfterGetGoods= 1;
	private static final int MsgWhatAfterVerifyGoods= 2;
	private static final int MsgWhatAfterGetUrl= 3;
	private static final int MsgWhatYhqShixiao= 4;
	private static final int MsgWhatConnectFailed= 5;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so HTTP callbacks posting
	 * here get their UI work moved onto that thread.
	 */
	private final Handler h = new Handler(this);

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case MsgWhatAfterGetGoods :
				// The page text is stripped of blanks and parsed into Goods. The e value taken
				// from its url then builds the coupon status request.
				final Goods stGoods = MyUtil.myMatchGoods(MyUtil.replaceBlank((String)msg.obj));
				String urlE = "https://uland.taobao.com/cp/coupon?e="+MyUtil.matchE(stGoods.url);

				new MyHttpRequest().allGet(urlE, new MyHttpListenner() {
					@Override
					public void getReturn(boolean isSuccess, String returnStr, Bitmap returnBitmap) {
						if(isSuccess){

							Message msg = new Message();
							String retStat = MyUtil.matchRetStat(returnStr);
							PublicMethod.mLog(MyUtil.matchE(stGoods.url));
							PublicMethod.mLog(retStat);
							// A status of "2" is treated as an expired coupon; any other status
							// continues the chain with the same Goods.
							if(retStat.equals("2")){
								h.sendEmptyMessage(MsgWhatYhqShixiao);
							}else{
								msg.obj = stGoods;
								msg.what = MsgWhatAfterVerifyGoods;
								h.sendMessage(msg);
							}
						}else{
							h.sendEmptyMessage(MsgWhatConnectFailed);
						}
					}
				});
				break;

			case MsgWhatAfterVerifyGoods :
				final Goods sGoods = (Goods) msg.obj;
				// Sends the goods url to a link service. Status 100 replaces sGoods.url with the
				// returned link; any other status keeps the original, and sharing goes ahead
				// either way.
				new MyHttpRequest().allGet("http://yqt.so/add?url="+MyUtil.getURLEncoderString(sGoods.url), new MyHttpListenner() {
					@Override
					public void getReturn(boolean isSuccess, String returnStr, Bitmap returnBitmap) {
						if(isSuccess){
							PublicMethod.mLog(sGoods.url);
							Message msg = new Message();
							Gson gson = new Gson();
							UrlChange urlChange = gson.fromJson(returnStr,UrlChange.class);
							PublicMethod.mLog(returnStr);
							if(urlChange.statusCode==100){
								sGoods.url = urlChange.url;
							}
							msg.obj = sGoods;
							msg.what = MsgWhatAfterGetUrl;
							h.sendMessage(msg);
						}else{
							h.sendEmptyMessage(MsgWhatConnectFailed);
						}
					}
				});
				break;

			case MsgWhatAfterGetUrl :
				Goods stGoods2 = (Goods) msg.obj;
				shareTo(stGoods2);
				break;
			case MsgWhatYhqShixiao :
				PublicMethod.mToast(getContext(),"该商品优惠券已失效");
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case MsgWhatConnectFailed :
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				PublicMethod.mToast(getContext(),"商品信息获取失败，请联系客服处理");
				break;
		}

		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	private LoadingDialog dialog;
	/**
	 * Creates a new dialog on every call and replaces the field. It cannot be cancelled, so it
	 * stays up until one of the end paths of the chain dismisses it.
	 */
	private void showDialog() {
		dialog = new LoadingDialog(getContext());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setMessage("请稍候...");
	}

	/**
	 * Each share button records its index before the request starts, because shareTo reads it only
	 * after the async chain finishes.
	 */
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.fx1:
				showDialog();
				shareBtnIndex = 1;
				getGoodsAndShare();
				break;
			case R.id.fx2:
				showDialog();
				shareBtnIndex = 2;
				getGoodsAndShare();
				break;
			case R.id.fx3:
				showDialog();
				shareBtnIndex = 3;
				getGoodsAndShare();
				break;
			case R.id.fx4:
				showDialog();
				shareBtnIndex = 4;
				getGoodsAndShare();
				break;
			case R.id.fx5:
				showDialog();
				shareBtnIndex = 5;
				getGoodsAndShare();
				break;
			case R.id.btn_left:
				// Selects the web tab: it restyles both buttons, swaps visibility, configures the
				// web view and saves "0".
				btnLeft.setBackground(getResources().getDrawable(R.drawable.toggle_shapein));
				btnLeft.setTextColor(getResources().getColor(R.color.whites));
				btnRight.setBackgroundColor(getResources().getColor(R.color.touming));
				btnRight.setTextColor(getResources().getColor(R.color.m_black));
				webView.setVisibility(View.VISIBLE);
				flMain.setVisibility(View.GONE);
				setWebView();
				AllConf.readLocalConf(getContext());
				AllConf.localConf.useNew = "0";
				AllConf.saveLocalConf(getContext());
				userNew = false;
				break;
			case R.id.btn_right:
				btnRight.setBackground(getResources().getDrawable(R.drawable.toggle_shapein));
				btnRight.setTextColor(getResources().getColor(R.color.whites));
				btnLeft.setBackgroundColor(getResources().getColor(R.color.touming));
				btnLeft.setTextColor(getResources().getColor(R.color.m_black));
				// The share bar and back state are cleared because the web view is hidden on this
				// tab.
				flMain.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				dwLL1.setVisibility(View.GONE);
				isCanGoBack = false;
				titleBarView.setText("排序",null,getString(R.string.btn_icon_search));
				setflMain();
				AllConf.readLocalConf(getContext());
				AllConf.localConf.useNew = "1";
				AllConf.saveLocalConf(getContext());
				userNew = true;
				break;
			default: break;
		}
	}


	/**
	 * Downloads the HTML of whatever page the web view currently shows; a success is posted as
	 * code 1 with the text as obj.
	 */
	private void getGoodsAndShare(){
		String goodUrl = webView.getUrl();
		new MyHttpRequest().allGet(goodUrl, new MyHttpListenner() {
			@Override
			public void getReturn(boolean isSuccess, String returnStr, Bitmap returnBitmap) {
				if(isSuccess){
					Message msg = new Message();
					msg.obj = returnStr;
					msg.what = MsgWhatAfterGetGoods;
					h.sendMessage(msg);
				}else{
					h.sendEmptyMessage(MsgWhatConnectFailed);
				}
			}
		});
	}

	/**
	 * Defaults to 5, the copy-only path, until a share button sets it.
	 */
	private int shareBtnIndex = 5;
	private void shareTo(Goods sGoods){

		// The text template is reread from local config on every share.
		AllConf.readLocalConf(getContext());
		String wenAn = AllConf.localConf.wenAnMuban;

		if(sGoods==null){
			PublicMethod.mToast(getContext(),"商品信息获取失败，请联系客服处理");
		}else{
			UMImage img = null;
			// The text is copied to the clipboard before sharing so the user can paste it on the
			// target. Indexes 1 to 4 share the image and text through ShareAction and leave
			// dismissing the dialog to umShareListener. Index 5 only copies and dismisses the
			// dialog itself.
			String sText = MyUtil.getWenAn(wenAn,sGoods);
			PublicMethod.myCopy(getContext(),sText);
			switch (shareBtnIndex){
				case 1:
					img = new UMImage(getContext(),sGoods.imgUrl);
					new ShareAction(getActivity()).withMedia(img).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withText(sText).share();
					PublicMethod.mToast(getContext(),"佣金："+sGoods.yongjn+"，信息已复制，在留言处粘贴即可");
					break;
				case 2:
					img = new UMImage(getContext(),sGoods.imgUrl);
					new ShareAction(getActivity()).withMedia(img).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withText(sText).share();
					PublicMethod.mToast(getContext(),"佣金："+sGoods.yongjn+"，信息已复制，在评论粘贴即可");
					break;
				case 3:
					img = new UMImage(getContext(),sGoods.imgUrl);
					new ShareAction(getActivity()).withMedia(img).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText(sText).share();
					PublicMethod.mToast(getContext(),"佣金："+sGoods.yongjn+"，信息已复制，在评论粘贴即可");
					break;
				case 4:
					img = new UMImage(getContext(),sGoods.imgUrl);
					new ShareAction(getActivity()).withMedia(img).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText(sText).share();
					PublicMethod.mToast(getContext(),"佣金："+sGoods.yongjn+"，信息已复制，在评论粘贴即可");
					break;
				case 5:
					PublicMethod.mToast(getContext(),sText);
					PublicMethod.myCopy(getContext(),sText);
					PublicMethod.mToast(getContext(),"佣金："+sGoods.yongjn+"，商品信息已经成功复制");
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					break;
			}
		}
	}

	/**
	 * Every callback dismisses the loading dialog, onStart included, because the share screen
	 * takes over from there. onError and onCancel also show a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			PublicMethod.mToast(getContext(),"错误："+throwable.getMessage());
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			PublicMethod.mToast(getContext(),"分享被取消");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	};
}
