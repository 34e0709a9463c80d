/*
 * Shows the account stored in the private settings preferences file and offers log out. onCreate
 * fills four text views from preference keys just once, so a change to the file while the screen
 * is open shows only after it is re-created. A key that is not stored reads as null, and its view
 * shows empty text. The logout button clears the auth token, closes the open screens and opens
 * LoginActivity. The up arrow behaves as back.
 */
package com.prisavia.chs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prisavia.chs.R;

/**
 * Settings: the account that login stored, and log out.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_settings);

        // The values LoginActivity stores after a successful login.
        SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.display_name)).setText(settings.getString("com.prisavia.chs.displayname", null));
        ((TextView) findViewById(R.id.chs_number)).setText(settings.getString("com.prisavia.chs.chs", null));
        ((TextView) findViewById(R.id.club_name)).setText(settings.getString("com.prisavia.chs.clubname", null));
        ((TextView) findViewById(R.id.email)).setText(settings.getString("com.prisavia.chs.email", null));

        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the forced logouts do: drop the token, close every screen, then log in again.
                SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Only the token key is removed; the display name, number, club and email stay in
                // the file.
                editor.remove("com.prisavia.chs.authtoken");
                // commit writes synchronously, so the token is gone from the file before
                // LoginActivity starts.
                editor.commit();

                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so back cannot return to a logged-in screen.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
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
