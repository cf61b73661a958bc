/*
 * Callback that receives which title-bar view was clicked, as a code.
 */
package com.misarel.fqb.view;

/**
 * 用作TitleBarView的回调接口
 */
public interface TitleBtnListener {
    int LEFT_BTN = 1;
    int RIGHT_BTN = 2;
    int CENTER_BTN = 3;

    void onClick(int which);
}
