/*
 * Shows ScorecardDetailsFragment for one submitted scorecard. The launching intent carries the
 * scorecard id as a long, the scorecard itself as a Parcelable and, optionally, its holes as a
 * Parcelable list. All three go into the fragment's arguments under the same keys, and the up
 * arrow behaves as back.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ScorecardDetailsFragment;

/**
 * Details of a submitted scorecard.
 */
public class ScorecardDetailsActivity extends AppCompatActivity {
    public static final String PARAM_SCORECARD_ID = "scorecard_id";
    public static final String PARAM_SCORECARD = "scorecard";
    public static final String PARAM_SCORECARD_HOLES = "scorecard_holes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_score_card);

        // The hole list is absent for gross-score cards; it is passed on as null then.
        Intent intent = getIntent();
        ScorecardDetailsFragment scorecardDetailsFragment = new ScorecardDetailsFragment();
        Bundle bundle = new Bundle();
        // A missing id becomes 0L, so the fragment then gets 0 as the scorecard id.
        bundle.putLong(PARAM_SCORECARD_ID, intent.getLongExtra(PARAM_SCORECARD_ID, 0L));
        // The Parcelable is handed on as the intent returned it, with no type check here; a
        // missing extra passes null.
        bundle.putParcelable(PARAM_SCORECARD, intent.getParcelableExtra(PARAM_SCORECARD));
        bundle.putParcelableArrayList(PARAM_SCORECARD_HOLES, intent.getParcelableArrayListExtra(PARAM_SCORECARD_HOLES));
        scorecardDetailsFragment.setArguments(bundle);

        // replace clears any fragment already in containerView.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, scorecardDetailsFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
