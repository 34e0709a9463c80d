/*
 * Lets a user search peer reviews by golfer name, gender and club against the latest revision.
 * onCreate reads from its arguments whether the review is public and starts a background task that
 * fetches the latest revision, either the public one or one authorized by a stored token. The task
 * hands its result back through onTaskSuccess, which keeps it in hiRevision, or through
 * onTaskError. The view makes three toggle buttons behave as a one-of-three gender choice. A club
 * field opens a chooser whose result comes back through onActivityResult, and the search button
 * needs a loaded revision and at least one criterion before it opens the results activity.
 */
package com.prisavia.chs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseClubActivity;
import com.prisavia.chs.activity.PeerReviewSearchResultActivity;
import com.prisavia.chs.enumtype.GenderType;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.HiRevision;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;

public class PeerReviewFragment extends Fragment {
    final private static String TAG = PeerReviewFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the reply from ChooseClubActivity.
     */
    public static final int REQUEST_CLUB_ID = 1;
    /**
     * Extra keys read from the club chooser's result intent in onActivityResult.
     */
    public static final String PARAM_COMPANY_ID = "company_id";
    public static final String PARAM_COMPANY_NAME = "company_name";
    /**
     * Argument key read in onCreate; getBoolean yields false when the key is absent, which selects
     * the token-based lookup.
     */
    public static final String PARAM_BOOLEAN_IS_PUBLIC = "public";

    //views
    TextView revisionDateText;
    EditText golferNameText;
    ToggleButton maleGenderToggleButton;
    ToggleButton femaleGenderToggleButton;
    ToggleButton allGenderToggleButton;
    EditText clubNameText;
    Button searchButton;


    //etc
    String gender;
    String golferName;
    /**
     * Null means no club is chosen; set from the chooser result and cleared when the club text is
     * deleted.
     */
    Long companyId;
    /**
     * Stays null until the background task succeeds; the search button ignores taps while it is
     * null.
     */
    HiRevision hiRevision;
    Boolean isPublicReview;

