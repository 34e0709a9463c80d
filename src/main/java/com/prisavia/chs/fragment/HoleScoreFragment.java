package com.prisavia.chs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;

/**
 * Shows and edits the par and raw score for one hole. The host activity must implement all four
 * listener interfaces below, because each click casts the attached activity to one of them.
 */
public class HoleScoreFragment extends Fragment {

    private static final String TAG = HoleScoreFragment.class.getSimpleName();

    // Fragment parameters
    public static final String PARAM_HOLE_ID = "hole_id";
    public static final String PARAM_HOLE_NO = "hole_no";
    public static final String PARAM_PAR = "par";
    public static final String PARAM_HOLE_INDEX = "hole_index";
    public static final String PARAM_RAW_SCORE = "raw_score";
    public static final String PARAM_SHOW_INDEX = "show_index";
    public static final String PARAM_SHOW_PREV = "show_prev";
    public static final String PARAM_SHOW_NEXT = "show_next";

    // Parameter values
    Long    holeId;         // hole id
    Integer holeNo;         // hole no
    Integer par;            // hole par
    Integer holeIndex;      // Hole index
    Integer rawScore;       // Raw score
    Boolean showIndex;      // Show hole index
    Boolean showPrev;       // show 'previous' button
    Boolean showNext;       // Show 'next' button

    Activity activity;

    TextView    holeNoText;                     // Hole no description
    TextView    parText;
    TextView    holeIndexText;
    LinearLayout parToggleLayout;
    ToggleButton par3ToggleButton;
    ToggleButton par4ToggleButton;
    ToggleButton par5ToggleButton;
    View holeHeaderListed;
    View holeHeaderUnlisted;

    TextView    holeRawScoreText;               // Raw score for this hole
    Button      minusButton;                    // Minus button to decrement score
    Button      plusButton;                     // Plus button to increment score
    Button      parButton;
    ImageButton prevButton;                     // Previous buttton
    LinearLayout prevLayout;
    ImageButton nextButton;                     // Next button
    LinearLayout nextLayout;

    // Listener interface to notify that score has been entered on activity
    public interface OnScoreEnteredListener {
        void onScoreEntered(int holeNo, int score);
    }

    public interface OnParRatingEnteredListener {
        void onParRatingEntered(int holeNo, int parRating);
    }

    // Listener interface to notify next button clicked
    public interface OnSelectNextListener {
        void onSelectNext();
    }

    // Listener interface to notify previous button clicked
    public interface OnSelectPreviousListener {
        void onSelectPrevious();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);

        // Get passed parameters
        Bundle bundle = this.getArguments();
        // Bundle getters return 0 or false for a missing key, so an absent par or score arrives as
        // 0, not null. getArguments() must not be null here.
        holeId = bundle.getLong(PARAM_HOLE_ID);
        holeNo = bundle.getInt(PARAM_HOLE_NO);
        par = bundle.getInt(PARAM_PAR);
        holeIndex = bundle.getInt(PARAM_HOLE_INDEX);
        rawScore = bundle.getInt(PARAM_RAW_SCORE);
        showIndex = bundle.getBoolean(PARAM_SHOW_INDEX);
        showPrev = bundle.getBoolean(PARAM_SHOW_PREV);
        showNext = bundle.getBoolean(PARAM_SHOW_NEXT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is only kept when the context is an Activity. Every listener cast below
        // relies on this field.
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_hole_score,
                container, false);


        // Set hole number display
        holeNoText = (TextView) v.findViewById(R.id.hole_no);
        // holeNo is the value the listeners receive as their first argument, not holeIndex.
        holeNoText.setText(getString(R.string.hole) + " " + holeNo.toString());

        // Set hole par display
        parText = (TextView) v.findViewById(R.id.par);
        parText.setText(par.toString());

        // Set the hole index text displays
        holeIndexText = (TextView) v.findViewById(R.id.hole_index);
        holeIndexText.setText(holeIndex.toString());

