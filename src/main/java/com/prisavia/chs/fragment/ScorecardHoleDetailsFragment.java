/*
 * Reads the hole list and the Stableford flag from its arguments in onCreate and hands both to a
 * private RecyclerView adapter. The adapter binds one list_hole_detail_item row per list entry.
 * The flag only decides whether the points column is visible; every other column shows on both
 * kinds of card.
 */
package com.prisavia.chs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.parcel.ScoreHoleParcel;

import java.util.List;

/**
 * One row per hole of "hole_detail_list": hole number, par, index, raw score and adjusted score
 * with its adjustment code. With "is_stableford" a points column shows too. On a Stableford card
 * the raw hole value is the points, as ScorecardHoleDetailsActivity totals the column from the raw
 * values.
 */
public class ScorecardHoleDetailsFragment extends Fragment {
    public static final String PARAM_HOLE_DETAIL_LIST = "hole_detail_list";
    public static final String PARAM_IS_STABLEFORD = "is_stableford";

    List<ScoreHoleParcel> holeList;
    boolean isStableford;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments; a missing Stableford flag reads as false.
        holeList = getArguments().getParcelableArrayList(PARAM_HOLE_DETAIL_LIST);
        isStableford = getArguments().getBoolean(PARAM_IS_STABLEFORD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // The adapter keeps a reference to this same list, so its row count follows the list's
        // size.
        rv.setAdapter(new SimpleStringRecyclerViewAdapter(holeList, isStableford));
        return rv;
    }

    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private List<ScoreHoleParcel> mValues;
        private boolean isStableford;

        /**
         * Holds the six column views of one row, looked up once when the row is inflated.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView holeNoText;
            public final TextView parText;
            public final TextView holeIndexText;
            public final TextView rawScoreText;
            public final TextView adjustedScoreText;
            public final TextView stablefordPointsText;

            public ViewHolder(View view) {
                super(view);
                holeNoText = (TextView) view.findViewById(R.id.hole_no);
                parText = (TextView) view.findViewById(R.id.par);
                holeIndexText = (TextView) view.findViewById(R.id.hole_index);
                rawScoreText = (TextView) view.findViewById(R.id.hole_raw_score);
                adjustedScoreText = (TextView) view.findViewById(R.id.adjusted_score);
                stablefordPointsText = (TextView) view.findViewById(R.id.stableford_points);
            }
        }

        public SimpleStringRecyclerViewAdapter(List<ScoreHoleParcel> items, boolean isStableford) {
            mValues = items;
            this.isStableford = isStableford;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_hole_detail_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ScoreHoleParcel hole = mValues.get(position);
            // toString is called on the hole number, par, index and raw score, so each must be
            // non-null or binding throws a NullPointerException.
            holder.holeNoText.setText(hole.getHoleNo().toString());
            holder.parText.setText(hole.getPar().toString());
            holder.holeIndexText.setText(hole.getHoleIndex().toString());
            holder.rawScoreText.setText(hole.getRawScore().toString());
            // e.g. "7 (B)" for a hole capped at net double bogey
            holder.adjustedScoreText.setText(hole.getAdjustedScore()
                    + (hole.getAdjustment() != null ? " (" + hole.getAdjustment() + ")" : ""));
            holder.stablefordPointsText.setText(hole.getRawScore().toString());
            // Visibility is set on every bind because holders are recycled between rows; the
            // points text is filled even while the column is hidden.
            holder.stablefordPointsText.setVisibility(isStableford ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows; the list itself must not be null, since size() is
            // called on it.
            return mValues.size();
        }
    }
}
