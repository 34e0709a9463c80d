/*
 * Shows NewUnlistedScorecardFragment in the shared frame layout, with the same resource title and
 * round-details subtitle as the unlisted edit screen. The up arrow behaves as back.
 */
package com.prisavia.chs.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.NewUnlistedScorecardFragment;

/**
 * Start a scorecard on a course that is not listed. The fragment needs no arguments.
 */
public class NewUnlistedScorecardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_score_card);
        getSupportActionBar().setSubtitle(getString(R.string.subtitle_round_details));

        // The fragment is created with no arguments, so nothing from the launching intent reaches
        // it; replace drops any fragment containerView already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new NewUnlistedScorecardFragment()).commit();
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
