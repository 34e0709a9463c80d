/*
 * Builds a three-tab pager of scorecards. A FragmentPagerAdapter on the child fragment manager
 * supplies the pending, posted and draft list fragments, and the TabLayout is bound to the pager
 * from a posted runnable. The fab starts ChooseCourseActivity with no extras, so that screen opens
 * as posting a score.
 */
package com.prisavia.chs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseCourseActivity;
import com.prisavia.chs.activity.HomeActivity;

/**
 * My scorecards, in three tabs: 0 pending rounds, 1 posted scorecards, 2 drafts. The optional
 * "target_tab" argument picks the tab it opens on. Its layout holds the fab that the three tabs
 * look up in the activity and hide on scroll; the fab posts a score.
 */
public class ScorecardFragment extends Fragment {
    /**
     * Page count. getItem and getPageTitle each cover positions 0 to 2, so raising this number
     * needs a new case in both.
     */
    static final int int_items = 3;

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scorecard, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The pages live in the child fragment manager because they are nested inside this
        // fragment.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        if (getArguments() != null) {
            // false jumps without a scroll animation. With no arguments, or no target_tab key, the
            // pager opens on tab 0.
            viewPager.setCurrentItem(getArguments().getInt(HomeActivity.PARAM_TARGET_TAB, 0), false);
        }

        // setupWithViewPager runs from a posted Runnable, on a later pass of the UI thread after
        // this view is returned; it also takes the tab labels from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // As the drawer's "Post score": no extras.
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ChooseCourseActivity.class));
            }
        });
        return view;
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // then keeps that instance in the child fragment manager.
            switch (position) {
                case 0:
                    return new PlayListFragment();
                case 1:
                    return new SubmittedScorecardFragment();
                case 2:
                    return new DraftScoreFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_pending);
                case 1:
                    return getString(R.string.tab_posted);
                case 2:
                    return getString(R.string.tab_drafts);
            }
            return null;
        }
    }
}
