/*
 * Pager adapter that serves pages from a fixed fragment array: page n is the fragment at index n
 * and the page count is the array length, so every fragment must exist before the pager asks for
 * it.
 */
package com.galridor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per fragment, in array order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private Fragment[] mFragments;

    public FragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
