/*
 * Shows a test layout and, on each onClick call, finds the loading indicator view and hides it. It
 * also keeps a Handler that dismisses the dialog field when any message reaches it and the dialog
 * is showing.
 */
package com.misarel.fqb.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.misarel.fqb.R;
import com.misarel.fqb.view.AVLoadingIndicatorView;
import com.misarel.fqb.view.LoadingDialog;

public class ActivityTestLoading extends AppCompatActivity {
    private LoadingDialog dialog;
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };
    private AVLoadingIndicatorView avLoadingIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_loading);
    }
    public void onClick(View v){
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avLoadingIndicatorView.hide();
    }
}
