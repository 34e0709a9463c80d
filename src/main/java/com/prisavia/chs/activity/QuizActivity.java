/*
 * Hosts the quiz screens in the frame layout. The Intent's target-fragment string picks a start,
 * questions or result-list fragment, and switchFragment can be called again to move between them.
 * Back, whether from the toolbar's up arrow or the device button, finishes the quiz and opens
 * HomeActivity instead of popping fragments.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.QuestionsFragment;
import com.prisavia.chs.fragment.QuestionsListFragment;
import com.prisavia.chs.fragment.QuestionsStartFragment;

public class QuizActivity extends AppCompatActivity {

    /*
        Parameters
     */
    public static final String PARAM_TARGET_FRAGMENT = "target_fragment";
    public static final String PARAM_TARGET_TAB = "target_tab";
    public static final String PARAM_OPEN_MENU = "open_menu";


    /*
        Tags
     */
    public static final String TAG_QUIZ_START = "QuizStart";
    public static final String TAG_QUIZ_QUESTIONS = "QuizQuestions";
    public static final String TAG_QUIZ_PASS = "QuizPass";
    public static final String TAG_QUIZ_FAILED = "QuizFailed";
    public static final String TAG_QUIZ_PASS_SCORE = "QuizPassScore";

    /*
        Objects
     */
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    Toolbar mToolbar;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;


    private static final String TAG = "QuizActivity";

    /**
     * mToolbar is assigned in onCreate, so calling this earlier throws a NullPointerException.
     */
    public void changeTitle(String titleString) {
        mToolbar.setTitle(titleString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        // Keeps the soft keyboard hidden when the quiz opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        Intent intent = getIntent();
        String targetFragment = intent.getStringExtra(PARAM_TARGET_FRAGMENT);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_quiz));



        // A recreated activity (e.g. after a rotation) gets its fragments back from saved state.
        if (savedInstanceState == null) {
            switchFragment(targetFragment);
        }



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);


    }

    /**
     * Finishes this activity first, then starts HomeActivity with target_fragment set to "Home".
     * The back stack built by switchFragment is never popped, because the superclass handler is
     * not called.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        Intent backIntent =new Intent(getApplicationContext(),HomeActivity.class);
        backIntent.putExtra("target_fragment", "Home");
        startActivity(backIntent);

    }

    /**
     * Each call begins a new transaction. A null or empty target commits a QuestionsStartFragment
     * with no animation and no back-stack entry. TAG_QUIZ_QUESTIONS shows a QuestionsFragment,
     * TAG_QUIZ_PASS shows a QuestionsListFragment with Pass=1, and any other string, such as
     * TAG_QUIZ_FAILED, gives Pass=0. Every case except the start screen slides in, fades out and
     * pushes an entry named TAG_QUIZ_QUESTIONS.
     */
    public void switchFragment(String targetFragment)
    {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        if(targetFragment != null && !targetFragment.isEmpty())
        {

            // equals is case-sensitive, so "quizpass" takes the Pass=0 branch.
            if(targetFragment.equals(TAG_QUIZ_QUESTIONS))
            {
                QuestionsFragment questionsFragment = new QuestionsFragment();

                mFragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.fade_out).replace(R.id.containerView,questionsFragment).addToBackStack(TAG_QUIZ_QUESTIONS).commit();

            }
            else if(targetFragment.equals(TAG_QUIZ_PASS))
            {
                QuestionsListFragment questionsListFragment  = new QuestionsListFragment();
                Bundle questionListFragmentParam = new Bundle();
                // The Pass integer is the only difference between this branch and the next.
                questionListFragmentParam.putInt("Pass",1);

                questionsListFragment.setArguments(questionListFragmentParam);

                mFragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.fade_out).replace(R.id.containerView,questionsListFragment).addToBackStack(TAG_QUIZ_QUESTIONS).commit();
            }
            else
            {
                QuestionsListFragment questionsListFragment  = new QuestionsListFragment();
                Bundle questionListFragmentParam = new Bundle();
                questionListFragmentParam.putInt("Pass",0);

                questionsListFragment.setArguments(questionListFragmentParam);

                mFragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.fade_out).replace(R.id.containerView,questionsListFragment).addToBackStack(TAG_QUIZ_QUESTIONS).commit();

            }

        }
        else
        {
            QuestionsStartFragment questionsStartFragment = new QuestionsStartFragment();
            mFragmentTransaction.replace(R.id.containerView,questionsStartFragment).commit();

        }

    }


}