    /**
     * The async task.
     */
    MyAsyncTask asyncTask;
    /**
     * Read only by isAsyncTaskPendingOrRunning; being weak, it reports nothing once the task
     * object has been collected.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;

    public PeerReviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Arguments must be supplied before creation, since getBoolean on a null bundle would
        // throw.
        Bundle bundle = getArguments();
        setHasOptionsMenu(true);
        isPublicReview = bundle.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);


        // Started here rather than in onCreateView so the fetch is already under way while the
        // view is built.
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_peer_review, null);

        revisionDateText = (TextView) rootView.findViewById(R.id.revision_date);       
        golferNameText = (EditText) rootView.findViewById(R.id.golfer_name);
        maleGenderToggleButton = (ToggleButton) rootView.findViewById(R.id.male_gender_toggle);
        femaleGenderToggleButton = (ToggleButton) rootView.findViewById(R.id.female_gender_toggle);
        allGenderToggleButton = (ToggleButton) rootView.findViewById(R.id.all_gender_toggle);


        // The three toggles act as a radio group: checking one unchecks the other two, and tapping
        // the one already on re-checks it. For example, with Male on, tapping Male makes isChecked
        // false, so it is set back to true and exactly one stays selected.
        maleGenderToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = maleGenderToggleButton.isChecked();
                if (on) {
                    femaleGenderToggleButton.setChecked(false);
                    allGenderToggleButton.setChecked(false);
                    gender = GenderType.M.toString();
                } else {
                    maleGenderToggleButton.setChecked(true);
                }
            }
        });

        femaleGenderToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = femaleGenderToggleButton.isChecked();
                if (on) {
                    maleGenderToggleButton.setChecked(false);
                    allGenderToggleButton.setChecked(false);
                    gender = GenderType.F.toString();
                } else {
                    femaleGenderToggleButton.setChecked(true);
                }
            }
        });

        allGenderToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = allGenderToggleButton.isChecked();
                if (on) {
                    maleGenderToggleButton.setChecked(false);
                    femaleGenderToggleButton.setChecked(false);
                    // An empty gender means no gender filter, and the search check counts it as no
                    // criterion entered.
                    gender = "";
                } else {
                    allGenderToggleButton.setChecked(true);
                }
            }
        });

        // Initial state is All with an empty gender, so a fresh screen has no gender criterion.
        gender = "";
        allGenderToggleButton.setChecked(true);
        maleGenderToggleButton.setChecked(false);
        femaleGenderToggleButton.setChecked(false);

        clubNameText = (EditText) rootView.findViewById(R.id.club_name);
        clubNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches request member-only clubs; they differ only in the parent title
                // and the public flag.
                Intent intent = new Intent(getContext(), ChooseClubActivity.class);

                if (isPublicReview) {
                    intent.putExtra("parent_title", getString(R.string.title_peer_review_public));
                    intent.putExtra("public", true);
                    intent.putExtra("member_only", true);
                } else {
                    intent.putExtra("parent_title", getString(R.string.title_peer_review));
                    intent.putExtra("public", false);
                    intent.putExtra("member_only", true);
                }

                startActivityForResult(intent, REQUEST_CLUB_ID);
            }
        });
        clubNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of zero means the edit inserted no characters, i.e. a deletion. Deleting
                // a single character from a chosen club name gives count 0, so companyId is
                // cleared and the cancel icon removed even though some text remains.
                if (count == 0) {
                    clubNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    companyId = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchButton = (Button) rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiRevision is still null if the search button is touched before the latest revision has loaded
                if (hiRevision == null)
                    return;

                golferName = golferNameText.getText().toString();

                // golferName comes from toString on the field text, so in practice only emptiness
                // matters. An empty name with gender "M" and no club passes; an empty name, All
                // and no club shows the alert.
                if ((golferName == null || golferName.isEmpty()) && (gender == null || gender.isEmpty()) && companyId == null) {
                    // Display alert box if nothing is entered
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setTitle(getString(R.string.msg_title_information_required));
                    builder.setMessage(getString(R.string.msg_enter_at_least_one))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //  Action for 'OK' Button
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Start search activity
                    Intent intent = new Intent(getContext(), PeerReviewSearchResultActivity.class);
                    // companyId is passed as a boxed Long, so a missing club travels as null
                    // instead of being unboxed.
                    intent.putExtra("revision_id", hiRevision.getId());
                    intent.putExtra("golfer_name", golferName);
                    intent.putExtra("gender", gender);
                    intent.putExtra("company_id", companyId);
                    intent.putExtra("public", isPublicReview);

                    getContext().startActivity(intent);
                }
            }
        });


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing the menu after the parent populates it leaves this screen with no options
        // items.
        menu.clear();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CLUB_ID && resultCode == Activity.RESULT_OK) {
            // If the extra is missing, companyId becomes 0, which is not null and so still counts
            // as a chosen club for the search check.
            companyId = data.getLongExtra(PeerReviewFragment.PARAM_COMPANY_ID, 0);
            String companyName = data.getStringExtra(PeerReviewFragment.PARAM_COMPANY_NAME);
            clubNameText.setText(companyName);
            // The cancel icon marks a chosen club; the text watcher removes it when the text is
            // deleted.
            clubNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_cancel_black_18dp), null);
        }
    }

    public void onTaskSuccess(HiRevision hiRevisionParam) {
        //display revision
        hiRevision = hiRevisionParam;
        // The publish date is converted from server time to a local date, then shown as day,
        // abbreviated month and four-digit year.
        revisionDateText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(hiRevisionParam.getPublishDate()), "dd MMM yyyy"));
    }

    public void onTaskError() {
        Context context = getContext();

        // Reached when the task returns no revision, for example when no token is stored for a
        // non-public review.
        Toast toast = Toast.makeText(context, context.getString(R.string.msg_rest_server_error),
                Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Static and holding the fragment only weakly, so a pending request does not keep a destroyed
     * fragment in memory.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, HiRevision> {
        private WeakReference<PeerReviewFragment> fragmentWeakRef;
        private String token;  //used only if isPublic is false
        private Boolean isPublic;

        private MyAsyncTask(PeerReviewFragment fragment, String token, Boolean isPublic) {
            this.fragmentWeakRef = new WeakReference<PeerReviewFragment>(fragment);
            this.token = token;
            this.isPublic = isPublic;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HiRevision doInBackground(Void... params) {
            // Cancellation is checked only before the request starts; a request already in flight
            // runs to completion.
            if (isCancelled()) {
                return null;
            }
            // Public reviews use a handler built without a token; otherwise a non-empty token is
            // required, and a null or empty one yields null, which is reported as an error.
            if (isPublic) {
                return new HiGolferHandler(null).doGetLatestRevisionForPublic();
            } else if (token != null && !token.isEmpty()) {
                return new HiGolferHandler(token).doGetLatestRevision();
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(HiRevision response) {
            // Drops the result if the fragment has been collected or is no longer attached to an
            // activity, since the callbacks touch views and the context.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);
            if (fragmentWeakRef.get() != null) {
                // Any null response, whatever the cause, is routed to onTaskError.
                if (response != null)
                    fragmentWeakRef.get().onTaskSuccess(response);
                else
                    fragmentWeakRef.get().onTaskError();
            }
        }
    }

    /**
     * Starts a new AsyncTask and stores a weak
     * reference to it via the asyncTaskWeakRef
     * variable.
     */
    private void startNewAsyncTask() {
        // getToken needs an attached activity, which onCreate guarantees because it runs after
        // attachment.
        asyncTask = new MyAsyncTask(this, getToken(), isPublicReview);
        asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
        asyncTask.execute();
    }

    /**
     * Cancel the currently running AsyncTask.
     */
    private void cancelAsyncTask() {
        // cancel(true) also interrupts the background thread if the request is running.
        asyncTask.cancel(true);
    }

    /**
     * Returns true if there is a AsyncTask that has not finished, false otherwise.
     *
     * @return true if the task is pending or running, false otherwise
     */
    private boolean isAsyncTaskPendingOrRunning() {
        // Pending or running means the weak reference still resolves and the task's status is not
        // FINISHED; a collected task counts as not running.
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Returns null when no token has been saved, which makes a non-public fetch return no
     * revision.
     */
    private String getToken() {
        SharedPreferences sp = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sp.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences sp = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sp.getString("com.prisavia.chs.golferid", null);
    }

}
