/*
 * Lists the user's draft scorecards from the local database and opens the matching score entry
 * screen when one is tapped. onCreate loads all draft rows into itemList before onCreateView runs,
 * and onCreateView picks a list layout or an empty-message layout from that count. The adapter
 * keeps a reference to the same itemList, so onResume reloads the rows into it in place and then
 * tells the adapter to redraw. The list's scroll listener overrides show and hide to slide the
 * host activity's floating action button away and back.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftScoreFragment extends Fragment {
    private static final String TAG = DraftScoreFragment.class.getSimpleName();
    /**
     * Filled by loadDraftScores and shared by reference with the adapter; it is created once and
     * after that only cleared and refilled.
     */
    private List<DraftScoreTableModel> itemList;
    /**
     * Set only when the list layout was inflated; it stays null when the empty layout is shown.
     */
    RecyclerView rv;
    FloatingActionButton fab;
    RelativeLayout rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button belongs to the host activity's layout, so that layout must already hold a
        // view with this id when the fragment is created.
        fab = getActivity().findViewById(R.id.fab);

        // Must run before onCreateView, which reads itemList's size to choose a layout.
        loadDraftScores();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is chosen once per view creation: with no drafts the empty message is shown
        // and rv is never set.
        if (itemList.size() > 0) {
            rv = (RecyclerView) inflater.inflate(
                    R.layout.fragment_list, container, false);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            rv.setLayoutManager(layoutManager);
            rv.addOnScrollListener(new MyRecyclerScroll(layoutManager) {
                @Override
                public void show() {
                    // Returns the button to its resting position, decelerating as it arrives.
                    fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }

                @Override
                public void hide() {
                    // Slide the button fully below the bottom edge, including its margin
                    int fabBottomMargin = ((CoordinatorLayout.LayoutParams)fab.getLayoutParams()).bottomMargin;
                    // For example, a 56 px button with a 16 px bottom margin moves 72 px down,
                    // accelerating as it leaves.
                    fab.animate().translationY(fab.getHeight()+fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
                }

                @Override
                public void onLoadMore(int current_page) {
                }
            });

            // Attaches the adapter that renders itemList.
            setupRecyclerView(rv);
            return rv;
        } else {
            rl = (RelativeLayout) inflater.inflate(
                R.layout.fragment_list_empty, container, false);

            ((TextView)rl.findViewById(R.id.empty_msg)).setText(getString(R.string.msg_no_draft_scorecard));

            return rl;
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter keeps this same list object, so later in-place reloads of itemList are what
        // it displays.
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
        // Reloads on every return to the screen, so changes made while another screen was in front
        // show up here.
        loadDraftScores();

        // rv is null when the empty layout was shown, so there is no adapter to notify.
        if (rv != null) {
            rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reads every draft row into a temporary list, closing the cursor before the database, and
     * only then replaces itemList's contents.
     */
    public void loadDraftScores() {

        DraftScoreDbAdapter dbhelper = new DraftScoreDbAdapter(this.getContext());
        dbhelper.open();

        Cursor c = dbhelper.getAll();

        List<DraftScoreTableModel> models = new ArrayList<DraftScoreTableModel>();

        // moveToFirst is false for an empty table, which leaves models empty and skips the loop.
        if (c.moveToFirst()) {
            do {
                models.add(DraftScoreDbAdapter.getModelFromCursor(c));
            } while(c.moveToNext());
        }
        c.close();

        dbhelper.close();

        // Reuse the existing list so an adapter already bound to it sees the reload
        if (itemList == null) {
            itemList = new ArrayList<DraftScoreTableModel>();
        } else {
            itemList.clear();
        }

        itemList.addAll(models);
    }

    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<DraftScoreTableModel> mValues;

        /**
         * Holds one row's text views and the model bound to it, so a tap knows which draft to
         * open.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public DraftScoreTableModel mBoundObject;
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView courseNameText;
            public final TextView holesPlayed;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                dateOfPlayText = (TextView) view.findViewById(R.id.date_of_play);
                courseNameText = (TextView) view.findViewById(R.id.course_name);
                holesPlayed = (TextView) view.findViewById(R.id.holes_played);
                view.setOnClickListener(this);

            }

            @Override
            public String toString() {
                return super.toString() + " '" + dateOfPlayText.getText();
            }

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // The stored input choice picks the screen: G opens EnterGrossScoreActivity, H
                // opens EnterHoleScoreActivity, and any other value does nothing. Both pass the
                // draft's id under the "draft_id" extra.
                if (mBoundObject.getChoiceOfInput().equals(ChoiceOfInputScore.G.toString())) {
                    Intent intent = new Intent(context, EnterGrossScoreActivity.class);
                    intent.putExtra("draft_id", mBoundObject.getId());
                    context.startActivity(intent);

                } else if (mBoundObject.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                    Intent intent = new Intent(context, EnterHoleScoreActivity.class);
                    intent.putExtra("draft_id", mBoundObject.getId());
                    context.startActivity(intent);
                }
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<DraftScoreTableModel> items) {
            super();

            // Resolves the theme's selectable item background attribute, following references,
            // into a drawable resource id.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        public DraftScoreTableModel getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_draft_score_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Stores the model on the holder so onClick opens the draft now shown in this recycled
            // row.
            holder.mBoundObject = mValues.get(position);

            // The stored play date is passed to Date as epoch milliseconds and shown as day,
            // abbreviated month and year.
            holder.dateOfPlayText.setText(DateUtilities.dateToString(new Date(holder.mBoundObject.getDateOfPlay()), "dd MMM yyyy"));

            // For example, course "North" with tee "Blue" shows as "North (Blue)".
            holder.courseNameText.setText(mValues.get(position).getCourseName() + " (" + mValues.get(position).getTeeName() + ")");

            holder.holesPlayed.setText(mValues.get(position).getHolesPlayed().toString());

            holder.mView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows each reload of itemList.
            return mValues.size();
        }

    }
}
