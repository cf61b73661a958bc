package com.misarel.fqb.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信的回调
 */

public class WXEntryActivity extends WXCallbackActivity {

}
