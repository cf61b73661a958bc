/*
 * Shows a goods list in a ListView under a tab strip with one pager page per title, and refills
 * that list from the network each time a tab is chosen. The chosen tab, search keyword and sort
 * order are kept in AllConf.localConf and saved, so setView restores the last tab and reloads it.
 * loadData sends the request, and its callback posts the outcome to the Handler h. handleMessage
 * then runs on h's looper, fills the list, and schedules image loading one second later. Title bar
 * clicks open either the sort picker or the keyword dialog, and both end by calling loadData
 * again.
 */
package com.misarel.fqb.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.liangmutian.mypicker.DataPickerDialog;
import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.act.GoodsDetailActivity;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.fragment.list.GoodsAdapter;
import com.misarel.fqb.fragment.list.gson.ApiConf;
import com.misarel.fqb.fragment.list.gson.Root;
import com.misarel.fqb.fragment.list.gson.SingleGoods;
import com.misarel.fqb.utils.MyHttpListenner;
import com.misarel.fqb.utils.MyHttpRequest;
import com.misarel.fqb.view.AVLoadingIndicatorView;
import com.misarel.fqb.view.TitleBtnListener;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for tab selection, list clicks, list scrolling and Handler messages, so
 * all callbacks share the fields below.
 */
public class NewFragment extends Fragment implements View.OnClickListener, OnTabSelectListener, Handler.Callback, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private View mBaseView;
    private Context mContext;
    private ViewPager viewPager;


    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    SlidingTabLayout tabLayout;
    /**
     * The handler uses the looper of the thread that builds the fragment, so the network callback
     * and the sleep thread hand their results to that thread.
     */
    private final Handler h = new Handler(this);
    /**
     * The message codes are distinct values of msg.what, one per case in handleMessage.
     */
    private static final int MsgWhatAfterSendGet = 1;
    private static final int MsgWhatConnectFailed = 2;
    private static final int MsgWhatAfterSleep = 3;
    private AVLoadingIndicatorView loadingWheel;

    ListView listView;
    /**
     * This list is replaced on each successful load, and onItemClick indexes into it by row
     * position, so it must hold the same items as the adapter set on listView.
     */
    private List<SingleGoods> listData = new ArrayList<>();

    private int currentIndex;
    private GoodsAdapter goodsAdapter;
    /**
     * Starting at -1 means the first onScroll call with visible rows always loads images, because
     * no real first-visible index equals -1.
     */
    private int lastFirstVisibleItem = -1;


    /**
     * One page is built per title, so this array's length sets the pager's page count, and index
     * 12 ("搜索") is the search tab used by titleBarClick and the sort dialog.
     */
    private final String[] mTitles = {
            "全部"
            , "美食"
            , "男装"
            , "女装"
            , "家电数码"
            , "鞋包配饰"
            , "居家"
            , "母婴"
            , "内衣"
            , "美妆"
            , "文体"
            , "其他"
            , "搜索"
    };


    public NewFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.new_fragment, null);
        mContext = getContext();
        setView();
        return mBaseView;
    }

    private void setView() {
        // The view can be made again for the same instance, so the pages are built anew.
        fragments.clear();
        for (String str : mTitles) {
            fragments.add(GoodsFragment.getInstance());
        }
        viewPager = (ViewPager) mBaseView.findViewById(R.id.viewpager);
        // The pager uses the activity's fragment manager, while the list data is loaded into this
        // fragment's own listView and not into the pages.
        mAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout = (SlidingTabLayout) mBaseView.findViewById(R.id.tabLayout);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(this);

        loadingWheel = (AVLoadingIndicatorView) mBaseView.findViewById(R.id.loading_wheel);
        listView = (ListView) mBaseView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        AllConf.readLocalConf(getContext());
        // The saved tab index is kept as a string, so it is parsed here and reused both as the
        // pager position and as the index for the first load.
        currentIndex = Integer.parseInt(AllConf.localConf.currentIndex);
        this.viewPager.setCurrentItem(currentIndex);

        String key_word = AllConf.localConf.key_word;
        loadData(currentIndex, key_word);
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onTabSelect(int position) {
        currentIndex = position;
        String key_word = AllConf.localConf.key_word;
        loadData(position, key_word);
        // The stored config is read again, then only currentIndex is changed and written back, so
        // setView reopens this tab next time.
        AllConf.readLocalConf(getContext());
        AllConf.localConf.currentIndex = Integer.toString(position);
        AllConf.saveLocalConf(getContext());
    }

    @Override
    public void onTabReselect(int position) {

    }

    public void loadData(int index, String key_word) {
        // The wheel stays visible until handleMessage hides it. Every path reached from
        // MsgWhatAfterSendGet or MsgWhatConnectFailed hides it.
        loadingWheel.show();
        String url = "";
        ApiConf apiConf = new ApiConf();
        // TypeList builds a category URL from the tab index and TypeSearch builds a search URL from
        // the keyword. For any other type url stays "" and the request is still sent.
        int type = apiConf.getType(index);
        AllConf.readLocalConf(getContext());
        // The saved sort order is set before either URL is built, so it applies to category and
        // search requests alike.
        apiConf.setSortByPaixu(AllConf.localConf.paixu);
        switch (type) {
            case ApiConf.TypeList:
                apiConf.setTab(index);
                url = apiConf.getCatUrl();
                break;
            case ApiConf.TypeSearch:
                // A search also records the search tab as currentIndex, so a later sort change
                // reloads the search results.
                currentIndex = index;
                url = apiConf.getSearchUrl(key_word);
                break;
        }


        // The callback does no UI work itself. It posts the body in msg.obj, or just the failure
        // code, to h.
        new MyHttpRequest().allGet(url, new MyHttpListenner() {
            @Override
            public void getReturn(boolean isSuccess, String resultStr, Bitmap bitmap) {
                if (isSuccess) {
                    Message msg = new Message();
                    msg.obj = resultStr;
                    msg.what = MsgWhatAfterSendGet;
                    h.sendMessage(msg);
                } else {
                    h.sendEmptyMessage(MsgWhatConnectFailed);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler like h.
        switch (msg.what) {
            case MsgWhatAfterSendGet:
                String returnStr = (String) msg.obj;
                Gson gson = new Gson();
                Root rootGoods;
                try {
                    // A null or empty response body makes fromJson return null rather than throw;
                    // that null is answered below as a server-busy reply.
                    rootGoods = gson.fromJson(returnStr, Root.class);
                } catch (JsonSyntaxException e) {
                    PublicMethod.mToast(getContext(), "数据解析出错，如有疑问请联系客服");
                    loadingWheel.hide();
                    break;
                }
                // Only er_code 10000 counts as success. A null result or any other code gets the
                // same server-busy toast.
                if (rootGoods != null && rootGoods.getEr_code() == 10000) {
                    int total = rootGoods.getData().getTotal();
                    // A total of zero leaves the current adapter and rows untouched and only shows
                    // the no-results toast.
                    if (total != 0) {
                        listData = rootGoods.getData().getList();
                        // A new adapter is built for every load rather than updating the old one,
                        // so goodsAdapter always matches listData.
                        goodsAdapter = new GoodsAdapter(getContext(), R.layout.goods_single, listData);
                        listView.setAdapter(goodsAdapter);
                        loadingWheel.hide();

                        // load the item images after a short delay
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The sleep runs on the new thread and not on the handler's,
                                    // so the list stays responsive during the one-second wait.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                h.sendEmptyMessage(MsgWhatAfterSleep);
                            }

                        }).start();

                    } else {
                        PublicMethod.mToast(getContext(), "没有搜索结果，请简化关键词");
                        loadingWheel.hide();
                    }
                } else {
                    PublicMethod.mToast(getContext(), "服务器繁忙，如有疑问请联系客服");
                    loadingWheel.hide();
                }
                break;
            case MsgWhatConnectFailed:
                loadingWheel.hide();
                PublicMethod.mToast(getContext(), "服务器连接失败，请检查网络或联系客服");
                break;
            case MsgWhatAfterSleep:
                // Images are requested for the rows listView shows at this moment.
                goodsAdapter.setImg(getContext(), listView);
                break;
        }
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
        // The row position i is used directly as an index into listData, which relies on listData
        // being the list the adapter holds.
        intent.putExtra("singleGoods", listData.get(i));
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Images are reloaded only when the first visible row changes. Calls with no visible rows
        // and repeat calls at the same position are ignored.
        if (visibleItemCount != 0) {
            if (lastFirstVisibleItem != firstVisibleItem) {
                goodsAdapter.setImg(getContext(), listView);
                lastFirstVisibleItem = firstVisibleItem;
                // The hint is shown at the bottom of the list. For example, with 20 items, first
                // visible 15 and 5 visible, 15 + 5 = 20 gives the toast.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    PublicMethod.mToast(getContext(), "设置排序规则可以显示更多商品");
                }
            }
        }

    }


    /**
     * Reads fragments and mTitles from the outer fragment, so the page count and the titles come
     * from the same title array.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    private void showChooseDialog() {
        // The picker position is what gets saved as paixu, so the order of these labels must match
        // the sort codes ApiConf expects. Position 4 is the commission sort.
        String[] pickerStrings = {"人气排序从高到低", "最新排序从高到低", "销量排序从高到低", "价格排序从低到高", "佣金比例从高到低", "人气排序从低到高", "最新排序从低到高"};
        List<String> list = new ArrayList<>();
        for (String str : pickerStrings) {
            list.add(str);
        }

        AllConf.readLocalConf(getContext());
        String key_word = AllConf.localConf.key_word;
        // The saved sort index preselects the matching label in the picker.
        int paixu = Integer.parseInt(AllConf.localConf.paixu);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getContext());
        Dialog chooseDialog = builder.setData(list)
                .setSelection(paixu)
                .setTitle("取消").setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {

                    @Override
                    public void onDataSelected(final String itemValue, final int position) {
                        // Only the sort index is written before saving, and the reload uses the
                        // keyword captured when the dialog opened.
                        AllConf.localConf.paixu = Integer.toString(position);
                        AllConf.saveLocalConf(getContext());
                        loadData(currentIndex, key_word);
                        // tab 12 is the search tab
                        if (currentIndex == 12 && position == 4) {
                            PublicMethod.mToast(getContext(), "搜索结果不支持佣金排序哦");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).create();

        chooseDialog.show();
    }

    /**
     * LEFT_BTN opens the sort picker and RIGHT_BTN the keyword dialog; other values do nothing.
     */
    public void titleBarClick(int which) {
        if (which == TitleBtnListener.LEFT_BTN) {
            showChooseDialog();
        } else if (which == TitleBtnListener.RIGHT_BTN) {
            // The input box starts with the saved keyword, so the last search can be edited and
            // sent again.
            final EditText inputServer = new EditText(getContext());
            AllConf.readLocalConf(getContext());
            String key_word = AllConf.localConf.key_word;
            inputServer.setText(key_word);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("请输入关键词搜索商品：").setView(inputServer);
            builder.setPositiveButton("搜索", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String input = inputServer.getText().toString();
                    // Only an exactly empty string is refused, so input made only of spaces is
                    // still sent as a search.
                    if (input.equals("")) {
                        PublicMethod.mToast(getContext(), "请输入搜索词");
                    } else {
                        // The search loads into the search tab and moves the pager there, and the
                        // keyword is saved only after a non-empty search is started.
                        loadData(12, input);
                        viewPager.setCurrentItem(12);
                        AllConf.localConf.key_word = input;
                        AllConf.saveLocalConf(getContext());
                    }
                }
            });
            builder.show();
        }
    }
}
