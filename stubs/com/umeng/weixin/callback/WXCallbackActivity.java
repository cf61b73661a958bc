// Stand-in for the Umeng share SDK's WXCallbackActivity (not served with this API): WeChat's callback
// screen; with no WeChat here it is a plain, empty activity.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
