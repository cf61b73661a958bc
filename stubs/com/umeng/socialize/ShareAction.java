// Stand-in for the Umeng share SDK's ShareAction (not served with this API): hands the text and image
// to the platform's app with a send intent and reports start, result or error to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private UMImage image;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(appPackage(platform));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Uri imageUri = image == null ? null : image.toUri();
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            intent.setType("text/plain");
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // onResult fires as soon as the platform's app opens, not when the share completes, and
        // onCancel is never called, unlike Umeng's SDK, which reports the outcome once the
        // platform returns.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private static String appPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "com.tencent.mobileqq";
            case QZONE:
                return "com.qzone";
            default: // WEIXIN and WEIXIN_CIRCLE
                return "com.tencent.mm";
        }
    }
}
