package com.misarel.fqb.fragment.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;

/**
 * 异步加载网络图片的ImageView
 */
public class AsyImageView extends ImageView {
    /**
     * Tied to the main looper, so posted work touches the view on the UI thread.
     */
    private final Handler h = new Handler(Looper.getMainLooper());
    /** The URL last asked for; a recycled row's earlier download is not shown. */
    private String url;

    public AsyImageView(Context context) {
        super(context);
    }

    public AsyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(final String url) {
        // Set before the request starts, so a later load on the same view wins over a reply still
        // on its way.
        this.url = url;
        new MyHttpRequest().getBitMap(url, new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, final Bitmap bitmap) {
                // The request runs on its own thread; the bitmap is set on the UI thread, if its
                // URL is still the one last asked for.
                if (isSuccess) {
                    // A failed download posts nothing and leaves the current image in place.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(AsyImageView.this.url)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }
}
