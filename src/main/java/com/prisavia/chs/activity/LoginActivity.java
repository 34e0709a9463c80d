/*
 * Signs a golfer in and preloads their profile and handicap data before opening the home screen.
 * The user picks a club through a chooser screen, which returns a prefix that is put in front of
 * the typed username. A login task either exchanges these credentials for a token or reuses a
 * stored token once for automatic login. It then fetches the profile and HiGolfer record off the
 * main thread and writes them to shared preferences. On success the local HiGolfer tables are
 * replaced, kept or cleared before HomeActivity starts. On failure a numeric error code picks a
 * toast, and codes 401 to 499 also drop the stored token. A second task fetches a registration
 * link and enables the how-to-register text only once a non-empty link arrives.
 */
package com.prisavia.chs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.database.HiGolferDbAdapter;
import com.prisavia.chs.database.HiHistoryDbAdapter;
import com.prisavia.chs.database.HiLatestScoresDbAdapter;
import com.prisavia.chs.database.HiTournamentScoresDbAdapter;
import com.prisavia.chs.database.table.HiGolferTableModel;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.handler.AccountHandler;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.json.HiGolferScores;
import com.prisavia.chs.json.HiGolferTournament;
import com.prisavia.chs.json.LoginCredential;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Serves as the login button's click listener. The UI thread and the login task share state
 * through companyPrefix, isAutoLogin and the settings preferences.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Extra keys that the club chooser puts in its result intent; onActivityResult reads both.
     */
    public static final String PARAM_COMPANY_NAME = "company_name";
    public static final String PARAM_COMPANY_PREFIX = "company_prefix";
    /**
     * Request code for the club chooser, matched in onActivityResult.
     */
    public static final int REQUEST_CLUB_ID = 1;

    private Button buttonLogin;
    private TextView forgotPasswordText, howToRegisterText;
    private EditText clubNameText, usernameText, passwordText;
    /**
     * Holds the current login task; startNewAsyncTask replaces it only when it is null or
     * FINISHED, so at most one login runs at a time.
     */
    private MyAsyncTask asyncTask;
    private GetURL getURLTask;

    /**
     * Tells onAsyncTaskError which message to show for codes 401 to 499; onCreate sets it to false
     * before any task can read it.
     */
    Boolean isAutoLogin;
    /**
     * Set only by GetURL.onPostExecute, and only when the fetched body is non-empty.
     */
    String howToRegisterUrl;
    /**
     * Set only from the chooser result and cleared when a text change removes characters; doLogin
     * refuses to start a login while it is null or empty.
     */
    String companyPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "current density: " + metrics.densityDpi);

        clubNameText = (EditText) findViewById(R.id.club_name);
        clubNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a title and two boolean flags to ChooseClubActivity and waits for a
                // result under REQUEST_CLUB_ID.
                Intent intent = new Intent(getApplicationContext(), ChooseClubActivity.class);
                intent.putExtra("parent_title", getString(R.string.title_log_in));
                intent.putExtra("public", true);
                intent.putExtra("member_only", true);
                startActivityForResult(intent, REQUEST_CLUB_ID);
            }
        });
        clubNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is 0 for any change that inserts nothing, so even deleting one character
                // of "Royal" drops the clear icon and the prefix, and the user must pick the club
                // again.
                if (count == 0) {
                    clubNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    companyPrefix = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        usernameText = (EditText) findViewById(R.id.username);

        passwordText = (EditText) findViewById(R.id.password);
        passwordText.setTypeface(Typeface.DEFAULT);
        passwordText.setTransformationMethod(new PasswordTransformationMethod());
        passwordText.setImeActionLabel("Login", EditorInfo.IME_ACTION_DONE);
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same doLogin path as the button. Returning
                // false leaves the key event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                return false;
            }
        });

        buttonLogin = (Button) findViewById(R.id.button_login);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_password);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot-password opens only with an active network; otherwise the user gets a
                // network-error toast.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.msg_network_error));
                }
            }
        });

        howToRegisterText = (TextView) findViewById(R.id.how_to_register);

        buttonLogin.setOnClickListener(this);

        isAutoLogin = false;
        SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        String authToken = settings.getString("com.prisavia.chs.authtoken", null);
        Boolean hasAutoLoginTried = settings.getBoolean("com.prisavia.chs.autologintry", false);
        // Automatic login is tried once per stored token. The autologintry flag is committed as
        // true before the task starts and is reset only in onAsyncTaskSuccess when a HiGolfer
        // record arrives. So after a failed, cancelled or offline attempt, the next onCreate skips
        // auto login.
        if (!hasAutoLoginTried && (authToken != null && !authToken.isEmpty())) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("com.prisavia.chs.autologintry", true);
            editor.commit();

            // Credentials are null here because the automatic path reads the stored token instead
            // of logging in.
            startNewAsyncTask(null, null, null, true);
        }

        // The registration link is fetched on every create, whether or not auto login started.
        getHowToRegisterURL();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
        // Cancelling a running login makes AsyncTask call onCancelled instead of onPostExecute, so
        // no navigation or toast follows. Preferences already committed by the task stay written.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CLUB_ID) {
            // A cancelled chooser leaves the previous club text and prefix untouched.
            if (resultCode == Activity.RESULT_OK) {
                String companyName = data.getStringExtra(PARAM_COMPANY_NAME);
                // The prefix is assigned before setText. setText fires onTextChanged with count
                // equal to the name length, so a non-empty name keeps the prefix, while an empty
                // name gives count 0 and clears it again.
                companyPrefix = data.getStringExtra(PARAM_COMPANY_PREFIX);

                clubNameText.setText(companyName);
                // Show a clear icon next to the selected club
                clubNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_cancel_black_18dp), null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        doLogin();
    }

    /**
     * Returns true only when an active network reports itself connected; it says nothing about
     * reaching the server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Read values from input fields
     */
    private void doLogin() {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        // Any missing username, password or club prefix gives the same non-cancelable information
        // dialog, and no task starts.
        if (username == null || username.isEmpty() || password == null || password.isEmpty() || companyPrefix == null || companyPrefix.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle(getString(R.string.msg_title_information_required));
            builder.setMessage(getString(R.string.msg_enter_username_and_password))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The prefix is already known to be non-empty here, so the fallback to "" never
            // applies.
            String prefix = (companyPrefix == null) ? "" : companyPrefix;
            startNewAsyncTask(username, password, prefix, false);
        }
    }

    /**
     * Calls made while a login is PENDING or RUNNING are ignored, which absorbs double taps.
     * Without a network it only shows a toast and leaves isAutoLogin unchanged.
     */
    private void startNewAsyncTask(String userName, String password, String companyPrefix, Boolean isAutoLogin) {
        if (asyncTask == null || AsyncTask.Status.FINISHED == asyncTask.getStatus()) {
            if (isNetworkAvailable()) {
                this.isAutoLogin = isAutoLogin;
                asyncTask = new MyAsyncTask(userName, password, companyPrefix);
                // The auto-login flag travels as the task parameter and arrives in doInBackground
                // as isAutoRelogin[0].
                asyncTask.execute(isAutoLogin);
            } else {
                showToast(getString(R.string.msg_network_error));
            }
        }
    }

    private void cancelAsyncTask() {
        // Only pending or running tasks are cancelled; a finished task is left alone.
        if (asyncTask != null && (asyncTask.getStatus() == AsyncTask.Status.PENDING || asyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Takes the auto-login flag, publishes progress tags, and returns either a PreLoadObject or
     * the CustomException wrapped in AsyncTaskResult.
     */
    private class MyAsyncTask extends AsyncTask<Boolean, String, AsyncTaskResult<PreLoadObject>> {
        private ProgressDialog progressDialog;
        private static final String PROGRESS_LOGIN = "LOGIN";
        /**
         * Tags sent through publishProgress and matched in onProgressUpdate to change the dialog
         * message.
         */
        private static final String PROGRESS_GOLFER = "GOLFER";
        private static final String PROGRESS_HI_GOLFER = "HI_GOLFER";

        LoginCredential credentials;

        public MyAsyncTask() {}

        public MyAsyncTask(String userName, String password, String companyPrefix) {
            LoginCredential login = new LoginCredential();
            // The server username is the club prefix followed by the typed name, e.g. prefix "AB"
            // and name "123" send "AB123". On the automatic path the nulls passed in are never
            // read.
            login.setUsername(companyPrefix + userName);
            login.setPassword(password);

            credentials = login;
        }

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate, modal progress dialog on the UI thread before the background
            // work begins.
            progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.progress_please_wait), getString(R.string.progress_login), true);
        }

        @Override
        protected AsyncTaskResult<PreLoadObject> doInBackground(Boolean... isAutoRelogin) {
            try {
                SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);

                // Login First
                AccountHandler accountHandler = new AccountHandler();

                String authToken;
                // The automatic path reuses the stored token. The manual path commits the new
                // token at once, before the profile is fetched, so onPostExecute finds it even
                // when a later step fails.
                if (isAutoRelogin[0]) {
                    // Re-login
                    authToken = settings.getString("com.prisavia.chs.authtoken", null);
                } else {
                    authToken = accountHandler.doLogin(credentials);

                    // Store the authToken
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("com.prisavia.chs.authtoken", authToken);
                    editor.commit();
                }

                // Progress is published only while the task is not cancelled.
                if (!isCancelled()) {
                    publishProgress(PROGRESS_GOLFER);
                }

                // Query Golfer basic information
                AccountHandler golferProfileHandler = new AccountHandler(authToken);
                // A CustomException from any handler call jumps to the catch and becomes an error
                // result instead of a partial success.
                GolferManagement golfer = golferProfileHandler.doGetGolferProfile();

                if (golfer != null) {
                    // Save Golfer information
                    String oldGolferId = settings.getString("com.prisavia.chs.golferid", null);

                    SharedPreferences.Editor editor = settings.edit();

                    // A new golfer id resets haslogin and removes the stored profile image URI.
                    // For example, stored "12" and fetched "15" trigger the reset, and so does
                    // having no stored id at all.
                    if (!golfer.getId().toString().equals(oldGolferId)) {
                        editor.putBoolean("com.prisavia.chs.haslogin", false);
                        editor.remove("com.prisavia.chs.profileimageuri");
                    }

                    editor.putString("com.prisavia.chs.golferid", golfer.getId().toString());
                    editor.putString("com.prisavia.chs.gender", golfer.getGender().toString());
                    editor.putString("com.prisavia.chs.userid", golfer.getApplicationUser().getId().toString());
                    editor.putString("com.prisavia.chs.username", golfer.getChsNumber());

                    editor.putString("com.prisavia.chs.displayname", golfer.getName());
                    editor.putString("com.prisavia.chs.chs", golfer.getChsNumber());
                    editor.putString("com.prisavia.chs.clubname", golfer.getCompany().getName());

                    editor.putString("com.prisavia.chs.email", golfer.getEmail());

                    editor.commit();
                }

                // A cancelled task returns null, and AsyncTask routes that to onCancelled.
                if (isCancelled()) {
                    return null;
                }

                // Only golfer and hiGolfer are filled here; the three list fields stay null.
                PreLoadObject result = new PreLoadObject();
                result.golfer = golfer;

                if (golfer != null) {
                    // Query golfer Hi
                    HiGolferHandler hiGolferHandler = new HiGolferHandler(authToken);

                    if (!isCancelled()) {
                        publishProgress(PROGRESS_HI_GOLFER);
                    }

                    // The HiGolfer record is fetched by golfer id and linked back to the profile
                    // before it is stored in the result.
                    HiGolfer hiGolfer = hiGolferHandler.doGetGolferHi(golfer.getId().toString());

                    if (hiGolfer != null) {
                        hiGolfer.setGolfer(golfer);

                        result.hiGolfer = hiGolfer;
                    }
                }

                return new AsyncTaskResult<PreLoadObject>(result);
            } catch (CustomException e) {
                // The error is wrapped so the UI thread can report it in onPostExecute.
                return new AsyncTaskResult<PreLoadObject>(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Unknown tags leave the dialog message as it is.
            if (progress[0].equals(PROGRESS_GOLFER)) {
                progressDialog.setMessage(getString(R.string.progress_golfer));
            } else if (progress[0].equals(PROGRESS_HI_GOLFER)) {
                progressDialog.setMessage(getString(R.string.progress_hi_golfer));
            }
        }

        @Override
        protected void onCancelled(AsyncTaskResult<PreLoadObject> result) {
            // Cancellation only dismisses the dialog; it does not navigate or show a message.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<PreLoadObject> result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
            String authToken = settings.getString("com.prisavia.chs.authtoken", null);
            // Success needs a token stored in preferences and a result without an error. An error
            // result, for example a failed manual login while an earlier session's token is still
            // stored, takes the error path.
            if (authToken != null && result != null && !result.hasError()) {
                onAsyncTaskSuccess(result.getResult());
            } else {
                onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }
        }
    }

    /**
     * Carries results from the background thread to the UI thread.
     */
    private class PreLoadObject {
        GolferManagement golfer;
        HiGolfer hiGolfer;
        List<HiGolfer> hiHistory;
        List<HiGolferScores> latestScoresList;
        List<HiGolferTournament> tournamentScoresList;
    }

    /**
     * Golfer with a HiGolfer stores the handicap and syncs the local table. Golfer without one
     * clears the handicap preferences and all four local tables. A null result or golfer stores
     * nothing. Every case ends by starting HomeActivity.
     */
    public void onAsyncTaskSuccess(PreLoadObject result) {
        if (result != null && result.golfer != null) {
            if (result.hiGolfer != null) {
                SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // Reset the auto-login attempt flag
                editor.putBoolean("com.prisavia.chs.autologintry", false);

                // The status is always written. The index is written only for ASG or LAS, so other
                // statuses leave any earlier stored index in place.
                editor.putString("com.prisavia.chs.handicapstatus", result.hiGolfer.getHiStatus().toString());
                // Only store the handicapIndex for those with ASG & LAS
                if (result.hiGolfer.getHiStatus() == HiGolferStatus.ASG || result.hiGolfer.getHiStatus() == HiGolferStatus.LAS) {
                    editor.putString("com.prisavia.chs.handicapindex", result.hiGolfer.getOfficialHi().toPlainString());
                }
                editor.commit();

                boolean updateHiGolfer = false;
                HiGolferDbAdapter hiGolferDbAdapter = new HiGolferDbAdapter(this);
                hiGolferDbAdapter.open();
                Cursor cursor = hiGolferDbAdapter.getAll();

                if (cursor.moveToFirst()) {
                    HiGolferTableModel dbHiGolfer = HiGolferDbAdapter.getModelFromCursor(cursor);
                    // The local row is rewritten when the ids differ, the status is not ASG, no
                    // index is stored, or the stored index differs from the official value as a
                    // double. For example, same id, ASG and 12.3 against 12.3 keeps the row, while
                    // a LAS status always rewrites it.
                    if (dbHiGolfer.getRefId().compareTo(result.hiGolfer.getId()) != 0 ||
                            result.hiGolfer.getHiStatus() != HiGolferStatus.ASG ||
                            dbHiGolfer.getHandicapIndex() == null ||
                            dbHiGolfer.getHandicapIndex().compareTo(result.hiGolfer.getOfficialHi().doubleValue()) != 0
                            ) {
                        updateHiGolfer = true;
                    }
                } else {
                    // No HiGolfer data
                    updateHiGolfer = true;
                }

                // The read cursor and adapter are closed before a fresh adapter is opened for
                // writing.
                cursor.close();
                hiGolferDbAdapter.close();

                if (updateHiGolfer) {
                    hiGolferDbAdapter = new HiGolferDbAdapter(this);
                    hiGolferDbAdapter.open();

                    // Delete-all followed by a single insert leaves exactly one HiGolfer row.
                    hiGolferDbAdapter.deleteAll();
                    hiGolferDbAdapter.insert(new HiGolferTableModel(result.hiGolfer));

                    hiGolferDbAdapter.close();
                }
            } else {
                // Empty HiGolfer
                SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Both handicap keys go, so screens reading preferences no longer see stale
                // values.
                editor.remove("com.prisavia.chs.handicapstatus");
                editor.remove("com.prisavia.chs.handicapindex");
                editor.commit();

                // Delete HiGolfer data
                HiGolferDbAdapter hiGolferDbAdapter = new HiGolferDbAdapter(this);
                hiGolferDbAdapter.open();
                hiGolferDbAdapter.deleteAll();
                hiGolferDbAdapter.close();
                // Delete latest scores
                HiLatestScoresDbAdapter latestScoresDbAdapter = new HiLatestScoresDbAdapter(this);
                latestScoresDbAdapter.open();
                latestScoresDbAdapter.deleteAll();
                latestScoresDbAdapter.close();
                // Delete tournament scores
                HiTournamentScoresDbAdapter tournamentScoresDbAdapter = new HiTournamentScoresDbAdapter(this);
                tournamentScoresDbAdapter.open();
                tournamentScoresDbAdapter.deleteAll();
                tournamentScoresDbAdapter.close();
                // Delete history scores
                HiHistoryDbAdapter historyDbAdapter = new HiHistoryDbAdapter(this);
                historyDbAdapter.open();
                historyDbAdapter.deleteAll();
                historyDbAdapter.close();
            }
        }

        // Navigation happens after every success branch, and this activity is not finished, so it
        // stays on the back stack.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("open_menu", true);
        startActivity(intent);
    }

    /**
     * errorCode is parsed as an HTTP-like status. "503" shows the server-error toast, and "400"
     * shows the server's own message. "401" shows a login or authorization message, removes the
     * token and clears the password. Codes below 400, null or empty codes do nothing. A
     * non-numeric code is only logged.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                int statusCode = Integer.valueOf(errorCode);
                if (statusCode >= 500) {
                    // Server error
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (statusCode == 400) {
                    // A bad request
                    showToast(errorMessage);
                } else if (statusCode > 400 && statusCode < 500) {
                    // Authorization problem.
                    // Password or username not valid.
                    String message;
                    // Resetting the flag means a later manual failure shows the ordinary
                    // login-error message.
                    if (isAutoLogin) {
                        // If auto-login failed.
                        message = getString(R.string.msg_rest_authorization_error);
                        isAutoLogin = false;
                    } else {
                        message = getString(R.string.msg_login_error);
                    }
                    showToast(message);

                    SharedPreferences settings = getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Without a stored token, the next onCreate will not try automatic login.
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    // Whatever happens, just clear the password field
                    passwordText.setText(null);
                }
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Shows a short toast and sets its gravity to center.
     */
    public void showToast(CharSequence text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    private void getHowToRegisterURL() {
        // Skips the fetch silently when offline or when a fetch is already running, so the
        // registration text stays without a click action.
        if (getURLTask == null || AsyncTask.Status.FINISHED == getURLTask.getStatus()) {
            if (isNetworkAvailable()) {
                getURLTask = new GetURL();
                getURLTask.execute();
            }
        }
    }

    /**
     * Reads the whole response body as the registration link.
     */
    class GetURL extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String result = "";

            try {
                URL url = new URL(AppUrlConstants.URL_HOW_TO_REGISTER);

                urlConnection = (HttpURLConnection) url.openConnection();

                // Only HTTP 200 is read; any other status returns the empty string.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Read the stream
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, so a body of "a" and "b" on two
                        // lines yields "ab".
                        result = result + line;
                    }
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // An empty result leaves howToRegisterText with no click listener.
            if (result != null && result.length() > 0) {
                howToRegisterUrl = result;

                howToRegisterText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Network availability is checked again at click time before the browser
                        // intent starts.
                        if (isNetworkAvailable()) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(howToRegisterUrl));
                            startActivity(i);
                        } else {
                            showToast(getString(R.string.msg_network_error));
                        }
                    }
                });
            }
        }
    }
}
