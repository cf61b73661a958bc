package com.misarel.fqb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty page of NewFragment's ViewPager, one per tab title; the goods list itself is
 * NewFragment's listView.
 */
public class GoodsFragment extends Fragment {

    /**
     * Each call returns a fresh fragment with no arguments, so there is nothing to restore after
     * recreation.
     */
    public static GoodsFragment getInstance() {
        return new GoodsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A bare View with no layout, just enough for the ViewPager to have a page per tab.
        return new View(getContext());
    }
}
