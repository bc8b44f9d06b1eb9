/*
 * Feeds a ViewPager from a list of fragments supplied by the caller: page i is
 * fragmentList.get(i), and the page count is the list size.
 */
package com.quarero.dada.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager里按顺序显示的一组Fragment.
 */
public class FpAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself, not a copy, so getItem and getCount read it directly on every
     * call.
     */
    private List<Fragment> fragmentList;

    public FpAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
