/*
 * Sends a GET request to "/fq" when onClick runs, logs the returned text, and then posts an empty
 * message to its own Handler, whose handleMessage shows a fixed toast. Routing through the Handler
 * built at field initialization puts the toast on the thread that created the activity, whatever
 * thread the listener calls back on.
 */
package com.misarel.fqb;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;

public class MainActivity extends AppCompatActivity  implements Handler.Callback {
    final Handler h = new Handler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onClick(View view) {
        mToast("开始");
        MyHttpRequest myHttpRequest = new MyHttpRequest();
        myHttpRequest.sendGet("/fq", new MyHttpListenner() {

            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                PublicMethod.mLog(resultStr);
                h.sendMessage(new Message());
            }
        });
    }


    private void mToast(String s) {
        PublicMethod.mToast(this, s);
    }

    @Override
    public boolean handleMessage(Message msg) {
        mToast("sldfj");
        // Returning false lets the Handler go on to its own handleMessage after this callback.
        return false;
    }
}
