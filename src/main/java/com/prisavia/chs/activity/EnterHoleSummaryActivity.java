package com.prisavia.chs.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.HoleScoreSummaryFragment;

/**
 * Review the hole-by-hole scores of a draft, then submit it.
 * The fragment consumes android.R.id.home itself, so, as in EnterHoleScoreActivity, no up arrow
 * is shown and the activity leaves the options menu to the fragment.
 */
public class EnterHoleSummaryActivity extends AppCompatActivity {
    public static final String PARAM_DRAFT_ID = "draft_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_score_card);

        HoleScoreSummaryFragment fragment = new HoleScoreSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_DRAFT_ID, getIntent().getLongExtra(PARAM_DRAFT_ID, 0L));
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
    }
}
