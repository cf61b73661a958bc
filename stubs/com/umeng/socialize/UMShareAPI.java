// Stand-in for the Umeng share SDK's UMShareAPI (not served with this API): shares go out as plain
// intents, so there is no result to forward.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing to forward: ShareAction waits for no result.
    }
}
