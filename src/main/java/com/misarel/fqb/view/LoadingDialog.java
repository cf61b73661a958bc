/*
 * A titleless dialog built from dialog_loading whose only changeable part is the message text
 * view. setMessage can be called before or after the dialog is shown.
 */
package com.misarel.fqb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.misarel.fqb.R;

/**
 * 加载对话框：转圈的进度条和一行提示文字
 */
public class LoadingDialog extends Dialog {
    private TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
        // Android requires the window feature to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        tvMessage = (TextView) findViewById(R.id.tv_loading_message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
