// Stand-in for FlycoTabLayout's OnTabSelectListener (served only for androidx): tab tap callbacks.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
