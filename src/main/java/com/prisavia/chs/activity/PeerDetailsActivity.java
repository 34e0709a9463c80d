/*
 * Shows a peer golfer's details. It passes the golfer id, the HiGolferParcel, the public flag and
 * the revision date from the Intent to a PeerDetailsFragment in its own layout, titles the toolbar
 * with the golfer's name, and makes up act as Back.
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
import com.prisavia.chs.fragment.PeerDetailsFragment;
import com.prisavia.chs.parcel.HiGolferParcel;

public class PeerDetailsActivity extends AppCompatActivity {

    /*
        Parameters
     */
    public static final String PARAM_HI_GOLFER_ID = "hi_golfer_id";
    public static final String PARAM_HI_GOLFER = "hi_golfer";
    public static final String PARAM_BOOLEAN_IS_PUBLIC  = "public";
    public static final String PARAM_LONG_REVISION_DATE = "revision_date";

    /*
        Variables
     */
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    private static final String TAG = "PeerDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peer_details);

        Intent mainIntent = getIntent();

        Long hiGolferId = mainIntent.getLongExtra(PARAM_HI_GOLFER_ID,0L);
        // The parcel is required: its name is read for the title below, so launching without
        // PARAM_HI_GOLFER throws a NullPointerException.
        HiGolferParcel hiGolferParcel  = mainIntent.getParcelableExtra(PARAM_HI_GOLFER);

        // Missing extras give false and 0L, and the fragment receives these defaults rather than
        // absent keys.
        Boolean isPublic = mainIntent.getBooleanExtra(PARAM_BOOLEAN_IS_PUBLIC,false);

        Long revisionDate = mainIntent.getLongExtra(PARAM_LONG_REVISION_DATE,0L);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(hiGolferParcel.getGolferName());

        PeerDetailsFragment peerDetailsFragment = new PeerDetailsFragment();
        Bundle peerDetailsFragmentParam = new Bundle();
        peerDetailsFragmentParam.putLong(PARAM_HI_GOLFER_ID,hiGolferId);
        // The argument keys match the Intent's, so the caller and the fragment share one set of
        // names.
        peerDetailsFragmentParam.putParcelable(PARAM_HI_GOLFER,hiGolferParcel);
        peerDetailsFragmentParam.putBoolean(PARAM_BOOLEAN_IS_PUBLIC,isPublic);
        peerDetailsFragmentParam.putLong(PARAM_LONG_REVISION_DATE,revisionDate);
        peerDetailsFragment.setArguments(peerDetailsFragmentParam);
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // The fragment is placed without a back-stack entry, so Back closes the activity.
        mFragmentTransaction.replace(R.id.containerView,peerDetailsFragment).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow is handled as Back. Other menu items fall through to the superclass.
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
