/*
 * Shows a screen holding one RefreshLayout, makes the activity its delegate, and gives the layout
 * a WeiBoRefreshViewHolder with custom texts and colors. onCreate sets the content view before
 * looking the layout up, and initRefreshLayout fills in the holder before handing it over. Both
 * delegate callbacks do no work.
 */
package com.misarel.fqb.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.misarel.fqb.R;
import com.hsg.refreshlibrary.RefreshLayout;
import com.hsg.refreshlibrary.WeiBoRefreshViewHolder;

import java.text.SimpleDateFormat;

public class ActivityTestFresh  extends AppCompatActivity implements RefreshLayout.RefreshLayoutDelegate {

    private RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fresh);

        refreshLayout = (RefreshLayout) findViewById(R.id.aaaa);
        initRefreshLayout();
    }
    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);
        WeiBoRefreshViewHolder refreshViewHolder = new WeiBoRefreshViewHolder(this, false);

        // The time in this text is formatted once, when the holder is built, so it shows when the
        // screen was created rather than when a refresh last ran.
        refreshViewHolder.setReleaseRefreshText("释放更新"+"   上次更新时间："+new SimpleDateFormat("MM月dd日 HH时mm分").format(System.currentTimeMillis()));
        refreshViewHolder.setLoadingMoreText("正在加载更多。。。");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorAccent);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorAccent);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onRefreshLayoutBeginRefreshing(RefreshLayout refreshLayout) {

    }

    @Override
    public boolean onRefreshLayoutBeginLoadingMore(RefreshLayout refreshLayout) {
        return false;
    }
}
