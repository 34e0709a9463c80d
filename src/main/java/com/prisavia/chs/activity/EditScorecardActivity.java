/*
 * Opens EditScorecardFragment for one draft, titled with the course name and subtitled as round
 * details. Each value arrives as an intent extra and is copied into the fragment's arguments under
 * the same key: the draft, course and tee ids as longs, and the course name as a String. The up
 * arrow behaves as back.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.EditScorecardFragment;

/**
 * Change the round details of a draft on a listed course.
 */
public class EditScorecardActivity extends AppCompatActivity {
    public static final String PARAM_DRAFT_ID = "draft_id";
    public static final String PARAM_STRING_COURSE_NAME = "course_name";
    public static final String PARAM_LONG_COURSE_ID = "course_id";
    public static final String PARAM_LONG_TEE_ID = "tee_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        Intent intent = getIntent();
        String courseName = intent.getStringExtra(PARAM_STRING_COURSE_NAME);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(courseName);
        getSupportActionBar().setSubtitle(getString(R.string.subtitle_round_details));

        EditScorecardFragment editScorecardFragment = new EditScorecardFragment();
        Bundle bundle = new Bundle();
        // A missing long extra becomes 0L, so a launch without the draft, course or tee id hands
        // the fragment 0 for that value.
        bundle.putLong(PARAM_DRAFT_ID, intent.getLongExtra(PARAM_DRAFT_ID, 0L));
        bundle.putString(PARAM_STRING_COURSE_NAME, courseName);
        // course_id is read as a long here, while ChooseTeeActivity carries the same key as a
        // String, so a launcher must put it as a long for this screen.
        bundle.putLong(PARAM_LONG_COURSE_ID, intent.getLongExtra(PARAM_LONG_COURSE_ID, 0L));
        bundle.putLong(PARAM_LONG_TEE_ID, intent.getLongExtra(PARAM_LONG_TEE_ID, 0L));
        editScorecardFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, editScorecardFragment).commit();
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
