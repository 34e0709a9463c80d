/*
 * Home screen for a user who has not logged in. A navigation drawer whose header shows a guest
 * label sits beside a PeerReviewFragment with the public flag set. Drawer items that need an
 * account only show a login-required toast, the login item starts LoginActivity, and the peer
 * review item swaps in a fresh public PeerReviewFragment on the back stack. Back either exits
 * after a second press within two seconds or, when back-stack entries exist, rebuilds the peer
 * review screen.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.PeerReviewFragment;

public class PublicHomeActivity extends AppCompatActivity {


    /*
        Request Parameter
     */
    public static final String PARAM_TARGET_FRAGMENT = "target_fragment";


    /**
     * Only TAG_PEER_REVIEW_FRAGMENT is used in this class, both as a back-stack name and as the
     * fragment tag that onBackPressed looks up.
     */
    public static final String TAG_MY_PROFILE_FRAGMENT = "MyProfile";
    public static final String TAG_SCORECARD_FRAGMENT = "Scorecard";
    public static final String TAG_PEER_REVIEW_FRAGMENT = "PeerReview";
    public static final String TAG_SETTINGS_FRAGMENT = "Settings";

    /*
        Variable
     */
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;

    TextView displayNameText;
    TextView displayClubText;

    /**
     * Set by the first Back press on an empty back stack and cleared two seconds later. While it
     * is true, a second Back exits.
     */
    private boolean doubleBackToExitPressedOnce;

    private static final String TAG = "PublicHomeActivity";

    /**
     * Created during construction on the main thread, so the posted drawer-closing runnable also
     * runs there.
     */
    private Handler mHandler = new Handler();
    Toolbar mToolbar;

    Menu menuNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_public);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.drawer_nav_view);

        menuNav = mNavigationView.getMenu();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        PeerReviewFragment peerReviewFragment = new PeerReviewFragment();
        Bundle peerReviewParam  = new Bundle();
        // Passes true under the same key the other activities use for the public flag.
        peerReviewParam.putBoolean("public",true);
        peerReviewFragment.setArguments(peerReviewParam);
        // The first fragment is committed with no tag and no back-stack entry, so the back stack
        // starts empty.
        mFragmentTransaction.replace(R.id.containerView,peerReviewFragment).commit();

        // The header is inflated in code, so its TextViews exist only after inflateHeaderView. The
        // club line is made INVISIBLE, so it still takes up layout space.
        if(mNavigationView != null)
        {
            View navHeader = mNavigationView.inflateHeaderView(R.layout.drawer_header);
            displayNameText = (TextView) navHeader.findViewById(R.id.menu_display_name);
            displayClubText = (TextView) navHeader.findViewById(R.id.menu_display_club);

            displayNameText.setText(getString(R.string.guest));
            displayClubText.setVisibility(View.INVISIBLE);
        }

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                // Returning false leaves the tapped item unselected and skips the drawer-closing
                // code, so the drawer stays open and the toast is the only effect.
                if(menuItem.getItemId() == R.id.nav_my_handicap)
                {
                    String loginRequiredMessage = getApplicationContext().getString(R.string.msg_login_required);
                    showToast(loginRequiredMessage);
                    return false;

                }
                if(menuItem.getItemId() == R.id.nav_my_scorecard)
                {
                    String loginRequiredMessage = getApplicationContext().getString(R.string.msg_login_required);
                    showToast(loginRequiredMessage);
                    return false;
                }
                else if(menuItem.getItemId() == R.id.nav_peer_review)
                {
                    menuItem.setChecked(true);
                    FragmentTransaction peerReviewFragmentTransaction = mFragmentManager.beginTransaction();
                    PeerReviewFragment peerReviewFragment = new PeerReviewFragment();
                    Bundle peerReviewFragmentParam = new Bundle();
                    peerReviewFragmentParam.putBoolean("public",true);
                    peerReviewFragment.setArguments(peerReviewFragmentParam);
                    // Each tap pushes a new fragment and another entry named
                    // TAG_PEER_REVIEW_FRAGMENT, so repeated taps stack several entries. No
                    // fragment tag is given here.
                    peerReviewFragmentTransaction.replace(R.id.containerView,peerReviewFragment).addToBackStack(TAG_PEER_REVIEW_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_peer_review));

                }

                if(menuItem.getItemId() == R.id.nav_settings)
                {
                    String loginRequiredMessage = getApplicationContext().getString(R.string.msg_login_required);
                    showToast(loginRequiredMessage);
                    return false;
                }
                else if(menuItem.getItemId() == R.id.nav_login)
                {
                    // Starts login on top of this activity without finishing it.
                    Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
                    PublicHomeActivity.this.startActivity(loginIntent);
                }
                // Reached by the peer review item, the login item and any other id not handled
                // above. It closes the drawer after 150 ms and reports the item as selected.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                },150);
                return true;
            }
        });

        mNavigationView.setCheckedItem(R.id.nav_peer_review);


        // The toggle draws the toolbar's drawer icon, and syncState matches it to whether the
        // drawer is currently open.
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,mToolbar,R.string.app_name,R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void changeTitle(String titleString) {
        mToolbar.setTitle(titleString);
    }

    public void showToast (CharSequence message){
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);

        toast.show();
        toast.setGravity(Gravity.CENTER, 0,0);

    }


    public void setMenuColor(String menuTitle)
    {
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {


        // With no back-stack entries, the first press only shows a warning. A second press within
        // two seconds calls finishAffinity, which closes this activity and those below it in the
        // task.
        if(mFragmentManager.getBackStackEntryCount() == 0)
        {
            if(doubleBackToExitPressedOnce){
                finishAffinity();
            }else{
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this,"Please press BACK again to exit",Toast.LENGTH_SHORT).show();

            }//ends if doubleBackToExitPressedOnce

            // Reset the double-press window after two seconds
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }//ends run
            }, 2000);

        }//ends if fragmentManger backStack count == 0
        else //There r stack in back stack
        {
            // The lookup matches only a fragment added with this tag, which happens in the else
            // branch below. While that fragment is visible, Back does nothing.
            PeerReviewFragment peerReviewFragment = (PeerReviewFragment) mFragmentManager.findFragmentByTag(TAG_PEER_REVIEW_FRAGMENT);
            if(peerReviewFragment != null && peerReviewFragment.isVisible())
            {
                //Nothing to do while the peer review fragment is shown

            }
            else
            {
                // Pops one entry, then replaces the container with a tagged public
                // PeerReviewFragment, re-checks the drawer item and resets the title, so Back
                // lands on peer review. This replace adds no back-stack entry.
                mFragmentManager.popBackStack();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                PeerReviewFragment peerReviewFragmentAlt = new PeerReviewFragment();
                Bundle peerReviewFragmentAltParam = new Bundle();
                peerReviewFragmentAltParam.putBoolean("public",true);
                peerReviewFragmentAlt.setArguments(peerReviewFragmentAltParam);
                mFragmentTransaction.replace(R.id.containerView,peerReviewFragmentAlt,TAG_PEER_REVIEW_FRAGMENT).commit();
                mNavigationView.setCheckedItem(R.id.nav_peer_review);
                changeTitle(getString(R.string.title_peer_review));

            }

        }
    }
}
