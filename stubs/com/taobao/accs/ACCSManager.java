// Stand-in for the push SDK's ACCSManager (not served with this API): only holds the context the app sets.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    public static Context mContext;
}
