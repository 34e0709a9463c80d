/*
 * Hosts the main screen: a toolbar, a navigation drawer and one container view whose fragment is
 * swapped as the user navigates. onCreate reads an optional target fragment name and tab from the
 * launching Intent and passes them to switchFragment. switchFragment also assigns
 * mFragmentManager, which the drawer listener and onBackPressed use, so it must run before either
 * of them. The drawer header shows a display name, a club name and a profile picture read from the
 * "com.prisavia.chs.settings" preferences, and onResume loads the picture again on every return.
 * Back presses fall back to the home fragment, and a second press within two seconds on an empty
 * back stack finishes the activity and those below it with the same affinity.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.AnnouncementFragment;
import com.prisavia.chs.fragment.HomeFragment;
import com.prisavia.chs.fragment.MediaResourceFragment;
import com.prisavia.chs.fragment.MyProfileFragment;
import com.prisavia.chs.fragment.PeerReviewFragment;
import com.prisavia.chs.fragment.QRCodeFragment;
import com.prisavia.chs.fragment.QuestionsListFragment;
import com.prisavia.chs.fragment.ScorecardFragment;

public class HomeActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread; it is used only to delay closing the drawer.
     */
    private Handler mHandler = new Handler();
    ImageView profileImage;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    TextView displayNameText,displayClubText;
    FragmentManager mFragmentManager;
    /**
     * Holds only the transaction begun in switchFragment; the drawer handlers begin their own
     * transactions.
     */
    FragmentTransaction mFragmentTransaction;
    Toolbar mToolbar;
    ActionBarDrawerToggle mDrawerToggle;

    public static final String PARAM_TARGET_FRAGMENT = "target_fragment";
    /**
     * Also used as the Bundle key when a tab number is passed to ScorecardFragment as arguments.
     */
    public static final String PARAM_TARGET_TAB = "target_tab";
    public static final String PARAM_OPEN_MENU = "open_menu";
    /**
     * The TAG_* values are matched against the target fragment extra in switchFragment and used as
     * back stack entry names; only TAG_HOME_FRAGMENT is also used as a fragment tag (at the
     * replace in onBackPressed), which onBackPressed looks up.
     */
    public static final String TAG_HOME_FRAGMENT = "Home";
    public static final String TAG_MY_PROFILE_FRAGMENT = "MyProfile";
    public static final String TAG_SCORECARD_FRAGMENT = "Scorecard";
    public static final String TAG_PEER_REVIEW_FRAGMENT = "PeerReview";
    public static final String TAG_ANNOUNCEMENT_FRAGMENT = "Announcement";
    public static final String TAG_QRCODE_FRAGMENT = "QRCode";
    public static final String TAG_MEDIA_RESOURCE_FRAGMENT = "MediaResource";
    public static final String TAG_QUIZ_FRAGMENT = "Quiz";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Intent intent = getIntent();
        String targetFragment = intent.getStringExtra(PARAM_TARGET_FRAGMENT);
        // targetTab stays null unless the extra is present and differs from -1; -1 is also the
        // getIntExtra default, so an explicit -1 counts as no tab. An extra of 2 gives targetTab
        // 2, while no extra leaves ScorecardFragment without arguments.
        Integer targetTab = null;
        if(intent.hasExtra(PARAM_TARGET_TAB)) {
            if(intent.getIntExtra(PARAM_TARGET_TAB, -1) != -1)
                targetTab = intent.getIntExtra(PARAM_TARGET_TAB, -1);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.drawer_nav_view);

        // mToolbar and mNavigationView must be assigned before switchFragment runs, because it
        // sets the toolbar title and checks a drawer menu item.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Switch to target fragment if we have one
        switchFragment(targetFragment, targetTab);

        if (mNavigationView != null) {
            // The header is inflated in code, so its views are found on the returned view rather
            // than through the activity.
            View v = mNavigationView.inflateHeaderView(R.layout.drawer_header);
            displayNameText = (TextView) v.findViewById(R.id.menu_display_name);
            // The no-argument getSharedPreferences overload below opens the same private file as
            // prefs a few lines down; a missing key passes null to setText.
            displayNameText.setText(getSharedPreferences().getString("com.prisavia.chs.displayname", null));
            displayClubText = (TextView) v.findViewById(R.id.menu_display_club);
            displayClubText.setText(getSharedPreferences().getString("com.prisavia.chs.clubname",null));

            SharedPreferences prefs = getSharedPreferences("com.prisavia.chs.settings",MODE_PRIVATE);
            String profileImageUri = prefs.getString("com.prisavia.chs.profileimageuri",null);
            String profileImageRotation = prefs.getString("com.prisavia.chs.profileimagerotation",null);

            profileImage = (ImageView) v.findViewById(R.id.profile_image);

            // Any exception from getImage, including a failed decode or a rotation string that is
            // not a number, falls back to the default_user drawable.
            if (profileImageUri != null) {
                try {
                    Bitmap bm = getImage(profileImageUri,profileImageRotation);
                    profileImage.setImageBitmap(bm);
                } catch (Exception e) {
                    profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_user));
                }
            } else {
                profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_user));
            }
        }
        mNavigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.colorTextPrimary));
        mNavigationView.setItemIconTintList(ContextCompat.getColorStateList(this,R.color.colorTextPrimary));

        // The item id matches at most one branch; every branch then reaches the delayed drawer
        // close, and returning true shows the item as selected.
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Unlike the other fragment items, Home neither pops the back stack nor adds an
                // entry, and it is committed without a tag.
                if (menuItem.getItemId() == R.id.nav_home) {
                    menuItem.setChecked(true);
                    mFragmentManager.beginTransaction().replace(R.id.containerView,new HomeFragment()).commit();
                    changeTitle(getString(R.string.title_home));
                }
                if (menuItem.getItemId() == R.id.nav_my_handicap) {
                    menuItem.setChecked(true);

                    // popBackStack is queued rather than run at once, and it runs before the
                    // following commit. The current top entry is removed and this one is pushed,
                    // so switching from Scorecard to Peer Review leaves only the PeerReview entry.
                    mFragmentManager.popBackStack();
                    mFragmentManager.beginTransaction().replace(R.id.containerView, new MyProfileFragment()).addToBackStack(TAG_MY_PROFILE_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_my_handicap));
                }

                if (menuItem.getItemId() == R.id.nav_my_scorecard) {
                    menuItem.setChecked(true);

                    mFragmentManager.popBackStack();
                    mFragmentManager.beginTransaction().replace(R.id.containerView,new ScorecardFragment()).addToBackStack(TAG_SCORECARD_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_scorecard));
                }

                // Post score, quiz and settings start separate activities instead of swapping the
                // container; settings is made non-checkable so it does not stay highlighted.
                if (menuItem.getItemId() == R.id.nav_post_score){
                    Intent i = new Intent(getApplicationContext(),ChooseCourseActivity.class);
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.nav_posted_scores) {
                    menuItem.setChecked(true);
                    mFragmentManager.popBackStack();
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ScorecardFragment fragment = new ScorecardFragment();
                    Bundle bundle = new Bundle();
                    // The posted and draft items open the same fragment and differ only in the tab
                    // argument: 1 here and 2 in the next branch.
                    bundle.putInt(PARAM_TARGET_TAB,1);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.containerView,fragment).addToBackStack(TAG_SCORECARD_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_scorecard));
                }

                if (menuItem.getItemId() == R.id.nav_draft_scores) {
                    menuItem.setChecked(true);
                    mFragmentManager.popBackStack();
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ScorecardFragment fragment = new ScorecardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt(PARAM_TARGET_TAB,2);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.containerView,fragment).addToBackStack(TAG_SCORECARD_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_scorecard));
                }

                if (menuItem.getItemId() == R.id.nav_peer_review) {
                    menuItem.setChecked(true);

                    mFragmentManager.popBackStack();
                    PeerReviewFragment prf = new PeerReviewFragment();
                    Bundle bundle = new Bundle();
                    // The same "public" false argument is passed by the peer review branch of
                    // switchFragment.
                    bundle.putBoolean("public",false);
                    prf.setArguments(bundle);
                    mFragmentManager.beginTransaction().replace(R.id.containerView,prf).addToBackStack(TAG_PEER_REVIEW_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_peer_review));
                }

                if (menuItem.getItemId() == R.id.nav_media_resource) {
                    menuItem.setChecked(true);
                    mFragmentManager.popBackStack();
                    MediaResourceFragment mrf = new MediaResourceFragment();
                    mrf.setArguments(new Bundle());
                    mFragmentManager.beginTransaction().replace(R.id.containerView,mrf).addToBackStack(TAG_MEDIA_RESOURCE_FRAGMENT).commit();
                    changeTitle(getString(R.string.title_media_resource));
                }

                if (menuItem.getItemId() == R.id.nav_quiz) {
                    menuItem.setChecked(true);
                    Intent i = new Intent(getApplicationContext(), QuizActivity.class);
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.nav_settings) {
                    menuItem.setCheckable(false);
                    Intent i = new Intent(getApplicationContext(),SettingsActivity.class);
                    startActivity(i);
                }

                // The drawer closes 150 ms after any selection, including those that start another
                // activity.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                }, 150);
                return true;

            }
        });
        // Both accessibility description strings are app_name; passing the toolbar makes the
        // toggle draw the drawer icon on it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);

        // Registering the toggle as the drawer listener lets its icon follow the drawer's open and
        // closed state, and syncState sets the icon's starting state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();
    }

    /**
     * Re-fetches the fragment manager on each call and begins one transaction. A non-empty name
     * that matches none of the tags commits nothing and leaves the container and title unchanged.
     */
    public void switchFragment(String targetFragment, Integer targetTab) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        if(targetFragment != null && !targetFragment.isEmpty()) {
            // Make sure to call addToBackStack for each fragment we add
            // Pass Bundle to fragments to set arguments if needed
            if(targetFragment.equals(TAG_HOME_FRAGMENT)) {
                mFragmentTransaction.replace(R.id.containerView, new HomeFragment()).addToBackStack(TAG_HOME_FRAGMENT).commit();
                changeTitle(getString(R.string.title_home));
                // getItem indexes 0 to 3 follow the drawer menu order home, profile, scorecard,
                // peer review; the announcement, QR code, media and quiz targets check no item.
                mNavigationView.getMenu().getItem(0).setChecked(true);
            } else if(targetFragment.equals(TAG_MY_PROFILE_FRAGMENT)) {
                mFragmentTransaction.replace(R.id.containerView, new MyProfileFragment()).addToBackStack(TAG_MY_PROFILE_FRAGMENT).commit();
                changeTitle(getString(R.string.title_my_handicap));
                mNavigationView.getMenu().getItem(1).setChecked(true);
            } else if(targetFragment.equals(TAG_SCORECARD_FRAGMENT)) {
                ScorecardFragment fragment = new ScorecardFragment();
                // With a null targetTab the fragment gets no arguments at all, rather than an
                // empty Bundle.
                if(targetTab != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(PARAM_TARGET_TAB,targetTab);
                    fragment.setArguments(bundle);
                }
                mFragmentTransaction.replace(R.id.containerView,fragment).addToBackStack(TAG_SCORECARD_FRAGMENT).commit();
                changeTitle(getString(R.string.title_score_card));
                mNavigationView.getMenu().getItem(2).setChecked(true);
            } else if(targetFragment.equals(TAG_PEER_REVIEW_FRAGMENT)) {
                PeerReviewFragment prf = new PeerReviewFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("public",false);
                prf.setArguments(bundle);
                mFragmentTransaction.replace(R.id.containerView,prf).addToBackStack(TAG_PEER_REVIEW_FRAGMENT).commit();
                changeTitle(getString(R.string.title_peer_review));
                mNavigationView.getMenu().getItem(3).setChecked(true);
            } else if(targetFragment.equals(TAG_ANNOUNCEMENT_FRAGMENT)) {
                AnnouncementFragment af = new AnnouncementFragment();
                af.setArguments(new Bundle());
                mFragmentTransaction.replace(R.id.containerView,af).addToBackStack(TAG_ANNOUNCEMENT_FRAGMENT).commit();
                changeTitle(getString(R.string.title_announcements));
            } else if(targetFragment.equals(TAG_QRCODE_FRAGMENT)) {
                QRCodeFragment qrf = new QRCodeFragment();
                qrf.setArguments(new Bundle());
                mFragmentTransaction.replace(R.id.containerView,qrf).addToBackStack(TAG_QRCODE_FRAGMENT).commit();
                changeTitle(getString(R.string.title_qr_code));
            } else if(targetFragment.equals(TAG_MEDIA_RESOURCE_FRAGMENT)) {
                MediaResourceFragment mrf = new MediaResourceFragment();
                mrf.setArguments(new Bundle());
                mFragmentTransaction.replace(R.id.containerView,mrf).addToBackStack(TAG_MEDIA_RESOURCE_FRAGMENT).commit();
                changeTitle(getString(R.string.title_media_resource));
            } else if(targetFragment.equals(TAG_QUIZ_FRAGMENT)) {
                QuestionsListFragment qf = new QuestionsListFragment();
                qf.setArguments(new Bundle());
                mFragmentTransaction.replace(R.id.containerView,qf).addToBackStack(TAG_QUIZ_FRAGMENT).commit();
                changeTitle(getString(R.string.title_quiz));
            }
        } else {
            // With no target, Home is committed without a back stack entry, so the first back
            // press goes straight to the exit prompt.
            mFragmentTransaction.replace(R.id.containerView,new HomeFragment()).commit();
            changeTitle(getString(R.string.title_home));
            mNavigationView.getMenu().getItem(0).setChecked(true);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();

        // Runs after onCreate on every return to the foreground, so the picture is loaded twice on
        // first start. Loading it here also picks up a picture or rotation stored while the
        // activity was paused.
        SharedPreferences prefs = getSharedPreferences("com.prisavia.chs.settings",MODE_PRIVATE);
        String profileImageUri = prefs.getString("com.prisavia.chs.profileimageuri",null);
        String profileImageRotation = prefs.getString("com.prisavia.chs.profileimagerotation",null);
        if (profileImageUri != null) {
            try {
                Bitmap bm = getImage(profileImageUri,profileImageRotation);
                profileImage.setImageBitmap(bm);
            } catch (Exception e) {
                profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_user));
            }
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_user));
        }
    }

    /**
     * Public overload, so the fragments can read the same private settings file through this
     * activity.
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("com.prisavia.chs.settings", MODE_PRIVATE);
    }

    public void changeTitle(String title) {
        mToolbar.setTitle(title);
    }

    /**
     * Only delegates, so fragments that started activities still receive their results through the
     * support library dispatch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The reset is posted after every back press on an empty stack. Pressing at 0 s sets the flag,
     * a press at 1.5 s finishes, and a press at 2.5 s only shows the toast again.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            if (doubleBackToExitPressedOnce) {
                finishAffinity();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            // Only logs the back stack entry names; it has no effect on navigation.
            for (int i=0 ; i<mFragmentManager.getBackStackEntryCount(); i++) {
                Log.i(TAG,"Found fragment: "+mFragmentManager.getBackStackEntryAt(i).getName());
            }

            // Only the Home committed a few lines down carries this tag; Home committed by
            // switchFragment or the drawer does not, so hf is null then. For a stack holding only
            // Scorecard, the entry is popped, a tagged Home replaces the container, and menu item
            // 0 is checked.
            HomeFragment hf = (HomeFragment)mFragmentManager.findFragmentByTag(TAG_HOME_FRAGMENT);
            if(hf == null || !hf.isVisible()) {
                mFragmentManager.popBackStack();
                mFragmentManager.beginTransaction().replace(R.id.containerView,new HomeFragment(),TAG_HOME_FRAGMENT).commit();
                mNavigationView.getMenu().getItem(0).setChecked(true);
                changeTitle(getString(R.string.title_home));
            } else {
                // A visible tagged Home with entries still on the stack only pops the top entry.
                mFragmentManager.popBackStack();
            }
        }
    }

    /**
     * Decodes the file at selectedImagePath scaled down by a power of two, then rotates it by
     * profileImageRotation degrees. Exceptions propagate, and callers fall back to the default
     * avatar; a file that does not decode (deleted, or not an image) throws too.
     */
    private Bitmap getImage(String selectedImagePath, String profileImageRotation) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        // The bounds-only decode fills outWidth and outHeight without allocating pixels. For
        // 1600x1200 the loop halves to 800x600 (scale 2) and 400x300 (scale 4), then stops because
        // 150 < 200, so a sample size of 4 decodes to about 400x300.
        final int REQUIRED_SIZE = 200;
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        // Halve the sample size until either side would fall below the required size
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // inSampleSize 1 also results when the bounds decode fails and outWidth is -1, since the
        // loop breaks at once; the full decode then returns null and throws.
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
        if (bitmap == null) throw new Exception("Cannot decode " + selectedImagePath);

        if (profileImageRotation!= null && !profileImageRotation.isEmpty()) {
            // Integer.valueOf throws NumberFormatException for a non-numeric string, and zero or
            // negative values leave the bitmap unrotated.
            int rot = Integer.valueOf(profileImageRotation);
            if (rot > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rot);
                try {
                    // The filter flag smooths the rotated pixels. The source is recycled only
                    // after the copy succeeds, so on OutOfMemoryError the unrotated bitmap is
                    // returned.
                    Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = bmp2;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


}
