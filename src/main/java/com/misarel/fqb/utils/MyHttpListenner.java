package com.misarel.fqb.utils;

import android.graphics.Bitmap;

public interface MyHttpListenner {
    /**
     * Runs on the worker thread that made the request, not on the UI thread.
     */
    void getReturn(boolean istrue, String result, Bitmap bitmap);//请求的结果  是否成功 /结果文字  /获取到的图片位图
}
