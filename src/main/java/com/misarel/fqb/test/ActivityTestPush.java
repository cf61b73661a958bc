/*
 * Shows a test layout, then starts the push agent, obtained with the networking library's shared
 * context, and turns its debug mode off.
 */
package com.misarel.fqb.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import anet.channel.util.Utils;

import com.misarel.fqb.R;
import com.umeng.message.PushAgent;

public class ActivityTestPush extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_push);

        PushAgent mPushAgent = PushAgent.getInstance(Utils.context);
        mPushAgent.onAppStart();
        mPushAgent.setDebugMode(false);
    }

}
