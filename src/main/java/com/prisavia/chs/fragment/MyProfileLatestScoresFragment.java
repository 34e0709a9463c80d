/*
 * Shows the stored latest scores as a scrolling list of scorecard rows, or an empty-state message
 * when the table holds no rows. onCreate reads every row into itemList before any view exists, so
 * onCreateView can choose between the list layout and the empty layout. The nested adapter then
 * turns each model into one row, formatting the play date, course and tee name, course and slope
 * rating, handicap differential and adjusted gross score. In the code here, onCreate is the only
 * caller of the database read.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.database.HiLatestScoresDbAdapter;
import com.prisavia.chs.database.table.HiLatestScoresTableModel;
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProfileLatestScoresFragment extends Fragment {

    private static final String TAG = MyProfileLatestScoresFragment.class.getSimpleName();

    /**
     * The database read replaces this field with a new list rather than filling it in place. The
     * adapter keeps the list object it was given at setup, so a later replacement is not seen by
     * an adapter that already exists.
     */
    private List<HiLatestScoresTableModel> itemList = new ArrayList<>();
    // empty list view
    RelativeLayout rl;
    RecyclerView rv;


    public MyProfileLatestScoresFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create................");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The rows are loaded before onCreateView runs, because onCreateView decides which layout
        // to return from the size of itemList.
        setFragmentInformationFromDb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root of fragment_list must be a RecyclerView, because the inflated view is cast to
        // one directly.
        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);

        // The list or the empty message is chosen once for each view creation. A view built while
        // there are no rows stays on the empty message until onCreateView runs again.
        if (itemList.size() > 0) {
            setupRecyclerView(rv);
            return rv;
        }

        // The root of fragment_list_empty must be a RelativeLayout that contains a TextView with
        // the id empty_msg, or the cast or the setText call fails.
        rl = (RelativeLayout) inflater.inflate(R.layout.fragment_list_empty, container, false);
        TextView emptyMessage = (TextView) rl.findViewById(R.id.empty_msg);
        emptyMessage.setText(getString(R.string.msg_no_latest_scorecard));
        return rl;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // LinearLayoutManager lays the rows out vertically by default, one scorecard per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause................");
        super.onPause();
    }

    @Override
    public void onResume(){
        Log.d(TAG, "On Resume................");
        super.onResume();
    }

    /**
     * Opens the latest-scores table, converts each cursor row into a model in cursor order, and
     * closes the cursor and then the adapter before it publishes the result. An empty table leaves
     * itemList as an empty list, never null.
     */
    public void setFragmentInformationFromDb(){
        HiLatestScoresDbAdapter dbAdapter = new HiLatestScoresDbAdapter(getContext());
        dbAdapter.open();
        Cursor cursor = dbAdapter.getAll();
        List<HiLatestScoresTableModel> tempList = new ArrayList<HiLatestScoresTableModel>();
        // moveToFirst returns false on an empty cursor, so the loop is skipped. Otherwise the
        // cursor already sits on the first row, which is why a do-while is used: a plain while on
        // moveToNext would skip that row.
        if (cursor.moveToFirst()) {
            do {
                HiLatestScoresTableModel model = HiLatestScoresDbAdapter.getModelFromCursor(cursor);
                tempList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbAdapter.close();
        // Rows are gathered in tempList first, so itemList is only reassigned once the cursor has
        // been fully read and closed.
        itemList = new ArrayList<HiLatestScoresTableModel>();
        itemList.addAll(tempList);
    }

    public void taskError(){
        // getContext returns null when the fragment is not attached, so this must be called only
        // while the fragment is attached.
        Context context = getContext();
        CharSequence text = context.getString(R.string.msg_rest_server_error);
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0,0);
    }

    /**
     * Binds each model in the shared list to one row view. It holds the list passed to its
     * constructor and does not copy it.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private int mBackground;
        private List<HiLatestScoresTableModel> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<HiLatestScoresTableModel> items) {
            // Looks up the theme's selectableItemBackground resource id through mTypedValue and
            // stores it in mBackground.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        public HiLatestScoresTableModel getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself. The parent
            // is still passed so that the row's layout params are resolved against it.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_scoring_record_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            // getDateOfPlay is passed to the Date(long) constructor, so it is read as milliseconds
            // since the epoch. The value is shifted to local time and formatted with the pattern
            // dd MMM yyyy: a two-digit day, a short month name and a four-digit year.
            holder.dateOfPlayText.setText(DateUtilities.
                    dateToString(DateUtilities.serverDateToLocalDate(new Date(mValues
                            .get(position)
                            .getDateOfPlay())), "dd MMM yyyy"
                    ));
            // The boolean argument is true whenever the score type contains the letter C.
            // getScoreType must not be null here or in the last field of this row.
            holder.courseNameText.setText(
                    ScorecardFilter.courseTeeNameFilter(
                            mValues.get(position).getCourseName(),
                            mValues.get(position).getTeeName(),
                            mValues.get(position).getScoreType().contains("C"),
                            mValues.get(position).getClubShortName()
                    ));
            // The course rating is unboxed with doubleValue, so it must be non-null. It and the
            // slope rating fill the rating_value format string in that order.
            holder.courseSlopeText.setText(String.format(holder.mView.getContext().getString(R.string.rating_value),
                    mValues.get(position).getCourseRating().doubleValue(),
                    mValues.get(position).getSlopeRating()));
            // A star is appended only when isUsed equals exactly 1; any other value gives an empty
            // suffix.
            holder.handicapDifferentialText.setText(String.format(holder.mView.getContext().getString(R.string.differential_value),
                    mValues.get(position).getHandicapDifferential().doubleValue(),
                    mValues.get(position).getIsUsed() == 1 ? "*" : ""));
            // The score type is appended directly to the score with no separator. For example, a
            // score of 85 with type "C" shows as 85C.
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
         * Looks up the five TextViews once, when the row is inflated, so that rebinding a recycled
         * row does not search the view tree again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView adjustedGrossScoreText;
            public final TextView courseNameText;
            public final TextView courseSlopeText;
            public final TextView handicapDifferentialText;

            public HiLatestScoresTableModel mBoundObject;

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
