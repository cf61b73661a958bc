/*
 * Shares an image with a caption to the QQ platform each time onClick is called, and reports each
 * share event as a toast. One listener instance serves every share started here. onActivityResult
 * passes activity results on to the share library.
 */
package com.misarel.fqb.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }
    /**
     * Each callback toasts with the application context rather than the activity; onError appends
     * the throwable's message to its prefix text.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            PublicMethod.mToast(ShareActivity.this.getApplicationContext(),"onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            PublicMethod.mToast(ShareActivity.this.getApplicationContext(),"onResult");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            PublicMethod.mToast(ShareActivity.this.getApplicationContext(),"错误："+throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            PublicMethod.mToast(ShareActivity.this.getApplicationContext(),"分享被取消");
        }
    };

    public void onClick(View view) {
      PublicMethod.mToast(this,"dianji");
        shareImage();
    }
    private void shareText(){
        UMShareConfig config = new UMShareConfig();
        config.isOpenShareEditActivity(false);
        new ShareAction(this).withText("你好").setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
    }
    private void shareImage(){
        UMImage image = new UMImage(this, R.drawable.login_logo);
        new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText("测试图文").share();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request and result code is passed on unchanged, without checking which request it
        // belongs to.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
