package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ChooseCourseFragment;

/**
 * Choose a course, to post a score or to check the course handicap.
 */
public class ChooseCourseActivity extends AppCompatActivity {
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_FROM_CHECK_COURSE_HANDICAP = "fromCheckCourseHandicap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        // The drawer's "Post score" sends no extras: that is posting a score, without the flag.
        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_TITLE);
        boolean fromCheckCourseHandicap = intent.getBooleanExtra(PARAM_FROM_CHECK_COURSE_HANDICAP, false);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title != null ? title : getString(R.string.nav_post_score));

        // ChooseCourseFragment reads its arguments without a null check, so they are always set.
        ChooseCourseFragment chooseCourseFragment = new ChooseCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_FROM_CHECK_COURSE_HANDICAP, fromCheckCourseHandicap);
        chooseCourseFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, chooseCourseFragment).commit();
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
