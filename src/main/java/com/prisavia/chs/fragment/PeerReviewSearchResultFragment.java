/*
 * Shows the paginated results of a handicap golfer search in a list and opens a detail screen for
 * a tapped row. The filters arrive as fragment arguments in onCreate. startNewAsyncTask turns them
 * into paginated search criteria and runs MyAsyncTask, which calls either the public search or the
 * token-authenticated search through HiGolferHandler. Results come back through
 * setFragmentInformation, which appends them to itemList, the same list the adapter renders. Page
 * 1 loads from onResume when the list is empty, later pages load from the scroll listener, and
 * onPause cancels any load in flight.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.PeerDetailsActivity;
import com.prisavia.chs.enumtype.GenderType;
import com.prisavia.chs.filter.HandicapBookFilter;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.Company;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.parcel.HiGolferParcel;
import com.prisavia.chs.searchmodel.HiGolferSearchDTO;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PeerReviewSearchResultFragment extends Fragment
{
    private static final String TAG = PeerReviewSearchResultFragment.class.getSimpleName();

    public static final String PARAM_STRING_GENDER = "gender";
    public static final String PARAM_STRING_GOLFER_NAME = "golfer_name";
    public static final String PARAM_LONG_REVISION_ID = "revision_id";
    public static final String PARAM_LONG_COMPANY_ID = "company_id";
    public static final String PARAM_BOOLEAN_IS_PUBLIC = "public";

    RecyclerView rv;

    /**
     * Only this weak reference is checked to decide whether a load is busy. asyncTask keeps a
     * strong reference to the same task, and cancelAsyncTask calls cancel through it.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    MyAsyncTask asyncTask;

    View view;
    ProgressBar progressBar;
    String gender, golferName;
    Long hiRevisionId, companyId;
    /**
     * This list object is handed to the adapter by reference and is only appended to, so rows
     * added here appear after notifyDataSetChanged.
     */
    List<HiGolfer> itemList = new ArrayList<>();
    /**
     * totalPages starts at 1, so only page 1 can be requested before the first response arrives.
     * setFragmentInformation then overwrites both values with the server's paging data.
     */
    Integer currentPage = 1, totalPages = 1;
    Boolean isPublicReview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");

        super.onCreate(savedInstanceState);

        Bundle extras = this.getArguments();

        // getLong and getBoolean return 0 and false when a key is absent, so hiRevisionId and
        // companyId are never null here, and a missing company id reads as 0.
        hiRevisionId = extras.getLong(PARAM_LONG_REVISION_ID);
        golferName = extras.getString(PARAM_STRING_GOLFER_NAME, null);
        gender = extras.getString(PARAM_STRING_GENDER, null);
        companyId = extras.getLong(PARAM_LONG_COMPANY_ID);
        isPublicReview = extras.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);

        // The progress bar is looked up in the host activity's layout, not this fragment's, so the
        // activity must contain a view with this id before the task shows or hides it.
        progressBar = (ProgressBar) this.getActivity().findViewById(R.id.progressbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_list, container, false);

        rv = (RecyclerView) view.findViewById(R.id.recyclerview);

        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(mLayoutManager);
        // The page number passed to onLoadMore goes straight to startNewAsyncTask. Its guard drops
        // pages past totalPages and requests made while a load is still running.
        MyRecyclerScroll myRecyclerScroll = new MyRecyclerScroll(mLayoutManager) {
            @Override
            public void show() { }

            @Override
            public void hide() { }

            @Override
            public void onLoadMore(int current_page) {
                startNewAsyncTask(current_page);
            }
        };
        rv.addOnScrollListener(myRecyclerScroll);

        setupRecyclerView(rv);

        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // The adapter wraps itemList itself, so setFragmentInformation can add rows without
        // replacing the adapter.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, isPublicReview));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");

        super.onPause();
        // Cancelling here keeps a load from delivering into a paused fragment. A cancelled
        // AsyncTask runs onCancelled instead of onPostExecute, so its page is dropped.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");

        super.onResume();
        // The page reset only leads to a request when the list is empty. If rows are already
        // loaded, they are kept and no new request is made.
        currentPage = 1;
        if(itemList == null || itemList.size() == 0) {
            startNewAsyncTask(currentPage);
        }
    }

    public void setFragmentInformation(PaginatedResult<HiGolfer> response) {
        if(response == null || getActivity() == null) {
            return;
        }

        // An empty or missing result list shows a no-results toast and leaves this screen through
        // the activity's back action, instead of showing an empty list.
        if(response.getResult() == null || response.getResult().size() == 0) {
            Context context = getContext();
            Toast toast = Toast.makeText(context, context.getString(R.string.msg_no_search_result_found), Toast.LENGTH_SHORT);
            toast.show();
            toast.setGravity(Gravity.CENTER, 0, 0);

            getActivity().onBackPressed();
            return;
        }

        // Paging state is taken from the response. For example, with totalPages 3, a later
        // onLoadMore(4) is ignored by startNewAsyncTask.
        currentPage = response.getCurrentPage();
        totalPages = response.getTotalPages();

        // New rows are appended rather than replacing the old ones, because each response holds
        // one page of a growing list.
        itemList.addAll(response.getResult());
        rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * The task calls this when it gets no response, which covers a server failure and a private
     * search with no stored token.
     */
    public void showTaskError() {
        Context context = getContext();
        Toast toast = Toast.makeText(context, context.getString(R.string.msg_rest_server_error), Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Returns null when no auth token has been stored, which makes a private search end in the
     * error toast.
     */
    private String getToken() {
        //go to shared preferences to get the token.
        SharedPreferences sp = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sp.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        //go to shared preferences to get the golfer id.
        SharedPreferences sp = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sp.getString("com.prisavia.chs.golferid", null);
    }

    private void startNewAsyncTask(int currentPage) {
        // The parameter shadows the currentPage field, and this method never writes the field;
        // only responses update it.
        if(currentPage > totalPages || isAsyncTaskPendingOrRunning()) {
            return;
        }

        asyncTask = new MyAsyncTask(this, getToken(),isPublicReview);
        asyncTaskWeakRef = new WeakReference<>(asyncTask);

        PaginatedSearchCriteria<HiGolferSearchDTO> searchCriteria = new PaginatedSearchCriteria<>();
        HiGolferSearchDTO searchCriteriaDTO = new HiGolferSearchDTO();

        // The golfer part of the criteria carries the name only when it is non-empty, and a
        // company only for a positive id. The default 0 from the arguments therefore adds no
        // company filter.
        if((golferName != null && !golferName.isEmpty()) || companyId != null) {
            GolferManagement g = new GolferManagement();
            if(golferName != null && !golferName.isEmpty()) {
                g.setName(golferName);
            }

            if(companyId != null && companyId > 0) {
                Company c = new Company();
                c.setId(companyId);
                g.setCompany(c);
            }

            searchCriteriaDTO.setGolfer(g);
        }

        if(gender != null && !gender.isEmpty()) {
            // GenderType.getEnum maps the argument string to the enum the search DTO expects. A
            // null or empty string leaves gender unfiltered.
            searchCriteriaDTO.setGender(GenderType.getEnum(gender));
        }

        searchCriteriaDTO.setHiRevisionId(hiRevisionId);

        searchCriteria.setCriteria(searchCriteriaDTO);
        searchCriteria.setCurrentPage(currentPage);
        searchCriteria.setRowsPerPage(AppConstants.ROWS_PER_PAGE);
        // Results are requested in ascending order of golfer name, AppConstants.ROWS_PER_PAGE rows
        // at a time.
        searchCriteria.setSortDesc(false);
        searchCriteria.setSortField("golfer.name");
        asyncTask.execute(searchCriteria);
    }

    private void cancelAsyncTask() {
        if(isAsyncTaskPendingOrRunning()) {
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // The task counts as busy until its status is FINISHED, unless it was cancelled, so a
        // resume after a pause that cut a load short starts a new one.
        return asyncTaskWeakRef != null
                && asyncTaskWeakRef.get() != null
                && !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED)
                && !asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * The class is static and holds only a weak reference to the fragment, so a running search
     * keeps no strong reference to it. Each callback checks that the fragment is still reachable
     * before touching it.
     */
    private static class MyAsyncTask extends AsyncTask<PaginatedSearchCriteria<HiGolferSearchDTO>, Void, PaginatedResult<HiGolfer>> {

        private String token;
        private Boolean isPublic;
        private WeakReference<PeerReviewSearchResultFragment> fragmentWeakRef;

        private MyAsyncTask(PeerReviewSearchResultFragment fragment, String token,Boolean isPublic) {
            super();
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.isPublic = isPublic;
        }

        @Override
        protected void onPreExecute() {
            if(fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarVisible();
            }
        }

        @Override
        protected PaginatedResult<HiGolfer> doInBackground(PaginatedSearchCriteria<HiGolferSearchDTO>... params) {
            // A cancel that lands before the background work starts skips the network call
            // entirely.
            if(isCancelled()) {
                return null;
            }

            // Public reviews search without a token. Private reviews need a non-empty token and
            // non-null criteria; otherwise they return null, which onPostExecute reports as an
            // error.
            if(isPublic)
            {
                HiGolferHandler golferHandler = new HiGolferHandler(null);

                return golferHandler.doGetHiGolferSearchForPublic(params[0]);
            }
            else
            {
                if (token == null || token.isEmpty()|| params[0] == null) {
                    return null;
                }
                HiGolferHandler golferHandler = new HiGolferHandler(this.token);

                return golferHandler.doGetHiGolferSearch(params[0]);
            }
        }



        @Override
        protected void onPostExecute(PaginatedResult<HiGolfer> response) {
            super.onPostExecute(response);
            // The progress bar is hidden before the null check, so it disappears on failure as
            // well as on success.
            if(fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }

            // A null response shows the error toast only if the fragment is still reachable. If
            // the fragment has been collected, nothing is shown.
            if (response == null || fragmentWeakRef.get() == null) {
                if (fragmentWeakRef.get() != null) {
                    fragmentWeakRef.get().showTaskError();
                }
                return;
            }

            fragmentWeakRef.get().setFragmentInformation(response);
        }
    }

    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<HiGolfer> mValues;
        private Boolean isPublic;

        /**
         * One row of the list. It keeps the bound golfer and the public flag from onBindViewHolder
         * for use when the row is tapped.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public HiGolfer mBoundObject;
            public final View mView;
            public final TextView golferNameText;
            public final TextView clubNameText;
            public final TextView remarksText;
            public final TextView handicapIndexText;
            private Boolean isPublic;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                golferNameText = (TextView) view.findViewById(R.id.golfer_name);
                clubNameText = (TextView) view.findViewById(R.id.club_name);
                remarksText = (TextView) view.findViewById(R.id.remarks);
                handicapIndexText = (TextView) view.findViewById(R.id.handicap_index);
                view.setOnClickListener(this);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + golferNameText.getText();
            }

            /**
             * The detail screen receives the golfer row id, a parcel of summary values, the public
             * flag and the revision end date in epoch milliseconds. The index and remarks go
             * through the same HandicapBookFilter calls as the list row, so both screens show the
             * same text.
             */
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, PeerDetailsActivity.class);

                intent.putExtra("hi_golfer_id", mBoundObject.getId());

                HiGolferParcel parcel = new HiGolferParcel(
                        mBoundObject.getGolfer().getName(),
                        mBoundObject.getGolfer().getId(),
                        mBoundObject.getLastSubmitted().getTime(),
                        HandicapBookFilter.hiHandicapIndexFilter(mBoundObject.getOfficialHi(), mBoundObject.getAdjustmentType()),
                        mBoundObject.getScoresUsed(),
                        mBoundObject.getTournamentScores(),
                        mBoundObject.getNewScores(),
                        mBoundObject.getPenaltyScores(),
                        HandicapBookFilter.hiGolferRemarksFilter(mBoundObject.getHiStatus(), mBoundObject.getAdjustmentType(), mBoundObject.isExcessPenaltyScore()));
                intent.putExtra("hi_golfer", parcel);
                intent.putExtra("public", isPublic);
                intent.putExtra("revision_date",mBoundObject.getHiRevisionClub().getHiRevision().getRevisionToDate().getTime());

                context.startActivity(intent);
            }

        }

        public HiGolfer getValueAt(int position) {
            return mValues.get(position);
        }

        /**
         * items is kept by reference, not copied, which lets the fragment's appends to itemList
         * show up in this adapter.
         */
        public SimpleStringRecyclerViewAdapter(Context context, List<HiGolfer> items, Boolean isPublicReview) {
            context.getTheme().resolveAttribute(
                    R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            isPublic = isPublicReview;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_peer_review_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            // The public flag is copied onto each holder because the click handler runs in the
            // static holder class, which cannot read the adapter's fields.
            holder.isPublic = isPublic;
            holder.golferNameText.setText(holder.mBoundObject.getGolfer().getName());
            holder.clubNameText.setText(holder.mBoundObject.getHiRevisionClub().getCompany().getName());

            holder.handicapIndexText.setText(HandicapBookFilter.hiHandicapIndexFilter(holder.mBoundObject.getOfficialHi(), holder.mBoundObject.getAdjustmentType()));

            String remark = HandicapBookFilter.hiGolferRemarksFilter(holder.mBoundObject.getHiStatus(), holder.mBoundObject.getAdjustmentType(), holder.mBoundObject.isExcessPenaltyScore());

            // Both branches set visibility because holders are recycled. Without the GONE branch,
            // a row that once showed a remark would keep showing it when rebound to a golfer
            // without one.
            if(remark != null && !remark.isEmpty()) {
                holder.remarksText.setText(remark);
                holder.remarksText.setVisibility(View.VISIBLE);
            } else {
                holder.remarksText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

}
