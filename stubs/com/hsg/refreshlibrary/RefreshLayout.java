// Stand-in for the refresh library's RefreshLayout (not served): the support library's
// SwipeRefreshLayout, whose pull calls the delegate.
package com.hsg.refreshlibrary;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class RefreshLayout extends SwipeRefreshLayout {

    public interface RefreshLayoutDelegate {
        void onRefreshLayoutBeginRefreshing(RefreshLayout refreshLayout);

        boolean onRefreshLayoutBeginLoadingMore(RefreshLayout refreshLayout);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a pull down to refresh reaches the delegate; this stub never calls
     * onRefreshLayoutBeginLoadingMore, so loading more never starts.
     */
    public void setDelegate(final RefreshLayoutDelegate delegate) {
        setOnRefreshListener(() -> delegate.onRefreshLayoutBeginRefreshing(this));
    }

    public void setRefreshViewHolder(WeiBoRefreshViewHolder holder) {
        if (holder.refreshViewBackgroundColorRes != 0) {
            setProgressBackgroundColorSchemeResource(holder.refreshViewBackgroundColorRes);
        }
    }

    public void endRefreshing() {
        setRefreshing(false);
    }
}
