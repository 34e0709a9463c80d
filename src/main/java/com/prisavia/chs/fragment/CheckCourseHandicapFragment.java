/*
 * Shows a golfer's course handicap for a full course and for its front and back nines. The inputs
 * are course data passed as fragment arguments and the handicap index stored in shared
 * preferences. onCreate parses every argument string into a BigDecimal or Integer field.
 * onCreateView then feeds those fields to ScorecardHandler.calculateCourseHandicap and writes the
 * three results into text views, with each nine using half the index rounded to one decimal place.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.handler.ScorecardHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CheckCourseHandicapFragment  extends Fragment {

    private static final String TAG = CheckCourseHandicapFragment.class.getSimpleName();

    /**
     * Every argument under these keys must be stored as a string, because onCreate reads each one
     * with getString and parses it. A missing key or non-numeric text makes creation throw.
     */
    public static final String PARAM_COURSE_NAME = "course_name";
    public static final String PARAM_DECIMAL_COURSE_RATING = "course_rating";
    public static final String PARAM_INT_SLOPE_RATING = "slop_rating";
    public static final String PARAM_INT_PAR = "par";
    public static final String PARAM_DECIMAL_FRONT_NINE_COURSE_RATING = "front_nine_course_rating";
    public static final String PARAM_INT_FRONT_NINE_SLOPE_RATING = "front_nine_slop_rating";
    public static final String PARAM_INT_FRONT_NINE_PAR = "front_nine_par";
    public static final String PARAM_DECIMAL_BACK_NINE_COURSE_RATING = "back_nine_course_rating";
    public static final String PARAM_INT_BACK_NINE_SLOPE_RATING = "back_nine_slop_rating";
    public static final String PARAM_INT_BACK_NINE_PAR = "back_nine_par";

    private String courseName;
    private BigDecimal courseRating;
    private Integer slopeRating;
    private Integer par;

    private BigDecimal frontNineCourseRating;
    private Integer frontNineSlopeRating;
    private Integer frontNinePar;

    private BigDecimal backNineCourseRating;
    private Integer backNineSlopeRating;
    private Integer backNinePar;

    private Context context;

    TextView courseNameText;
    TextView courseHandicapText;
    TextView frontNineCourseHandicapText;
    TextView backNineCourseHandicapText;
    Button  searchButton;


    public CheckCourseHandicapFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        // Kept for showToast, which builds its toasts from this activity context.
        context = getActivity();
        Bundle bundle = getArguments();
        courseName = bundle.getString(PARAM_COURSE_NAME);
        // A rating such as "71.4" keeps its exact decimal value as a BigDecimal, with no
        // floating-point rounding.
        courseRating = new BigDecimal(bundle.getString(PARAM_DECIMAL_COURSE_RATING));
        slopeRating = Integer.valueOf(bundle.getString(PARAM_INT_SLOPE_RATING));
        par = Integer.valueOf(bundle.getString(PARAM_INT_PAR));
        frontNineCourseRating = new BigDecimal(bundle.getString(PARAM_DECIMAL_FRONT_NINE_COURSE_RATING));
        frontNineSlopeRating = Integer.valueOf(bundle.getString(PARAM_INT_FRONT_NINE_SLOPE_RATING));
        frontNinePar = Integer.valueOf(bundle.getString(PARAM_INT_FRONT_NINE_PAR));
        backNineCourseRating = new BigDecimal(bundle.getString(PARAM_DECIMAL_BACK_NINE_COURSE_RATING));
        backNineSlopeRating = Integer.valueOf(bundle.getString(PARAM_INT_BACK_NINE_SLOPE_RATING));
        backNinePar = Integer.valueOf(bundle.getString(PARAM_INT_BACK_NINE_PAR));

        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_course_handicap, container, false);

        courseNameText = (TextView)view.findViewById(R.id.course_name);
        courseNameText.setText(courseName);

        // The handicap index must already be saved as a decimal string, and it is read from
        // preferences and parsed once here and again for the nine-hole value.
        String chStr = ScorecardHandler.calculateCourseHandicap(new BigDecimal(getHandicapIndex()), slopeRating, courseRating, par).toString();
        courseHandicapText = (TextView)view.findViewById(R.id.course_handicap);
        courseHandicapText.setText(chStr);

        // Halves the index at scale 1 with HALF_UP, so 12.5 / 2 = 6.25 becomes 6.3 and 9.0 / 2
        // stays 4.5.
        BigDecimal handicapIndexOverTwo = new BigDecimal(getHandicapIndex()).divide(new BigDecimal(2), 1, RoundingMode.HALF_UP);

        // Each nine is computed with its own slope, rating and par plus the halved index,
        // separately from the full-course figure above.
        chStr = ScorecardHandler.calculateCourseHandicap(handicapIndexOverTwo, frontNineSlopeRating, frontNineCourseRating, frontNinePar).toString();
        frontNineCourseHandicapText = (TextView)view.findViewById(R.id.front_nine_course_handicap);
        frontNineCourseHandicapText.setText(chStr);

        chStr = ScorecardHandler.calculateCourseHandicap(handicapIndexOverTwo, backNineSlopeRating, backNineCourseRating, backNinePar).toString();
        backNineCourseHandicapText = (TextView)view.findViewById(R.id.back_nine_course_handicap);
        backNineCourseHandicapText.setText(chStr);

        // The button found under back_button is stored in searchButton, and a tap starts
        // HomeActivity through the fragment's context.
        searchButton = (Button)view.findViewById(R.id.back_button);
        searchButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HomeActivity.class);
                getContext().startActivity(intent);
            }

        });
        return view;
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

    @Override
    public void onStop() {
        Log.d(TAG, "On Stop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "On Destroy");
        super.onDestroy();
    }

    private void showToast(CharSequence msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each of these getters reads the same private settings file and returns null when its key is
     * absent.
     */
    private String getToken() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferGender() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.gender", null);
    }

    private String getHandicapIndex() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.handicapindex", null);
    }
}
