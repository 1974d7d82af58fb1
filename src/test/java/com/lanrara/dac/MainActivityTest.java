/*
 * Checks MainActivity's entry behaviour: without a sign-in it finishes and starts SignUpActivity.
 * Signed in, it shows the Discover, My events and Interested tabs with Discover selected, plus a
 * nested List/Map pager whose two fragments are both added.
 */
package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.activity.SignUpActivity;
import com.lanrara.dac.fragment.ListDiscoverFragment;
import com.lanrara.dac.fragment.MapDiscoverFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void signedOutOpensSignUp() {
        MainActivity main = launch(MainActivity.class);
        // The screen must both finish and start sign-up next; follow fails if the next started
        // activity is another one.
        assertTrue(main.isFinishing());
        follow(main, SignUpActivity.class);
    }

    @Test
    public void signedInShowsDiscoverWithListAndMap() {
        signIn("ann1");
        MainActivity main = launch(MainActivity.class);
        TabLayout sections = main.findViewById(R.id.tabsMain);
        assertEquals("Discover", sections.getTabAt(0).getText().toString());
        assertEquals("My events", sections.getTabAt(1).getText().toString());
        assertEquals("Interested", sections.getTabAt(2).getText().toString());
        // Item 0 of the main pager is the Discover tab, which is the one shown on opening.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpagerMain)).getCurrentItem());

        ViewPager discover = main.findViewById(R.id.viewpagerDiscover);
        assertEquals("List", discover.getAdapter().getPageTitle(0));
        assertEquals("Map", discover.getAdapter().getPageTitle(1));
        // The Discover tab at index 1 has a custom view set, not only a text title.
        assertTrue(((TabLayout) main.findViewById(R.id.orderstabs)).getTabAt(1).getCustomView() != null);
        // Both Discover fragments must be added while the main screen is up, not just the List
        // page's.
        assertTrue(fragment(main, ListDiscoverFragment.class).isAdded());
        assertTrue(fragment(main, MapDiscoverFragment.class).isAdded());
    }
}
