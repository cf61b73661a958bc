// Stand-in for the Umeng push SDK's PushAgent (not served with this API; push needs Umeng's servers):
// accepts the calls and does nothing. The context may be null.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public void setDebugMode(boolean debugMode) {
    }
}
