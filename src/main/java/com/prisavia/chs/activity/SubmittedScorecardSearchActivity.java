/*
 * Keeps the two search filters in fields that the form's pickers update. The date picker writes
 * dateOfPlay, and the club picker, answered in onActivityResult, writes companyId. The search
 * button copies their current values into a new result fragment's arguments and stacks it over
 * containerView. A back stack listener hides the form while any entry exists, and the filters
 * survive a return to the form.
 */
package com.prisavia.chs.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.SubmittedScorecardSearchResultFragment;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.Calendar;
import java.util.Date;

/**
 * Search my submitted scorecards by date of play and club. Both are optional: 0 means no filter.
 * The results go on a back stack entry above the form, so back (or an empty result, which the
 * result fragment answers with a back press) returns to the form.
 */
public class SubmittedScorecardSearchActivity extends AppCompatActivity {
    /**
     * Request code for ChooseClubActivity; onActivityResult acts only on results returned under
     * it.
     */
    public static final int REQUEST_CLUB_ID = 1;
    /**
     * Result extra keys under which the club picker returns the chosen club's id and name.
     */
    public static final String PARAM_COMPANY_ID = "company_id";
    public static final String PARAM_COMPANY_NAME = "company_name";

    View searchForm;
    TextView dateOfPlayText;
    TextView clubNameText;
    /**
     * Milliseconds of the picked date after DateUtilities.removeTime, or 0 while no date is
     * picked, which the search sends as no filter.
     */
    long dateOfPlay = 0L;
    long companyId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitted_scorecard_search);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_scorecard);

        searchForm = findViewById(R.id.search_form);

        dateOfPlayText = (TextView) findViewById(R.id.date_of_play);
        dateOfPlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date already chosen, or today.
                final Calendar calendar = Calendar.getInstance();
                if (dateOfPlay > 0) {
                    calendar.setTimeInMillis(dateOfPlay);
                }
                new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are 0-based like Calendar.MONTH, so selectedMonth goes
                        // in as is: March arrives as 2. Only year, month and day change here; the
                        // time of day left over from now or from the earlier pick is passed on to
                        // removeTime.
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        Date date = DateUtilities.removeTime(calendar.getTime());
                        dateOfPlay = date.getTime();
                        // Shown as a two-digit day, short month name and four-digit year; the
                        // search uses the stored millis, not this text.
                        dateOfPlayText.setText(DateUtilities.dateToString(date, "dd MMM yyyy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        clubNameText = (TextView) findViewById(R.id.club_name);
        clubNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the public and member-only flags the picker lists every active club.
                Intent intent = new Intent(getApplicationContext(), ChooseClubActivity.class);
                intent.putExtra("parent_title", getString(R.string.title_scorecard));
                startActivityForResult(intent, REQUEST_CLUB_ID);
            }
        });

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmittedScorecardSearchResultFragment resultFragment = new SubmittedScorecardSearchResultFragment();
                Bundle bundle = new Bundle();
                // The filters are read at click time, so a later pick does not change a result
                // already shown; 0 in either turns that filter off.
                bundle.putLong(SubmittedScorecardSearchResultFragment.PARAM_LONG_DATE_OF_PLAY, dateOfPlay);
                bundle.putLong(SubmittedScorecardSearchResultFragment.PARAM_COMPANY_ID, companyId);
                resultFragment.setArguments(bundle);
                // addToBackStack puts the results in an entry above the form, so one back press
                // pops them and the listener shows the form again.
                getSupportFragmentManager().beginTransaction().replace(R.id.containerView, resultFragment).addToBackStack(null).commit();
            }
        });

        // The form shows only while no result is stacked above it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Each push or pop re-checks the count: 0 entries shows the form, and 1 or more
                // hides it.
                searchForm.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request, leaves the current club and its text unchanged.
        if (requestCode == REQUEST_CLUB_ID && resultCode == Activity.RESULT_OK) {
            // A result without the id gives 0, which clears the club filter even though the name
            // text still changes.
            companyId = data.getLongExtra(PARAM_COMPANY_ID, 0);
            clubNameText.setText(data.getStringExtra(PARAM_COMPANY_NAME));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, which leaves the results for the form first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
