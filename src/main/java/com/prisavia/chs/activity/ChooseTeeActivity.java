/*
 * Hosts ChooseTeeFragment in the shared activity_frame layout for one course. The course id and
 * name arrive as String extras on the launching intent. Both go unchanged into the fragment's
 * arguments under the same keys, and the name also becomes the toolbar title. The up arrow behaves
 * as back.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ChooseTeeFragment;

/**
 * Choose a tee of a course, to check its course handicap.
 */
public class ChooseTeeActivity extends AppCompatActivity {
    /**
     * The course id travels as a String, from the course lists to ChooseTeeFragment.
     */
    public static final String PARAM_COURSE_ID = "course_id";
    public static final String PARAM_COURSE_NAME = "course_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        Intent intent = getIntent();
        String courseId = intent.getStringExtra(PARAM_COURSE_ID);
        String courseName = intent.getStringExtra(PARAM_COURSE_NAME);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(courseName);

        // Both values are stored under this activity's own key constants, so whatever reads the
        // arguments must use those same keys.
        ChooseTeeFragment chooseTeeFragment = new ChooseTeeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_COURSE_ID, courseId);
        bundle.putString(PARAM_COURSE_NAME, courseName);
        chooseTeeFragment.setArguments(bundle);

        // replace removes any fragment already in containerView, such as one restored after the
        // activity is re-created, so only the new fragment shows.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, chooseTeeFragment).commit();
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
