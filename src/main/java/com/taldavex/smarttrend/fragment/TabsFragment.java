/*
 * Builds a section of tabbed pages: subclasses pass title string ids, whose count fixes the number
 * of pages, and supply newPage for each position. onCreateView attaches SectionsPagerAdapter on
 * the child fragment manager, reports the first page and then each change through onTabShown, and
 * binds the TabLayout so tab labels come from getPageTitle.
 */
package com.taldavex.smarttrend.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavex.smarttrend.R;

/**
 * A section of tabs over a ViewPager (the Google and YouTube sections).
 */
public abstract class TabsFragment extends Fragment {

    private final int[] titleIds;

    /**
     * Title ids go in page order; newPage must handle every index below their count.
     */
    protected TabsFragment(int... titleIds) {
        this.titleIds = titleIds;
    }

    /** The fragment of the page at position. */
    protected abstract Fragment newPage(int position);

    /** Called with the page shown, when the view is made and at each change. */
    protected abstract void onTabShown(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager keeps the pages nested in this fragment, so they are restored
        // and destroyed together with it.
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // setAdapter fires no page change for the first page, so it is reported here by hand.
        onTabShown(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabShown(position);
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return newPage(position);
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleIds[position]);
        }
    }
}
