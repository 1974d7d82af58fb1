/*
 * Two parallel lists hold each page's fragment and its tab title at the same index. addFrag fills
 * them, and the pager and its tab strip read them by position.
 */
package com.lanrara.dac.adptor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, each a fragment with its tab title, in the order they are added.
 */
public class DiscoverScreenAdptor extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public DiscoverScreenAdptor(FragmentManager manager) {
        super(manager);
    }

    /**
     * Call this before setAdapter, as MainActivity does, because it does not notify the pager of
     * the new page.
     */
    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index matches getItem because addFrag appends to both lists together.
        return mFragmentTitleList.get(position);
    }
}