        // Set the par toggle layout
        parToggleLayout = (LinearLayout) v.findViewById(R.id.par_toggle);
        par3ToggleButton = (ToggleButton)v.findViewById(R.id.par_3_toggle);
        par3ToggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The three toggles act as a single choice: checking one unchecks the other two.
                if(par3ToggleButton.isChecked()){
                    par4ToggleButton.setChecked(false);
                    par5ToggleButton.setChecked(false);
                    // The listener fires only when the par actually changes, so re-selecting the
                    // current par sends nothing.
                    if(par != 3) {
                        par = 3; // set new par value
                        ((OnParRatingEnteredListener) activity).onParRatingEntered(holeNo, 3);
                    }
                }
                else{
                    // There must always be one button checked
                    // So if the user was just un-checking par 3, re-check it.
                    par3ToggleButton.setChecked(true);
                }
            }
        });
        par4ToggleButton = (ToggleButton)v.findViewById(R.id.par_4_toggle);
        par4ToggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(par4ToggleButton.isChecked()){
                    par3ToggleButton.setChecked(false);
                    par5ToggleButton.setChecked(false);
                    if(par != 4) {
                        par = 4;
                        ((OnParRatingEnteredListener) activity).onParRatingEntered(holeNo, 4);
                    }
                }
                else{
                    // There must always be one button checked
                    // So if the user was just un-checking,  re-check it.
                    par4ToggleButton.setChecked(true);
                }
            }
        });
        par5ToggleButton = (ToggleButton)v.findViewById(R.id.par_5_toggle);
        par5ToggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(par5ToggleButton.isChecked()){
                    par3ToggleButton.setChecked(false);
                    par4ToggleButton.setChecked(false);
                    if(par != 5) {
                        par = 5;
                        ((OnParRatingEnteredListener) activity).onParRatingEntered(holeNo, 5);
                    }
                }
                else{
                    // There must always be one button checked
                    // So if the user was just un-checking,  re-check it.
                    par5ToggleButton.setChecked(true);
                }
            }
        });

        holeHeaderListed = v.findViewById(R.id.hole_header_listed);
        holeHeaderUnlisted = v.findViewById(R.id.hole_header_unlisted);

        // showIndex picks which header is visible. The other header is removed from layout with
        // GONE, not just hidden.
        if(showIndex) {
            holeHeaderListed.setVisibility(View.VISIBLE);
            holeHeaderUnlisted.setVisibility(View.GONE);
        } else {
            holeHeaderListed.setVisibility(View.GONE);
            holeHeaderUnlisted.setVisibility(View.VISIBLE);

            // Set the default Par check
            if(par == 3) {
                par3ToggleButton.setChecked(true);
            }
            else if(par == 4) {
                par4ToggleButton.setChecked(true);
            }
            else if(par == 5) {
                par5ToggleButton.setChecked(true);
            }

        }

        // Set display for the raw score
        holeRawScoreText = (TextView) v.findViewById(R.id.hole_raw_score);

        // A score of 0 means no score entered yet, so the field is left blank rather than showing
        // 0.
        if(rawScore != null && rawScore > 0) {
            holeRawScoreText.setText(rawScore.toString());
        }

        // Set the 'minus' button to decrement the score
        minusButton = (Button) v.findViewById(R.id.minus_button);
        minusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Decrement while score is above one
                if(rawScore != null && rawScore > 1) {
                    rawScore -= 1;
                    holeRawScoreText.setText(rawScore.toString());
                }
                else if(rawScore == 1) {
                    // Allow score to go to zero.
                    rawScore = 0;
                    // A zero score is shown as an empty field, matching the initial display.
                    holeRawScoreText.setText("");
                }
                else if(rawScore == 0) {
                    // Pre-set value when at zero
                    rawScore = par - 1;
                    holeRawScoreText.setText(rawScore.toString());
                }
                ((OnScoreEnteredListener) activity).onScoreEntered(holeNo, rawScore);

            }
        });

        // Set the 'plus' button to increment the score
        plusButton = (Button) v.findViewById(R.id.plus_button);
        plusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Plus stops at 20; a click at 20 still redisplays and reports 20. From 0 it jumps
                // to one over par, so par 4 gives 5.
                if(rawScore != null && rawScore > 0 && rawScore < AppConstants.MAX_HOLE_SCORE) {
                    rawScore += 1; // Increase score if > 0 and < 20
                }
                else if(rawScore == 0) {
                    rawScore = par + 1; // Pre-set value when at zero
                }
                holeRawScoreText.setText(rawScore.toString()); // Set display
                ((OnScoreEnteredListener) activity).onScoreEntered(holeNo, rawScore);
            }
        });

        // Set the 'par' button
        parButton = (Button) v.findViewById(R.id.par_button);
        parButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This sets the score to the current par, which includes any par changed through
                // the toggles on this screen.
                rawScore = par;
                holeRawScoreText.setText(rawScore.toString()); // Set display
                ((OnScoreEnteredListener) activity).onScoreEntered(holeNo, rawScore);
            }
        });

        // Set the 'previous' button
        prevButton = (ImageButton) v.findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((OnSelectPreviousListener)activity).onSelectPrevious();
            }
        });
        prevLayout = (LinearLayout) v.findViewById(R.id.prev_panel);

        // Hiding the whole panel also removes the previous button's space from the layout.
        if(showPrev) {
            // Show previous button
            prevLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Don't show previous button
            prevLayout.setVisibility(View.GONE);
        }

        // Set the 'next' button
        nextButton = (ImageButton) v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((OnSelectNextListener)activity).onSelectNext();
            }
        });
        nextLayout = (LinearLayout) v.findViewById(R.id.next_panel);

        // The same as the previous panel: GONE removes the next button and its space from the
        // layout.
        if(showNext) {
            // Show next button
            nextLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Don't show next button
            nextLayout.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");

        super.onResume();
    }

    /**
     * Shows a short toast centred on screen using the fragment's current context.
     */
    public void showToast(CharSequence text) {
        Context context = getContext();

        int duration = Toast.LENGTH_SHORT;

        // Instantiate toast
        final Toast toast = Toast.makeText(context, text, duration);

        // Show toast on screen
        toast.show();

        // Center toast on screen
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Get the stored authentication token
     */
    private String getToken() {
        // Private mode: the settings file is readable only by this app.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no token has been stored.
        return prefs.getString("com.prisavia.chs.authtoken", null);
    }

    /**
     * Get the logged in golfer id
     */
    private String getGolferId() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no golfer id has been stored. The id is kept as a string.
        return prefs.getString("com.prisavia.chs.golferid", null);
    }
}
