/*
 * Shows a golfer's handicap summary from a HiGolferParcel passed in the arguments, then hosts four
 * tabs in a ViewPager. Each tab's child fragment gets its own arguments, built from the same
 * values. Arguments are read once in onCreate, and setRetainInstance keeps those fields when the
 * activity is recreated. onCreateView uses them to fill the header and build the pager.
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
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.parcel.HiGolferParcel;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.Date;

public class PeerDetailsFragment extends Fragment {

    public static final String PARAM_HI_GOLFER_ID = "hi_golfer_id";
    public static final String PARAM_HI_GOLFER = "hi_golfer";
    public static final String PARAM_BOOLEAN_IS_PUBLIC = "public";
    public static final String PARAM_LONG_REVISION_DATE = "revision_date";

    private static final String TAG = "PeerDetailsFragment";

    private Long hiGolferId;
    private HiGolferParcel hiGolferParcel;
    private Long revisionDate;
    private Boolean isPublicReview;

    TextView golferNameText;
    TextView hiIndexText;
    TextView usedScoresText;
    TextView newScoresText;
    TextView tournamentScoresText;
    TextView lastSubmittedText;

    /**
     * Tab count returned by getCount. It has to match the four cases in getItem and getPageTitle,
     * since any other position gets a null fragment and title. As a public static non-final field,
     * a change from anywhere affects every instance.
     */
    public static int int_items = 4 ;
    /**
     * Set from this fragment's own view in onCreateView.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;

    public PeerDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        Bundle arguments = getArguments();
        // getLong and getBoolean return 0 and false for missing keys, so a bundle without them
        // still loads with those defaults. The parcel, however, is dereferenced in onCreateView
        // and must be present.
        hiGolferId = arguments.getLong(PARAM_HI_GOLFER_ID);
        hiGolferParcel = arguments.getParcelable(PARAM_HI_GOLFER);
        isPublicReview = arguments.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);

        revisionDate = arguments.getLong(PARAM_LONG_REVISION_DATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so no container applies layout params to the layout's root.
        View view = inflater.inflate(R.layout.fragment_peer_details, null);

        hiIndexText = (TextView)view.findViewById(R.id.hi_index);
        hiIndexText.setText(hiGolferParcel.getHandicapIndexStr());

        usedScoresText = (TextView)view.findViewById(R.id.used_scores);
        usedScoresText.setText(hiGolferParcel.getScoresUsed().toString());

        newScoresText = (TextView)view.findViewById(R.id.new_scores);
        newScoresText.setText(hiGolferParcel.getNewScores().toString());

        tournamentScoresText = (TextView)view.findViewById(R.id.tournament_scores);
        tournamentScoresText.setText(hiGolferParcel.getTournamentScores().toString());

        lastSubmittedText = (TextView)view.findViewById(R.id.last_submitted_date);
        // lastSubmitted is taken as milliseconds since the epoch, converted by DateUtilities, and
        // shown as day, short month and four-digit year.
        Date date = DateUtilities.serverDateToLocalDate(new Date(hiGolferParcel.getLastSubmitted()));
        lastSubmittedText.setText(DateUtilities.dateToString(date, "dd MMM yyyy"));

        //-Initialization of Tab Layout
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        //-Initialization of View Pager
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        //-Adding adapter to pager
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        //-Setting tablayout with viewpager
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs later from the view's message queue rather than inside onCreateView; the
                // tab titles then come from getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return view;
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

    /**
     * The child fragment manager keeps tab fragments scoped to this fragment. FragmentPagerAdapter
     * calls getItem only when the manager has no fragment yet for a position, so each bundle is
     * built once per tab while that fragment exists.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        //Return fragment with respect to Position
        @Override
        public Fragment getItem(int position) {
            Fragment returnFragment = null;
            Bundle bundle = null;

            switch (position){
                case 0 :
                    returnFragment = new PeerDetailsLatestScoresFragment();
                    bundle = new Bundle();
                    bundle.putLong(PARAM_HI_GOLFER_ID, hiGolferId);
                    bundle.putBoolean(PARAM_BOOLEAN_IS_PUBLIC, isPublicReview);
                    returnFragment.setArguments(bundle);
                    break;

                case 1 :
                    returnFragment = new PeerDetailsTournamentScoresFragment();
                    bundle = new Bundle();
                    bundle.putLong(PARAM_HI_GOLFER_ID, hiGolferId);
                    bundle.putBoolean(PARAM_BOOLEAN_IS_PUBLIC, isPublicReview);
                    returnFragment.setArguments(bundle);
                    break;

                case 2 :
                    returnFragment = new PeerDetailsHistoryFragment();
                    bundle = new Bundle();
                    bundle.putLong(PARAM_HI_GOLFER_ID, hiGolferId);
                    // The history tab also gets the golfer id from the parcel, under the literal
                    // key "golfer_id" rather than a PARAM constant.
                    bundle.putLong("golfer_id", hiGolferParcel.getGolferId());
                    bundle.putBoolean(PARAM_BOOLEAN_IS_PUBLIC, isPublicReview);
                    bundle.putLong(PARAM_LONG_REVISION_DATE, revisionDate);
                    returnFragment.setArguments(bundle);
                    break;

                case 3 :
                    returnFragment = new PeerDetailsRecentPostingFragment();
                    bundle = new Bundle();
                    bundle.putLong("golfer_id", hiGolferParcel.getGolferId());
                    // This tab takes the revision date under "hi_revision_date", not
                    // PARAM_LONG_REVISION_DATE, so the child must read the key it is given.
                    bundle.putLong("hi_revision_date", revisionDate);
                    bundle.putBoolean(PARAM_BOOLEAN_IS_PUBLIC, isPublicReview);
                    returnFragment.setArguments(bundle);
                    break;
            }
            return returnFragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        //return title with respect to position
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0 :
                    return getString(R.string.tab_latest_scores);
                case 1 :
                    return getString(R.string.tab_tournament_scores);
                case 2 :
                    return getString(R.string.tab_hi_history);
                case 3 :
                    return getString(R.string.tab_recent_postings);
            }
            // Positions outside 0 to 3 get no title.
            return null;
        }
    }
}
