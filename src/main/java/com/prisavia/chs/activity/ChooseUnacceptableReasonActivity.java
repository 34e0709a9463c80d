/*
 * Shows ChooseUnacceptableReasonFragment under a fixed title from a string resource. The draft id
 * from the launching intent is the fragment's only argument, and the up arrow behaves as back.
 */
package com.prisavia.chs.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ChooseUnacceptableReasonFragment;

/**
 * Choose why a draft is unacceptable, and submit it as such.
 */
public class ChooseUnacceptableReasonActivity extends AppCompatActivity {
    public static final String PARAM_DRAFT_ID = "draft_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.msg_title_submit_unacceptable_scorecard);

        ChooseUnacceptableReasonFragment fragment = new ChooseUnacceptableReasonFragment();
        Bundle bundle = new Bundle();
        // The id is read as a long extra, and a launch without it passes 0L, so callers must put
        // the draft id as a long under PARAM_DRAFT_ID.
        bundle.putLong(PARAM_DRAFT_ID, getIntent().getLongExtra(PARAM_DRAFT_ID, 0L));
        fragment.setArguments(bundle);

        // replace clears whatever fragment containerView already holds before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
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
