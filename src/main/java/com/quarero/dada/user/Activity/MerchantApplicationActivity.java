/*
 * Hosts a two-page ViewPager, RecruitFragment then RidingFriendsFragment, under two tab labels.
 * Tapping a label switches the page, and swiping fires onPageSelected. Both paths apply the same
 * styling: the selected label turns blue, its paired view gets a blue background while the other
 * goes transparent, and the container's background image changes with the page.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.FpAdapter;
import com.quarero.dada.user.fragment.RecruitFragment;
import com.quarero.dada.user.fragment.RidingFriendsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家入驻页面
 */
public class MerchantApplicationActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvRecruit;
    private TextView mTvRidingFriends;
    private ViewPager vpFragment;
    /**
     * Views paired with the two labels; the one with a blue background marks the selected page.
     */
    private TextView yes_tv, no_tv;
    private LinearLayout mLlMerchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_application);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.business_application_in);
        initView();
        initData();
        intiListener();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mLlMerchant = (LinearLayout) findViewById(R.id.ll_merchant);
        mTvRecruit = (TextView) findViewById(R.id.tv_recruit);
        mTvRidingFriends = (TextView) findViewById(R.id.tv_riding_friends);
        yes_tv = (TextView) findViewById(R.id.yes_tv);
        no_tv = (TextView) findViewById(R.id.no_tv);
        vpFragment = (ViewPager) findViewById(R.id.vp_fragment);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // List order fixes the page indexes that onClick and onPageSelected rely on: 0 is
        // RecruitFragment, 1 is RidingFriendsFragment.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new RecruitFragment());
        fragmentList.add(new RidingFriendsFragment());
        FpAdapter adapter = new FpAdapter(getSupportFragmentManager(), fragmentList);
        vpFragment.setAdapter(adapter);
        // No page listener is registered yet, so this selection applies no styling; the starting
        // look of the tabs comes from the layout.
        vpFragment.setCurrentItem(0);
    }

    /**
     * 点击事件
     */
    private void intiListener() {
        mTvRecruit.setOnClickListener(this);
        mTvRidingFriends.setOnClickListener(this);
        // Only onPageSelected does any work; it restyles the tabs after swipes as well as after
        // taps that change the page.
        vpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 gets the second page's styling.
                if (position == 0) {
                    mTvRecruit.setTextColor(getResources().getColor(R.color.blue));
                    yes_tv.setBackgroundResource(R.color.blue);
                    mTvRidingFriends.setTextColor(getResources().getColor(R.color.white));
                    no_tv.setBackgroundResource(R.color.transparent);
                    mLlMerchant.setBackgroundResource(R.mipmap.enter_bg);
                } else {
                    mTvRecruit.setTextColor(getResources().getColor(R.color.white));
                    yes_tv.setBackgroundResource(R.color.transparent);
                    mTvRidingFriends.setTextColor(getResources().getColor(R.color.blue));
                    no_tv.setBackgroundResource(R.color.blue);
                    mLlMerchant.setBackgroundResource(R.mipmap.group_3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch repeats the onPageSelected styling for its page. When a tap changes the
        // page, onPageSelected runs as well, so the two blocks must be kept in step.
        switch (v.getId()) {
            case R.id.tv_recruit:
                vpFragment.setCurrentItem(0);
                mTvRecruit.setTextColor(getResources().getColor(R.color.blue));
                yes_tv.setBackgroundResource(R.color.blue);
                mTvRidingFriends.setTextColor(getResources().getColor(R.color.white));
                no_tv.setBackgroundResource(R.color.transparent);
                mLlMerchant.setBackgroundResource(R.mipmap.enter_bg);
                break;
            case R.id.tv_riding_friends:
                vpFragment.setCurrentItem(1);
                mTvRecruit.setTextColor(getResources().getColor(R.color.white));
                yes_tv.setBackgroundResource(R.color.transparent);
                mTvRidingFriends.setTextColor(getResources().getColor(R.color.blue));
                no_tv.setBackgroundResource(R.color.blue);
                mLlMerchant.setBackgroundResource(R.mipmap.group_3);
                break;
        }
    }
}
