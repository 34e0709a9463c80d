/*
 * Runs a forgot-password form: the user picks a club in ChooseClubActivity, types a username and
 * email, and submits. The picker's result supplies the club name and a username prefix;
 * companyPrefix is shared between that result, the club field's text watcher that clears it, and
 * doSubmit that prepends it. doSubmit validates the fields and hands a ForgotPasswordCredential to
 * a background task, which calls AccountHandler.doForgotPassword. The task reports back on the UI
 * thread to onTaskSuccess, which confirms and closes the activity, or to onTaskError, which maps
 * the error code to a message or a sign-out.
 */
package com.prisavia.chs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseClubActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.handler.AccountHandler;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.ForgotPasswordCredential;

import java.lang.ref.WeakReference;
import java.util.List;

public class ForgotPasswordFragment extends Fragment {
    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    /**
     * Request code matched in onActivityResult to recognise the club picker's reply.
     */
    public static final int REQUEST_CLUB_ID = 1;

    /**
     * Extra keys under which the club picker's result intent carries the club name and prefix.
     */
    public static final String PARAM_COMPANY_NAME = "company_name";
    public static final String PARAM_COMPANY_PREFIX = "company_prefix";

    private Context context;
    /**
     * Tracks the last started task without keeping it alive; isAsyncTaskPendingOrRunning reads it
     * to block a second submission.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    MyAsyncTask asyncTask;

    Button submitButton;
    EditText clubNameText;
    EditText usernameText;
    EditText emailText;
    String companyName;
    /**
     * Set from the club picker result and cleared when the club name field is emptied; doSubmit
     * prepends it to the username.
     */
    String companyPrefix;
    Long companyId;
    List<CourseTee> courseTeeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);

        // Kept for building intents, dialogs, toasts and drawables after creation.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        clubNameText = rootView.findViewById(R.id.club_name);
        // Tapping the club field opens the club picker; the reply comes back through this
        // fragment's onActivityResult because the fragment starts the activity.
        clubNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(context, ChooseClubActivity.class);

                myIntent.putExtra("parent_title", getString(R.string.title_forgot_password));
                myIntent.putExtra("public", true);
                myIntent.putExtra("member_only", true);
                startActivityForResult(myIntent, REQUEST_CLUB_ID);
            }
        });
        clubNameText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the club name is cleared, drop the cancel icon and the club's username prefix
                if (s.length() == 0) {
                    clubNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    companyPrefix = null;

                }
            }
            public void afterTextChanged(Editable editable) {
            }
        });

        usernameText = rootView.findViewById(R.id.username);

        emailText = rootView.findViewById(R.id.email);
        emailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits the same way as the button; returning
                // false also leaves the action to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    doSubmit();
                }
                return false;
            }
        });

        submitButton = rootView.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doSubmit();
            }
        });

        return rootView;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and a cancelled picker leave the field and prefix as they were.
        if (requestCode == REQUEST_CLUB_ID && resultCode == Activity.RESULT_OK) {
            String companyName = data.getStringExtra(PARAM_COMPANY_NAME);
            companyPrefix = data.getStringExtra(PARAM_COMPANY_PREFIX);

            // The prefix is stored first; setting a non-empty name keeps it, while an empty name
            // would make the text watcher clear it again.
            clubNameText.setText(companyName);

            Drawable cancel = ContextCompat.getDrawable(context, R.drawable.ic_cancel_black_18dp);

            // Shows the cancel icon at the field's end once a club is chosen.
            clubNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, cancel, null);
        }
    }

    private void doSubmit() {
        String username = usernameText.getText().toString();
        String email = emailText.getText().toString();

        // The club prefix is prepended to the typed username. For example, prefix "ab" and
        // username "joe" give "abjoe". The check below reads the username as typed.
        if (companyPrefix != null && !companyPrefix.isEmpty()) {
            username = companyPrefix + username;
        }

        // A blank username or email stops here with a dialog and sends nothing; otherwise the
        // credential is sent with the prefixed username.
        if (usernameText.getText().toString().isEmpty() || email == null || email.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title_information_required));
            builder.setMessage(getString(R.string.msg_enter_username_and_email))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            ForgotPasswordCredential credential = new ForgotPasswordCredential(username, email);

            // This may send nothing if a request is already pending or running, or only show a
            // toast when offline.
            startNewAsyncTask(credential);
        }
    }

    public void showToast(CharSequence text) {
        Toast toast =  Toast.makeText(context, text, Toast.LENGTH_SHORT);

        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Maps a numeric error code to feedback: 500 and above shows a generic server message, 400
     * shows the server's own message, and 401 to 499 shows an authorization message and signs the
     * user out. Codes below 400 produce nothing, and a non-numeric code is only logged.
     */
    public void onTaskError(String errorCode, String errorMessage) {
        int code;
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                code = Integer.valueOf(errorCode);
                if (code >= 500) { // INTERNAL SERVER ERROR, ...
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (code == 400) { // BAD REQUEST
                    showToast(errorMessage);
                } else if (code > 400 && code < 500) { // UNAUTHORIZED, FORBIDDEN, ...
                    showToast(getString(R.string.msg_rest_authorization_error));
                    // For example, code "403" lands here: the stored auth token is removed and
                    // committed synchronously before every activity in the task is finished and
                    // the login screen is started.
                    SharedPreferences sp = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.remove("com.prisavia.chs.authtoken");
                    edit.commit();
                    getActivity().finishAffinity();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (NumberFormatException nfe) {
            Log.d(TAG, nfe.getMessage());
        }
    }

    public void onTaskSuccess() {

        // The email shown is read from the field when the reply arrives, not when the request was
        // sent.
        String email = emailText.getText().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.msg_title_request_submitted));

        builder.setMessage(String.format(getString(R.string.msg_forgot_password_success), email)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming the dialog closes the host activity, ending the flow.
                getActivity().finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Static and holding the fragment only weakly, so a running request does not keep a destroyed
     * fragment in memory.
     */
    private static class MyAsyncTask extends AsyncTask<ForgotPasswordCredential, Void, AsyncTaskResult<Void>> {
        private WeakReference<ForgotPasswordFragment> fragmentWeakRef;

        private MyAsyncTask(ForgotPasswordFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected AsyncTaskResult<Void> doInBackground(ForgotPasswordCredential... credentials) {

            // A task cancelled before it starts returns no result.
            if (isCancelled()) return null;

            if (credentials[0] != null) {
                AccountHandler accountHandler = new AccountHandler();
                try {
                    // Runs the network call off the UI thread; a CustomException becomes an error
                    // result instead of propagating.
                    accountHandler.doForgotPassword(credentials[0]);
                } catch (CustomException e) {
                    return new AsyncTaskResult<Void>(e);
                }

                // A result without an error means success.
                return new AsyncTaskResult<Void>();
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Void> asyncTaskResult) {
            // Skips all callbacks when the fragment has been collected or detached, because they
            // need its activity and views.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(asyncTaskResult);

            // Callbacks run on the UI thread, and only while the fragment is still reachable and
            // attached to its activity.
            if (!asyncTaskResult.hasError() && fragmentWeakRef.get() != null)
                fragmentWeakRef.get().onTaskSuccess();
            else if (asyncTaskResult.hasError() && fragmentWeakRef.get() != null)
                fragmentWeakRef.get().onTaskError(asyncTaskResult.getError().getErrorCode(), asyncTaskResult.getError().getErrorMessage());
        }
    }

    private boolean isNetworkAvailable() {
        // Only checks that an active network is reported as connected, not that the server is
        // reachable.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void startNewAsyncTask(ForgotPasswordCredential credential) {
        // Submissions while a task is pending or running are dropped without any message.
        if (!isAsyncTaskPendingOrRunning()) {
            if (isNetworkAvailable()) {
                // The field holds the task strongly, while the weak reference only lets the status
                // check find it.
                asyncTask = new MyAsyncTask(this);
                asyncTaskWeakRef = new WeakReference<>(asyncTask);
                asyncTask.execute(credential);
            } else {
                showToast(getString(R.string.msg_network_error));
            }
        }
    }

    private void cancelAsyncTask() {
        // cancel(true) also interrupts the background thread if the request is already running.
        if (isAsyncTaskPendingOrRunning()) asyncTask.cancel(true);
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // True while the last task still exists and its status is PENDING or RUNNING.
        return asyncTaskWeakRef != null &&
                asyncTaskWeakRef.get() != null &&
                !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }
}
