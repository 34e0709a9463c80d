/*
 * Shows the forgot-password screen: inflates the shared frame layout, sets up the toolbar with an
 * up arrow and title, and places a ForgotPasswordFragment in its container.
 */
package com.prisavia.chs.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ForgotPasswordFragment;

/**
 * Forgot password. The fragment picks the club through ChooseClubActivity for a result, which the
 * AppCompat default routes back to it.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_forgot_password);

        // Using replace rather than add means that, after recreation, the restored fragment is
        // swapped out instead of stacked under a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new ForgotPasswordFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key, returning to whichever screen opened this one;
        // returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
