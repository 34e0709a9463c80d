/*
 * Hosts a two-tab pager of course lists, Local on tab 0 and Overseas on tab 1. The
 * fromCheckCourseHandicap flag from this fragment's arguments is passed on to both page fragments.
 * Selecting a tab takes that page's existing fragment from the adapter and calls refreshView on
 * it. onCreateView overwrites the static viewPager and tabLayout fields each time it runs.
 * setRetainInstance keeps the flag across configuration changes.
 */
package com.prisavia.chs.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavia.chs.R;

public class ChooseCourseFragment extends Fragment {
    private static final String TAG = ChooseCourseFragment.class.getSimpleName();
    public static ViewPager viewPager;
    /**
     * The page count; getItem and getPageTitle handle only positions 0 and 1.
     */
    public static int int_items = 2;
    public static TabLayout tabLayout;
    Boolean fromCheckCourseHandicap;
    public final static String PARAM_FROM_CHECK_COURSE_HANDICAP = "fromCheckCourseHandicap";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Needs arguments to be set; a missing key reads as false.
        fromCheckCourseHandicap = getArguments().getBoolean(PARAM_FROM_CHECK_COURSE_HANDICAP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_course, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refresh view when a tab is selected
                if (position == 0) {
                    //refresh the page you are on
                    LocalCourseFragment localCourseFragment =
                            (LocalCourseFragment) viewPager.getAdapter().instantiateItem(viewPager, position);
                    localCourseFragment.refreshView();
                }
                else if (position == 1) {
                    //refresh the page you are on
                    OverseasCourseFragment overseasCourseFragment =
                            (OverseasCourseFragment) viewPager.getAdapter().instantiateItem(viewPager, position);
                    overseasCourseFragment.refreshView();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posting runs the tab setup after this method returns and the view has been attached.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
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
            // Each page gets its own Bundle carrying the same flag.
            Bundle bundle;
            switch (position) {
                case 0:
                    LocalCourseFragment localCourseFragment = new LocalCourseFragment();
                    bundle = new Bundle();
                    bundle.putBoolean(PARAM_FROM_CHECK_COURSE_HANDICAP, fromCheckCourseHandicap);
                    localCourseFragment.setArguments(bundle);
                    return localCourseFragment;
                case 1:
                    OverseasCourseFragment overseasCourseFragment = new OverseasCourseFragment();
                    bundle = new Bundle();
                    bundle.putBoolean(PARAM_FROM_CHECK_COURSE_HANDICAP, fromCheckCourseHandicap);
                    overseasCourseFragment.setArguments(bundle);
                    return overseasCourseFragment;
            }
            // Not reached for positions below getCount, which covers only 0 and 1.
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
                    return getString(R.string.local);
                case 1:
                    return getString(R.string.overseas);
            }
            return null;
        }

    }




    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
    }

}
