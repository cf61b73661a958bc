// Stand-in for the refresh library's WeiBoRefreshViewHolder (not served): holds the pull texts and
// colours; RefreshLayout uses the refresh-view colour for its spinner, the texts have no place there.
package com.hsg.refreshlibrary;

import android.content.Context;

public class WeiBoRefreshViewHolder {
    final boolean loadingMoreEnabled;
    String releaseRefreshText;
    String loadingMoreText;
    int loadMoreBackgroundColorRes;
    int refreshViewBackgroundColorRes;

    public WeiBoRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        loadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setReleaseRefreshText(String text) {
        releaseRefreshText = text;
    }

    public void setLoadingMoreText(String text) {
        loadingMoreText = text;
    }

    public void setLoadMoreBackgroundColorRes(int colorRes) {
        loadMoreBackgroundColorRes = colorRes;
    }

    public void setRefreshViewBackgroundColorRes(int colorRes) {
        refreshViewBackgroundColorRes = colorRes;
    }
}
