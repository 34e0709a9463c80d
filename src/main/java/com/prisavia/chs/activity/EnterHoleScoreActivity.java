/*
 * Loads one draft scorecard and its hole rows from the database, then shows one HoleScoreFragment
 * page per hole in a ViewPager, with a footer of numbered hole labels and a running raw total. The
 * fragments report score, par and previous/next taps through the listener methods, which edit the
 * in-memory holesList and set isChanged. onPause writes the pending edits through two background
 * tasks, while the summary button applies ScorecardHandler's adjustments, saves parent then holes
 * on the UI thread and opens the summary screen. start_item, total_items and selected_hole, set in
 * onCreate from holes played and front/back, tie page positions, hole numbers and list indices
 * together.
 */
package com.prisavia.chs.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.FrontBack;
import com.prisavia.chs.fragment.HoleScoreFragment;
import com.prisavia.chs.handler.ScorecardHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnterHoleScoreActivity extends AppCompatActivity implements
        HoleScoreFragment.OnScoreEnteredListener,
        HoleScoreFragment.OnParRatingEnteredListener,
        HoleScoreFragment.OnSelectPreviousListener,
        HoleScoreFragment.OnSelectNextListener {

    /**
     * Intent extra key holding the draft row id; onCreate reads it with a default of 0 when it is
     * missing.
     */
    public static final String PARAM_DRAFT_ID = "draft_id";
    private static final String TAG = EnterHoleScoreActivity.class.getSimpleName();

    Boolean isHelpShowing;
    /**
     * Set once the summary path has saved the card synchronously, so the onPause that follows
     * skips the background save; onPause always clears it again.
     */
    Boolean isFinish;
    /**
     * Set after the draft row has been deleted, so no later onPause writes the discarded draft
     * back.
     */
    Boolean isDelete;

    /**
     * Id of the draft being edited, passed on to the summary, edit and unacceptable-reason
     * screens.
     */
    Long draftId;
    /**
     * True when any score or par has changed since the last save; only onPause clears it.
     */
    Boolean isChanged;
    /**
     * Three-second fade from opaque to transparent that keeps its end state (setFillAfter); built
     * in onCreate.
     */
    Animation fadeOut;

    /**
     * Shows the raw gross total, recomputed from the whole holesList at start and after each score
     * entry.
     */
    private TextView totalScoreText;

    /**
     * The activity itself, kept in a field so anonymous listeners and the inner delete task can
     * reach it.
     */
    private final Context context = this;

    private SlidingUpPanelLayout slidingLayout;
    private RelativeLayout helpPanelLayout;
    private Button ushButton;
    private Button summaryButton;

    private DeleteDraftAsyncTask deleteDraftAsyncTask;
    private SaveDraftAsyncTask saveDraftAsyncTask;
    /**
     * Weak reference that isSaveDraftAsyncTaskPendingOrRunning inspects to decide whether a new
     * parent save may start.
     */
    private WeakReference<SaveDraftAsyncTask> saveDraftAsyncTaskWeakRef;
    private SaveDraftHolesAsyncTask saveDraftHolesAsyncTask;
    private WeakReference<SaveDraftHolesAsyncTask> saveDraftHolesAsyncTaskWeakRef;

    /**
     * Updates the parent draft row on a background thread. Being static, it reaches the activity
     * only through a weak reference, so the task alone does not keep the activity reachable.
     */
    private static class SaveDraftAsyncTask extends AsyncTask<DraftScoreTableModel, Void, Void> {

        private WeakReference<EnterHoleScoreActivity> activityWeakRef;

        private SaveDraftAsyncTask(EnterHoleScoreActivity activity) {
            this.activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(DraftScoreTableModel... modelItem) {

            // A task cancelled before it starts writes nothing.
            if (isCancelled()) {
                return null;
            }

            // Skips the write when no model was passed or the activity has already been collected;
            // getContext returns the activity, which the adapter is built with.
            if (modelItem[0] != null && activityWeakRef.get() != null) {
                DraftScoreDbAdapter adapter = new DraftScoreDbAdapter(activityWeakRef.get().getContext());
                adapter.open();
                adapter.update(modelItem[0]);
                adapter.close();
            }

            return null;
        }

        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
        }

    }

    /**
     * Updates every hole row of the given list, in list order, inside one open/close of the hole
     * adapter. The list passed in is the activity's own holesList, not a copy.
     */
    private static class SaveDraftHolesAsyncTask extends AsyncTask<List<DraftScoreHolesTableModel>, Void, Void> {

        private WeakReference<EnterHoleScoreActivity> activityWeakRef;

        private SaveDraftHolesAsyncTask(EnterHoleScoreActivity activity) {
            this.activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(List<DraftScoreHolesTableModel>... modelList) {

            if (isCancelled()) {
                return null;
            }

            // Same guard as the parent task: a null list or a collected activity means nothing is
            // written.
            if (modelList[0] != null && activityWeakRef.get() != null) {
                DraftScoreHolesDbAdapter adapter = new DraftScoreHolesDbAdapter(activityWeakRef.get().getContext());
                adapter.open();
                for (DraftScoreHolesTableModel holeItem : modelList[0]) {
                    adapter.update(holeItem);
                }
                adapter.close();
            }

            return null;
        }

        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
        }

    }

    // Async task to delete draft.
    private class DeleteDraftAsyncTask extends AsyncTask<Long, String, Void> {

        /**
         * Inner (non-static) task, so it uses the activity's context field directly rather than a
         * weak reference.
         */
        @Override
        protected void onPreExecute() {
        }

        public DeleteDraftAsyncTask() {
        }

        /**
         * Deletes the draft row whose id is the first parameter.
         */
        @Override
        protected Void doInBackground(Long... params) {
            DraftScoreDbAdapter adapter = new DraftScoreDbAdapter(context);
            adapter.open();
            adapter.delete(params[0]);
            adapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Number of pages: 18, or 9 for a nine-hole round.
     */
    private int total_items = 18;
    /**
     * Offset from page position to hole number: 0, or 9 for a back-nine round, so hole =
     * start_item + position + 1.
     */
    private int start_item = 0;
    /**
     * Lowered to 9 for a front-nine round, otherwise stays 18.
     */
    private int end_item = 18;

    /**
     * Footer labels for holes 1 to 18; getHoleNav maps a hole number to its label.
     */
    private TextView holeNoNav1;
    private TextView holeNoNav2;
    private TextView holeNoNav3;
    private TextView holeNoNav4;
    private TextView holeNoNav5;
    private TextView holeNoNav6;
    private TextView holeNoNav7;
    private TextView holeNoNav8;
    private TextView holeNoNav9;
    private TextView holeNoNav10;
    private TextView holeNoNav11;
    private TextView holeNoNav12;
    private TextView holeNoNav13;
    private TextView holeNoNav14;
    private TextView holeNoNav15;
    private TextView holeNoNav16;
    private TextView holeNoNav17;
    private TextView holeNoNav18;

    /**
     * Hole number whose footer label is currently highlighted: 1 at start, or 10 for a back-nine
     * round. updateNavigationFooter reads it as the label to un-highlight.
     */
    private int selected_hole = 1;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView swipeText;

    /**
     * Tappable arrows either side of the pager; both start hidden and are shown or hidden by the
     * click handlers.
     */
    private LinearLayout swipeRightLayout;
    private LinearLayout swipeLeftLayout;

    private ViewPager viewPager;

    /**
     * Hole rows in cursor order; page position p reads index p, and hole number h maps to index h
     * - start_item - 1.
     */
    List<DraftScoreHolesTableModel> holesList;

    /**
     * Parent draft row; stays null when loading fails.
     */
    DraftScoreTableModel item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_hole_by_hole);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // A missing extra gives 0, which still goes through getDraftScore; if no row is found
        // there, the activity finishes.
        draftId = intent.getLongExtra(PARAM_DRAFT_ID, 0);

        // Fills item and holesList, or shows a toast, finishes and starts HomeActivity when either
        // cannot be read.
        getDraftScore(draftId);

        // Nine-hole rounds get 9 pages. For the back nine, start_item becomes 9 and the selection
        // starts at 10, so page 0 is hole 10; for example page 3 is hole 9 + 3 + 1 = 13.
        if (item != null && item.getHolesPlayed() == 9) {
            total_items = 9;
            if (item.getFrontBack().equals(FrontBack.F.toString())) {
                end_item = 9;
                selected_hole = 1;
            } else if (item.getFrontBack().equals(FrontBack.B.toString())) {
                start_item = 9;
                selected_hole = 10;
            }
        }

        // Flags are set before the early return so onPause, which runs even on a finishing
        // activity, never unboxes a null Boolean.
        isChanged = false;
        isDelete = false;
        isFinish = false;
        isHelpShowing = true;

        // Draft could not be loaded; the activity is already finishing.
        if (item == null || holesList == null || holesList.isEmpty()) {
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_score_card));
        getSupportActionBar().setSubtitle(getString(R.string.subtitle_score_by_hole));

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Tapping the faded area outside the sliding panel collapses it.
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(3000);
        fadeOut.setFillAfter(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        swipeLeftLayout = (LinearLayout) findViewById(R.id.swipe_left);
        // Moves back one page and reveals the right arrow; stepping from page 1 to page 0 also
        // hides the left arrow, as there is no earlier page.
        swipeLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewPagerItem = viewPager.getCurrentItem();
                if (viewPagerItem > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    swipeRightLayout.setVisibility(View.VISIBLE);
                    if (viewPagerItem == 1) {
                        swipeLeftLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        swipeLeftLayout.setVisibility(View.GONE);

        swipeRightLayout = (LinearLayout) findViewById(R.id.swipe_right);
        swipeRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewPagerItem = viewPager.getCurrentItem();
                // Stops at the last page, total_items - 1; moving forward always makes the left
                // arrow visible.
                if (viewPagerItem < total_items - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    swipeLeftLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        swipeRightLayout.setVisibility(View.GONE);
        swipeText = (TextView) findViewById(R.id.swipe_text);

        // The adapter reads total_items and holesList, so this must run after getDraftScore and
        // the nine-hole setup above.
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the footer highlight from the previous hole to hole start_item + position
                // + 1; on the back nine, page 0 highlights hole 10.
                updateNavigationFooter(selected_hole, start_item + position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        totalScoreText = (TextView) findViewById(R.id.total_score);
        // Initial total from the stored raw scores, before any edits.
        int totalScore = ScorecardHandler.doCalculateRawGrossScore(holesList);
        totalScoreText.setText(String.valueOf(totalScore));

        holeNoNav1 = (TextView) findViewById(R.id.hole_1);
        holeNoNav2 = (TextView) findViewById(R.id.hole_2);
        holeNoNav3 = (TextView) findViewById(R.id.hole_3);
        holeNoNav4 = (TextView) findViewById(R.id.hole_4);
        holeNoNav5 = (TextView) findViewById(R.id.hole_5);
        holeNoNav6 = (TextView) findViewById(R.id.hole_6);
        holeNoNav7 = (TextView) findViewById(R.id.hole_7);
        holeNoNav8 = (TextView) findViewById(R.id.hole_8);
        holeNoNav9 = (TextView) findViewById(R.id.hole_9);
        holeNoNav10 = (TextView) findViewById(R.id.hole_10);
        holeNoNav11 = (TextView) findViewById(R.id.hole_11);
        holeNoNav12 = (TextView) findViewById(R.id.hole_12);
        holeNoNav13 = (TextView) findViewById(R.id.hole_13);
        holeNoNav14 = (TextView) findViewById(R.id.hole_14);
        holeNoNav15 = (TextView) findViewById(R.id.hole_15);
        holeNoNav16 = (TextView) findViewById(R.id.hole_16);
        holeNoNav17 = (TextView) findViewById(R.id.hole_17);
        holeNoNav18 = (TextView) findViewById(R.id.hole_18);

        // Eighteen-hole and front-nine rounds: labels 1 to 9 jump to page hole - 1. For the front
        // nine, labels 10 to 18 are dimmed and get no listener; for eighteen holes they jump to
        // their own pages.
        if (this.item.getHolesPlayed() == 18 || (this.item.getHolesPlayed() == 9 && this.item.getFrontBack().equals(FrontBack.F.toString()))) {
            holeNoNav1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(1);
                }
            });
            holeNoNav2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(2);
                }
            });
            holeNoNav3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(3);
                }
            });
            holeNoNav4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(4);
                }
            });
            holeNoNav5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(5);
                }
            });
            holeNoNav6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(6);
                }
            });
            holeNoNav7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(7);
                }
            });
            holeNoNav8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(8);
                }
            });
            holeNoNav9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViewPager(9);
                }
            });
            if (this.item.getHolesPlayed() == 9 && this.item.getFrontBack().equals(FrontBack.F.toString())) {
                holeNoNav10.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav11.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav12.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav13.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav14.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav15.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav16.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav17.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav18.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
            } else {
                holeNoNav10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(10);
                    }
                });
                holeNoNav11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(11);
                    }
                });
                holeNoNav12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(12);
                    }
                });
                holeNoNav13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(13);
                    }
                });
                holeNoNav14.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(14);
                    }
                });
                holeNoNav15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(15);
                    }
                });
                holeNoNav16.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(16);
                    }
                });
                holeNoNav17.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(17);
                    }
                });
                holeNoNav18.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(18);
                    }
                });
            }
        } else if (this.item.getHolesPlayed() == 9 && this.item.getFrontBack().equals(FrontBack.B.toString())) {
            if (this.item.getHolesPlayed() == 9 && this.item.getFrontBack().equals(FrontBack.B.toString())) {
                holeNoNav1.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav2.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav3.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav4.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav5.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav6.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav7.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav8.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav9.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimaryInverseDark));
                holeNoNav10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(1);
                    }
                });
                holeNoNav11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(2);
                    }
                });
                holeNoNav12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(3);
                    }
                });
                holeNoNav13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(4);
                    }
                });
                holeNoNav14.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(5);
                    }
                });
                holeNoNav15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(6);
                    }
                });
                holeNoNav16.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(7);
                    }
                });
                holeNoNav17.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(8);
                    }
                });
                holeNoNav18.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewPager(9);
                    }
                });
            }
        }
        // Highlights the starting hole without clearing any other label; later moves go through
        // onPageSelected.
        initialiseNavigationFooter(selected_hole);

        ushButton = (Button) findViewById(R.id.ush_button);
        // Asks for confirmation, then opens ChooseUnacceptableReasonActivity with the draft id.
        // The dialog cannot be dismissed by tapping outside, so the user must choose yes or no.
        ushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.msg_title_submit_unacceptable_scorecard));
                builder.setMessage(getString(R.string.msg_submit_unacceptable_scorecard))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Context context = getContext();
                                Intent intent = new Intent(context, ChooseUnacceptableReasonActivity.class);
                                intent.putExtra("draft_id", draftId);
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        summaryButton = (Button) findViewById(R.id.summary_button);
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every tap, before completeness is checked, on the same holesList the
                // checks below read.
                ScorecardHandler.doInitAdjustedScore(holesList);
                // An incomplete card offers autofill only for a listed club (clubId above 0) with
                // a course handicap that ScorecardHandler accepts for autofill; otherwise an
                // OK-only dialog explains the holes are incomplete and the screen stays open.
                if (ScorecardHandler.isIncompleteScore(holesList)) {
                    if (item.getClubId() != null && item.getClubId() > 0 &&
                            item.getCourseHandicap() != null &&
                            ScorecardHandler.isValidForAutoFill(holesList)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.msg_title_autofill_scorecard));
                        builder.setMessage(getString(R.string.msg_autofill_incomplete_holes))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Order matters: autofill the missing holes, cap each hole
                                        // by net double bogey using course handicap and holes
                                        // played, sum the adjusted gross from those capped holes,
                                        // then derive the differential from that gross with course
                                        // and slope rating.
                                        ScorecardHandler.doAutoFill(item, holesList);
                                        ScorecardHandler.doNetDoubleBogey(holesList, item.getCourseHandicap(), item.getHolesPlayed());
                                        item.setAdjustedGrossScore(ScorecardHandler.doCalculateAdjustedGrossScore(holesList));
                                        item.setHandicapDifferential(ScorecardHandler.doCalculateHandicapDifferential(item.getAdjustedGrossScore(), item.getCourseRating(), item.getSlopeRating()).doubleValue());

                                        // Both saves run synchronously on the UI thread before the
                                        // summary starts, and the summary activity is given only
                                        // the draft id.
                                        saveDraftScorecard(item); // Save parent record first...
                                        saveDraftScorecardHoles(holesList); // Save children holes second...
                                        showToast(getString(R.string.msg_saved_as_draft));

                                        // Makes the onPause caused by opening the summary skip the
                                        // background save of data just written.
                                        isFinish = true;

                                        Intent intent = new Intent(getApplicationContext(), EnterHoleSummaryActivity.class);
                                        intent.putExtra("draft_id", draftId);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.msg_title_incomplete_scorecard));
                        builder.setMessage(getString(R.string.msg_incomplete_holes))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } else {

                    // Complete card: the same cap, gross and differential steps without autofill.
                    // isFinish is not set here, so if edits are pending the following onPause also
                    // queues a background save of the same data.
                    ScorecardHandler.doNetDoubleBogey(holesList, item.getCourseHandicap(), item.getHolesPlayed());
                    item.setAdjustedGrossScore(ScorecardHandler.doCalculateAdjustedGrossScore(holesList));
                    item.setHandicapDifferential(ScorecardHandler.doCalculateHandicapDifferential(item.getAdjustedGrossScore(), item.getCourseRating(), item.getSlopeRating()).doubleValue());

                    saveDraftScorecard(item); // Save parent record first...
                    saveDraftScorecardHoles(holesList); // Save children holes second...

                    Intent intent = new Intent(getApplicationContext(), EnterHoleSummaryActivity.class);
                    intent.putExtra("draft_id", draftId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_score_entry_change, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The parameter shadows the field named item, so the draft is reached as this.item below.
        // Home behaves like back; change opens EditScorecardActivity with course and tee for a
        // listed club, or EditUnlistedScorecardActivity with just the draft id otherwise.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_change:
                if (this.item.getClubId() != null && this.item.getClubId() > 0) {
                    Intent intent = new Intent(this, EditScorecardActivity.class);
                    intent.putExtra("draft_id", draftId);
                    intent.putExtra("course_name", this.item.getCourseName());
                    intent.putExtra("course_id", this.item.getCourseId());
                    intent.putExtra("tee_id", this.item.getTeeId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), EditUnlistedScorecardActivity.class);
                    intent.putExtra("draft_id", draftId);
                    startActivity(intent);
                }

                return true;
            case R.id.action_delete:
                deleteDraftScore();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the activity; the static save tasks call it through their weak reference.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Uses the application context, so it can be called from paths that finish the activity
     * straight after.
     */
    public void showToast(CharSequence text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Takes a 1-based page number; for the back nine that is hole - 9. Only a different page is
     * selected, and the resulting onPageSelected moves the footer highlight.
     */
    public void updateViewPager(int selectedHole) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem + 1 != selectedHole) {
            viewPager.setCurrentItem(selectedHole - 1);
        }
    }

    /**
     * Highlights one label and records it as selected without clearing another; used once for the
     * starting hole.
     */
    public void initialiseNavigationFooter(int selectedHole) {
        TextView textView = getHoleNav(selectedHole);
        if (textView != null) {
            textView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_edittext_small_checked));
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
        selected_hole = selectedHole;
    }

    /**
     * Restores the plain style of the old hole's label, highlights the new one and records it, so
     * selected_hole always names the highlighted label for the next call.
     */
    public void updateNavigationFooter(int deselectedHole, int selectedHole) {
        TextView textView = getHoleNav(deselectedHole);
        if (textView != null) {
            textView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_edittext_small));
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }

        textView = getHoleNav(selectedHole);
        if (textView != null) {
            textView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_edittext_small_checked));
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
        selected_hole = selectedHole;
    }


    /**
     * Returns null for any number outside 1 to 18; both footer methods check for null before
     * styling.
     */
    public TextView getHoleNav(int navId) {
        if (navId > 0) {
            if (navId == 1) {
                return holeNoNav1;
            } else if (navId == 2) {
                return holeNoNav2;
            } else if (navId == 3) {
                return holeNoNav3;
            } else if (navId == 4) {
                return holeNoNav4;
            } else if (navId == 5) {
                return holeNoNav5;
            } else if (navId == 6) {
                return holeNoNav6;
            } else if (navId == 7) {
                return holeNoNav7;
            } else if (navId == 8) {
                return holeNoNav8;
            } else if (navId == 9) {
                return holeNoNav9;
            } else if (navId == 10) {
                return holeNoNav10;
            } else if (navId == 11) {
                return holeNoNav11;
            } else if (navId == 12) {
                return holeNoNav12;
            } else if (navId == 13) {
                return holeNoNav13;
            } else if (navId == 14) {
                return holeNoNav14;
            } else if (navId == 15) {
                return holeNoNav15;
            } else if (navId == 16) {
                return holeNoNav16;
            } else if (navId == 17) {
                return holeNoNav17;
            } else if (navId == 18) {
                return holeNoNav18;
            }
        }
        return null;
    }

    /**
     * Confirmation dialog for discarding the draft. Yes deletes the row on the UI thread and sets
     * isDelete so the coming onPause does not save it back, then finishes and opens HomeActivity
     * on the scorecard tab 2. With a null id nothing is deleted but the navigation still happens.
     */
    private void deleteDraftScore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.msg_title_discard_scorecard));
        builder.setMessage(getString(R.string.msg_discard_scorecard))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (draftId != null) {

                            DraftScoreDbAdapter adapter = new DraftScoreDbAdapter(getContext());
                            adapter.open();
                            adapter.delete(draftId);
                            adapter.close();

                            showToast(getString(R.string.msg_discarded));

                            isDelete = true;
                        }

                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("target_fragment", "Scorecard");
                        intent.putExtra("target_tab", 2);
                        finish();
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Get Draft Score item details including children
    private void getDraftScore(Long draftId) {

        if (draftId != null) {
            DraftScoreDbAdapter adapter = new DraftScoreDbAdapter(context);
            adapter.open();
            Cursor cursor = adapter.getOne(draftId);
            if (cursor != null) {
                item = DraftScoreDbAdapter.getModelFromCursor(cursor);
            }
            cursor.close();
            adapter.close();
        }

        if (item != null) {
            DraftScoreHolesDbAdapter adapter = new DraftScoreHolesDbAdapter(context);
            adapter.open();
            Cursor cursor = adapter.getAllByDraftId(draftId);
            // A cursor with no rows leaves holesList null, which sends the method into the failure
            // branch below.
            if (cursor != null && cursor.moveToFirst()) {
                holesList = new ArrayList<>();
                do {
                    holesList.add(DraftScoreHolesDbAdapter.getModelFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            adapter.close();
        }

        if (item == null || holesList == null || holesList.size() == 0) {
            showToast(getString(R.string.msg_unable_retrieve_draft));
            finish();

            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("target_fragment", "Scorecard");
            startActivity(intent);
        }
    }

    /**
     * Synchronous update of the parent row, used on the summary path where the data must be stored
     * before leaving.
     */
    private void saveDraftScorecard(DraftScoreTableModel model) {
        DraftScoreDbAdapter adapter = new DraftScoreDbAdapter(context);
        adapter.open();
        adapter.update(model);
        adapter.close();
    }

    /**
     * Synchronous update of each hole row in list order within one adapter session.
     */
    private void saveDraftScorecardHoles(List<DraftScoreHolesTableModel> modelList) {
        DraftScoreHolesDbAdapter adapter = new DraftScoreHolesDbAdapter(context);
        adapter.open();
        for (DraftScoreHolesTableModel model : modelList) {
            adapter.update(model);
        }
        adapter.close();
    }

    /**
     * Shows the saved toast and queues both background saves; each kind is only queued when the
     * previous task of that kind is no longer pending or running.
     */
    private void saveDraftAsync() {
        if (item != null) {
            showToast(getString(R.string.msg_saved_as_draft));
            startNewSaveDraftAsyncTask(item);
            startNewSaveDraftHolesAsyncTask(holesList);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        // Saves only unsaved edits, and skips the pause right after the card was saved on the
        // summary path (isFinish is cleared here, so edits made after coming back from the summary
        // are saved) or discarded. Clearing isChanged stops a later pause from saving the same
        // edits again.
        if (isChanged && !isFinish && !isDelete) {
            saveDraftAsync();
            isChanged = false;
        }
        isFinish = false;
    }

    /**
     * Finishes and opens HomeActivity on the scorecard tab 2; onPause still runs afterwards, so
     * pending edits are saved in the background.
     */
    @Override
    public void onBackPressed() {
        // Do we really want to create 3 different intents for navigating home?!
        finish();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("target_fragment", "Scorecard");
        intent.putExtra("target_tab", 2);
        startActivity(intent);
    }

    // Set off async task to delete draft.
    private void startNewDeleteDraftAsyncTask(Long draftId) {
        // Starts a delete only when none is already pending or running.
        if (!isDeleteDraftAsyncTaskPendingOrRunning()) {
            deleteDraftAsyncTask = new DeleteDraftAsyncTask();
            deleteDraftAsyncTask.execute(draftId);
        }
    }

    // Cancel the delete draft async task when none is pending or running.
    private void cancelDeleteDraftAsyncTask() {
        if (!isDeleteDraftAsyncTaskPendingOrRunning()) {
            deleteDraftAsyncTask.cancel(true);
        }
    }

    // Check if a new delete draft async task needs to be set off.
    // Only when there is no already pending or running task.
    private boolean isDeleteDraftAsyncTaskPendingOrRunning() {
        // True only while a delete task exists and is PENDING or RUNNING.
        return deleteDraftAsyncTask != null &&
                (deleteDraftAsyncTask.getStatus() == AsyncTask.Status.PENDING ||
                        deleteDraftAsyncTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    /**
     * Maps the hole number to a list index; on the back nine hole 14 gives 14 - 9 - 1 = 4. The
     * total is recomputed from the whole list after each entry.
     */
    @Override
    public void onScoreEntered(int selectedHole, int rawScore) {
        holesList.get(selectedHole - start_item - 1).setRawScore(rawScore);
        isChanged = true;

        int totalScore = ScorecardHandler.doCalculateRawGrossScore(holesList);
        totalScoreText.setText(String.valueOf(totalScore));
    }

    /**
     * Same hole-to-index mapping as score entry; the total is not recomputed because it uses raw
     * scores only.
     */
    @Override
    public void onParRatingEntered(int selectedHole, int parRating) {
        holesList.get(selectedHole - start_item - 1).setPar(parRating);
        isChanged = true;
    }

    /**
     * Called from a fragment's previous control; page 0 stays put. Only the pager moves here, not
     * the swipe arrow visibility.
     */
    @Override
    public void onSelectPrevious() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Called from a fragment's next control; the last page, total_items - 1, stays put.
     */
    @Override
    public void onSelectNext() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < total_items - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    // Set off async task to save score card as draft.
    private void startNewSaveDraftAsyncTask(DraftScoreTableModel item) {
        // Starts a new parent save only when the previous one has finished.
        if (!isSaveDraftAsyncTaskPendingOrRunning()) {
            saveDraftAsyncTask = new SaveDraftAsyncTask(this);
            // The strong field keeps the task alive, and the weak reference is what the status
            // check reads.
            saveDraftAsyncTaskWeakRef = new WeakReference<>(saveDraftAsyncTask);
            saveDraftAsyncTask.execute(item);
        }
    }

    // Check if a new save draft async task needs to be set off.
    // Only when there is no already pending or running task.
    private boolean isSaveDraftAsyncTaskPendingOrRunning() {
        // True while the last started task is still reachable and not FINISHED, i.e. pending or
        // running.
        return saveDraftAsyncTaskWeakRef != null && saveDraftAsyncTaskWeakRef.get() != null && !saveDraftAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    // Set off async task to save score card holes for draft.
    private void startNewSaveDraftHolesAsyncTask(List<DraftScoreHolesTableModel> holesList) {
        // Starts a new hole save only when the previous one has finished.
        if (!isSaveDraftHolesAsyncTaskPendingOrRunning()) {
            saveDraftHolesAsyncTask = new SaveDraftHolesAsyncTask(this);
            saveDraftHolesAsyncTaskWeakRef = new WeakReference<>(saveDraftHolesAsyncTask);
            saveDraftHolesAsyncTask.execute(holesList);
        }
    }

    // Check if a new save draft holes async task needs to be set off.
    // Only when there is no already pending or running task.
    private boolean isSaveDraftHolesAsyncTaskPendingOrRunning() {
        // Same status test as the parent save, applied to the hole task.
        return saveDraftHolesAsyncTaskWeakRef != null && saveDraftHolesAsyncTaskWeakRef.get() != null && !saveDraftHolesAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Builds a HoleScoreFragment for each page from the hole row at the same position.
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet, so the
     * arguments hold the values at creation time.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions from total_items up get no fragment.
            if (position < total_items) {

                DraftScoreHolesTableModel holeItem = holesList.get(position);
                Fragment fragment = new HoleScoreFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("hole_no", holeItem.getHoleNo());
                bundle.putInt("par", holeItem.getPar());
                bundle.putInt("hole_index", holeItem.getHoleIndex());
                bundle.putInt("raw_score", holeItem.getRawScore());
                // Shows the hole index whenever the draft has a club id at all, unlike the
                // autofill and edit checks, which also require it to be above 0.
                bundle.putBoolean("show_index", item.getClubId() != null);
                // The previous control is hidden on the first page and the next control on the
                // last, matching the bounds in onSelectPrevious and onSelectNext.
                bundle.putBoolean("show_prev", position != 0);
                bundle.putBoolean("show_next", position != total_items - 1);

                fragment.setArguments(bundle);
                return fragment;

            }
            return null;
        }

        @Override
        public int getCount() {
            // Page count follows total_items, set in onCreate before the adapter is attached.
            return total_items;
        }
    }

}
