/*
 * Displays peer review search results. It copies the revision id, golfer name, gender, company id
 * and public flag from the launching Intent into a PeerReviewSearchResultFragment's arguments and
 * shows the fragment in the frame layout under a peer review title and search-result subtitle. Up
 * in the toolbar behaves like Back.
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
import com.prisavia.chs.fragment.PeerReviewSearchResultFragment;

public class PeerReviewSearchResultActivity extends AppCompatActivity {


    /*
        Request Variables
     */
    public static final String PARAM_LONG_REVISION_ID = "revision_id";

    public static final String PARAM_STRING_GOLFER_NAME = "golfer_name";
    public static final String PARAM_STRING_GENDER = "gender";

    public static final String PARAM_LONG_COMPANY_ID = "company_id";

    public static final String PARAM_BOOLEAN_IS_PUBLIC  = "public";


    /*
        Variables
     */
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    private static final String TAG = "PeerReviewSearchResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);


        Intent mainIntent = getIntent();
        // Long and boolean reads fall back to 0L and false when the caller omits them. Golfer name
        // and gender may be null and are forwarded as they are.
        Long revisionId = mainIntent.getLongExtra(PARAM_LONG_REVISION_ID,0L);
        String golferName = mainIntent.getStringExtra(PARAM_STRING_GOLFER_NAME);
        String gender = mainIntent.getStringExtra(PARAM_STRING_GENDER);
        Long companyId = mainIntent.getLongExtra(PARAM_LONG_COMPANY_ID,0L);
        Boolean isPublic = mainIntent.getBooleanExtra(PARAM_BOOLEAN_IS_PUBLIC,false);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar is used for
        // the up arrow, title and subtitle.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_peer_review));
        getSupportActionBar().setSubtitle(getString(R.string.subtitle_search_result));

        PeerReviewSearchResultFragment peerReviewSearchResultFragment = new PeerReviewSearchResultFragment();
        Bundle peerReviewSearchResultParam = new Bundle();
        peerReviewSearchResultParam.putLong(PARAM_LONG_REVISION_ID,revisionId);
        peerReviewSearchResultParam.putString(PARAM_STRING_GOLFER_NAME,golferName);
        peerReviewSearchResultParam.putString(PARAM_STRING_GENDER,gender);
        peerReviewSearchResultParam.putLong(PARAM_LONG_COMPANY_ID,companyId);
        peerReviewSearchResultParam.putBoolean(PARAM_BOOLEAN_IS_PUBLIC,isPublic);
        peerReviewSearchResultFragment.setArguments(peerReviewSearchResultParam);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // There is no back-stack entry, so Back finishes the activity.
        mFragmentTransaction.replace(R.id.containerView,peerReviewSearchResultFragment).commit();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Treats the up arrow as Back.
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
