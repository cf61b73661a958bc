// Stand-in for the Umeng share SDK's UMShareConfig (not served with this API): ShareAction has no
// edit screen, so the setting changes nothing.
package com.umeng.socialize;

public class UMShareConfig {
    public void isOpenShareEditActivity(boolean open) {
    }
}
