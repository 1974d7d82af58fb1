/*
 * Hosts a two-tab pager with a list page and a map page of discover fragments, and each tab shows
 * an icon instead of a title. initView builds the adapter, links the tabs to the pager, then sets
 * the icons, and that order matters because the tabs exist only after setupWithViewPager. Tapping
 * the toolbar opens UpdateProfileActivity.
 */
package com.lanrara.dac.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrara.dac.R;
import com.lanrara.dac.activity.UpdateProfileActivity;
import com.lanrara.dac.adptor.DiscoverScreenAdptor;

public class DiscoverEventFragment extends Fragment {
    private Toolbar toolbarMain;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DiscoverScreenAdptor discoverScreenAdptor;
    private ImageView ivMapView,ivAddEvent;

    public DiscoverEventFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover_event, container, false);

        initView(view);

        regiterEvent();

        return view;
    }
    private void initView(View view) {

        toolbarMain = (Toolbar)view.findViewById(R.id.toolbar);

        viewPager = (ViewPager)view.findViewById(R.id.viewpagerDiscover);
        // The adapter must be set before setupWithViewPager, which builds one tab per page.
        setupViewPager(viewPager);
        tabLayout = (TabLayout)view.findViewById(R.id.orderstabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the tabs exist; before that, getTabAt would return null.
        setupTabIcons();
    }
    private void setupTabIcons() {

        ImageView listIcon = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        listIcon.setImageResource(R.drawable.ic_list_red);
        // Index 0 is the "List" page and index 1 is the "Map" page, matching the order of the
        // addFrag calls.
        tabLayout.getTabAt(0).setCustomView(listIcon);

        ImageView mapIcon = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        mapIcon.setImageResource(R.drawable.ic_location);
        tabLayout.getTabAt(1).setCustomView(mapIcon);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pages are this fragment's children, so they are made anew with its view.
        discoverScreenAdptor = new DiscoverScreenAdptor(getChildFragmentManager());
        discoverScreenAdptor.addFrag(new ListDiscoverFragment(), "List");
        discoverScreenAdptor.addFrag(new MapDiscoverFragment(), "Map");
        viewPager.setAdapter(discoverScreenAdptor);
    }

    private void regiterEvent() {

        toolbarMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen starts as a new activity on top of the current one.
                startActivity(new Intent(getActivity(), UpdateProfileActivity.class));

            }
        });
    }

}
