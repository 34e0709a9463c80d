/*
 * Shows the stored tournament scores as a list of scorecard rows, or a no-tournament-scores
 * message when the table is empty. The rows are read from the tournament-scores table into
 * itemList during onCreate. onCreateView then returns either a RecyclerView bound to that list or
 * the empty layout. The nested adapter formats each model into the shared scoring-record row
 * layout, with the same fields and formatting as the latest-scores list.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.database.HiTournamentScoresDbAdapter;
import com.prisavia.chs.database.table.HiTournamentScoresTableModel;
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProfileTournamentScoresFragment extends Fragment {

    private static final String TAG = MyProfileTournamentScoresFragment.class.getSimpleName();

    /**
     * This field is reassigned, not cleared, on each database read. An adapter built earlier keeps
     * pointing at the list object it received.
     */
    private List<HiTournamentScoresTableModel> itemList = new ArrayList<>();

    RelativeLayout rl;
    RecyclerView rv;


    public MyProfileTournamentScoresFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create................");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The table is read here, before any view is built, so the size check in onCreateView sees
        // the loaded rows.
        setFragmentInformationFromDb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragment_list must have a RecyclerView as its root for this cast to succeed.
        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);

        // Zero rows selects the empty layout. The choice is not revisited until a new view is
        // created.
        if (itemList.size() > 0) {
            setupRecyclerView(rv);
            return rv;
        }

        // The empty layout's root is cast to RelativeLayout and must contain the empty_msg
        // TextView.
        rl = (RelativeLayout) inflater.inflate(R.layout.fragment_list_empty, container, false);
        TextView emptyMessage = (TextView) rl.findViewById(R.id.empty_msg);
        emptyMessage.setText(getString(R.string.msg_no_tournament_scorecard));
        return rl;
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter receives the current itemList object, so it must be built only after the
        // database read has filled that list.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList));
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
     * Reads every tournament-score row in cursor order and closes the cursor before the database
     * adapter. If the table is empty, itemList ends up as an empty list.
     */
    public void setFragmentInformationFromDb(){
        HiTournamentScoresDbAdapter dbAdapter = new HiTournamentScoresDbAdapter(getContext());
        dbAdapter.open();
        Cursor cursor = dbAdapter.getAll();
        List<HiTournamentScoresTableModel> tempList = new ArrayList<HiTournamentScoresTableModel>();
        // moveToFirst already positions the cursor on the first row, so the do-while reads that
        // row before advancing. A false result means there are no rows and nothing is added.
        if (cursor.moveToFirst()) {
            do {
                HiTournamentScoresTableModel model = HiTournamentScoresDbAdapter.getModelFromCursor(cursor);
                tempList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbAdapter.close();
        // The rows are published only after the cursor and the database are both closed.
        itemList = new ArrayList<HiTournamentScoresTableModel>();
        itemList.addAll(tempList);
    }
    /**
     * Creates one row per tournament model, using the list passed in directly and without copying
     * it.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private int mBackground;
        private List<HiTournamentScoresTableModel> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<HiTournamentScoresTableModel> items) {
            // Stores the resource id of the theme's selectableItemBackground attribute in
            // mBackground.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        public HiTournamentScoresTableModel getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without being attached to the parent, because the RecyclerView
            // adds them itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_scoring_record_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            // The play date is read as epoch milliseconds, converted from server time to local
            // time, and shown as day, short month name and year.
            holder.dateOfPlayText.setText(DateUtilities.
                    dateToString(DateUtilities.serverDateToLocalDate(new Date(mValues
                                    .get(position)
                                    .getDateOfPlay())), "dd MMM yyyy"
                    ));
            // The third argument is true when the score type string contains C, so the score type
            // must be non-null.
            holder.courseNameText.setText(
                    ScorecardFilter.courseTeeNameFilter(
                            mValues.get(position).getCourseName(),
                            mValues.get(position).getTeeName(),
                            mValues.get(position).getScoreType().contains("C"),
                            mValues.get(position).getClubShortName()
                    ));
            // The course rating must be non-null, because it is unboxed before it is placed in the
            // rating_value format.
            holder.courseSlopeText.setText(String.format(holder.mView.getContext().getString(R.string.rating_value),
                            mValues.get(position).getCourseRating().doubleValue(),
                            mValues.get(position).getSlopeRating()));
            // Only an isUsed value of 1 marks the differential with a star; every other value
            // leaves it bare.
            holder.handicapDifferentialText.setText(String.format(holder.mView.getContext().getString(R.string.differential_value),
                            mValues.get(position).getHandicapDifferential().doubleValue(),
                            mValues.get(position).getIsUsed() == 1 ? "*" : ""));
            // The score and the score type are joined with no space between them, so 72 with type
            // "T" shows as 72T.
            holder.adjustedGrossScoreText.setText(
                    mValues.get(position).getAdjustedGrossScore()
                            .toString() +
                            mValues
                            .get(position).getScoreType()
            );
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Caches the row's five text fields at inflation so that binding only sets text.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView adjustedGrossScoreText;
            public final TextView courseNameText;
            public final TextView courseSlopeText;
            public final TextView handicapDifferentialText;

            public HiTournamentScoresTableModel mBoundObject;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                dateOfPlayText = (TextView) view.findViewById(R.id.date_of_play);
                adjustedGrossScoreText = (TextView) view.findViewById(R.id.adjusted_gross_score);
                courseNameText = (TextView) view.findViewById(R.id.course_name);
                courseSlopeText = (TextView) view.findViewById(R.id.course_slope);
                handicapDifferentialText = (TextView) view.findViewById(R.id.handicap_differential);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + dateOfPlayText.getText();
            }
        }
    }

    private String getToken() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId () {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.golferid", null);
    }
}
