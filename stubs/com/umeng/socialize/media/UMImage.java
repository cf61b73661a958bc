// Stand-in for the Umeng share SDK's UMImage (not served with this API): keeps the image as a Uri
// (a web address, or an android.resource:// Uri for a drawable).
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage {
    private final Uri uri;

    public UMImage(Context context, String url) {
        uri = url == null ? null : Uri.parse(url);
    }

    public UMImage(Context context, int resId) {
        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /** The image's Uri, or null when it was made from a null url. */
    public Uri toUri() {
        return uri;
    }
}
