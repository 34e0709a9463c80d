/*
 * Shows the club chooser: it reads an optional title and two optional flags from the intent, sets
 * the toolbar title and subtitle, and places a ChooseClubFragment in the container. A flag is
 * forwarded only when the caller supplied it, so the fragment can tell an absent flag from false.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ChooseClubFragment;

/**
 * Choose club
 *
 */
public class ChooseClubActivity extends AppCompatActivity {
    private static final String TAG = ChooseClubActivity.class.getSimpleName();
    public static final String PARAM_PARENT_TITLE = "parent_title";
    public static final String PARAM_BOOLEAN_IS_PUBLIC = "public";
    public static final String PARAM_BOOLEAN_IS_MEMBER_ONLY = "member_only";

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    Boolean isPublicReview;
    Boolean isMemberOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        Intent intent = getIntent();
        // The hasExtra check keeps the field null when the extra is absent, instead of taking the
        // false default.
        if (intent.hasExtra(PARAM_BOOLEAN_IS_PUBLIC)) {
            isPublicReview = intent.getBooleanExtra(PARAM_BOOLEAN_IS_PUBLIC, false);
        }
        if (intent.hasExtra(PARAM_BOOLEAN_IS_MEMBER_ONLY)) {
            isMemberOnly = intent.getBooleanExtra(PARAM_BOOLEAN_IS_MEMBER_ONLY, false);
        }
        // Null when the extra is missing, and then passed as the title unchanged.
        String parentTitle = intent.getStringExtra(PARAM_PARENT_TITLE);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(parentTitle);
        getSupportActionBar().setSubtitle(getString(R.string.subtitle_choose_club));

        ChooseClubFragment chooseClubFragment;
        chooseClubFragment = new ChooseClubFragment();
        Bundle bundle = new Bundle();
        // The same bundle object is set both times, so when both flags exist the second put still
        // reaches the fragment; when neither exists, setArguments is never called and the fragment
        // gets no arguments.
        if (isPublicReview != null) {
            bundle.putBoolean(PARAM_BOOLEAN_IS_PUBLIC, isPublicReview);
            chooseClubFragment.setArguments(bundle);
        }
        if (isMemberOnly != null) {
            bundle.putBoolean(PARAM_BOOLEAN_IS_MEMBER_ONLY, isMemberOnly);
            chooseClubFragment.setArguments(bundle);
        }
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView, chooseClubFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // No back stack entry is added, so back finishes the activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
