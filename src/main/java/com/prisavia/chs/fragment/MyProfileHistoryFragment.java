/*
 * Lists the golfer's handicap index history from the local history table, one item per stored row,
 * or shows an empty-state message when the table has no rows. The rows are read once in onCreate
 * into itemList, so the list reflects the table as it was when this fragment was created.
 * MyProfileFragment removes its tab fragments after rewriting the table, which leads to a new
 * instance that reads the new rows. The nested adapter binds each row's index, revision date and
 * three score counts into the item layout.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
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
import com.prisavia.chs.database.HiHistoryDbAdapter;
import com.prisavia.chs.database.table.HiHistoryTableModel;
import com.prisavia.chs.filter.HandicapBookFilter;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProfileHistoryFragment extends Fragment {
    private static final String TAG = MyProfileHistoryFragment.class.getSimpleName();
    /**
     * setFragmentInformationFromDb replaces this list rather than changing it, and the adapter
     * keeps a reference to the list it was given.
     */
    private List<HiHistoryTableModel> itemList = new ArrayList<>();
    RecyclerView rv;
    RelativeLayout rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Rows are loaded before onCreateView, which needs the row count to choose between the
        // list and the empty layout.
        setFragmentInformationFromDb();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // The list layout is inflated even when the table is empty, so rv is always set; only one
        // of rv and rl is returned.
        rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        if (itemList.size() > 0) {
            setupRecyclerView(rv);
            return rv;
        } else {
            rl = (RelativeLayout) inflater.inflate(R.layout.fragment_list_empty, container, false);
            TextView emptyMsg = (TextView) rl.findViewById(R.id.empty_msg);
            emptyMsg.setText(this.getString(R.string.msg_no_hi_history));
            return rl;
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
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
     * Walks the cursor from first row to last, in the order getAll returns them, then puts the
     * collected rows into a new itemList; an empty table leaves itemList empty.
     */
    public void setFragmentInformationFromDb() {
        HiHistoryDbAdapter hiHistoryDbAdapter = new HiHistoryDbAdapter(this.getContext());
        hiHistoryDbAdapter.open();
        Cursor cursor = hiHistoryDbAdapter.getAll();
        List<HiHistoryTableModel> modelList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                modelList.add(HiHistoryDbAdapter.getModelFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        // make sure to close the cursor
        cursor.close();
        hiHistoryDbAdapter.close();
        itemList = new ArrayList<>();
        itemList.addAll(modelList);
    }

    private String getToken() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).
                getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).
                getString("com.prisavia.chs.golferid", null);
    }

    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Resource id of the theme's selectableItemBackground, resolved once in the constructor.
         */
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        private List<HiHistoryTableModel> mValues;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public HiHistoryTableModel mBoundObject;
            public final View mView;
            public final TextView mHandicapIndex;
            public final TextView mUsedScores;
            public final TextView mNewScores;
            public final TextView mTournamentScores;
            public final TextView mRevisionDate;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mHandicapIndex = (TextView) view.findViewById(R.id.handicap_index);
                mUsedScores = (TextView) view.findViewById(R.id.used_scores);
                mNewScores = (TextView) view.findViewById(R.id.new_scores);
                mTournamentScores = (TextView) view.findViewById(R.id.tournament_scores);
                mRevisionDate = (TextView) view.findViewById(R.id.revision_date);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mHandicapIndex.getText();
            }
        }

        public HiHistoryTableModel getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<HiHistoryTableModel> items) {
            // With resolveRefs set to true, attribute references are followed so resourceId holds
            // the final resource.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            // The list is kept by reference, so the item count follows that same list object.
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_hi_history_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder keeps the row it was last bound to next to its views.
            holder.mBoundObject = mValues.get(position);
            // The index appears in its plain toString form, without the HandicapBookFilter
            // formatting used in the profile header.
            holder.mHandicapIndex.setText(mValues.get(position).getHandicapIndex().toString());
            // Same date handling as the profile header: milliseconds, shifted from server time to
            // local time, then formatted.
            holder.mRevisionDate.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(new Date(mValues.get(position).getRevisionDate())), "dd MMM yyyy"));
            // Each count passes through scoresRecordFilter and is then placed into a string
            // resource that holds a format placeholder.
            holder.mUsedScores.setText(String.format(holder.mView.getContext().getString(R.string.used_scores_value), HandicapBookFilter.scoresRecordFilter(mValues.get(position).getScoresUsed())));
            holder.mNewScores.setText(String.format(holder.mView.getContext().getString(R.string.new_scores_value), HandicapBookFilter.scoresRecordFilter(mValues.get(position).getNewScores())));
            holder.mTournamentScores.setText(String.format(holder.mView.getContext().getString(R.string.tournament_scores_value), HandicapBookFilter.scoresRecordFilter(mValues.get(position).getTournamentScores())));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }
}
