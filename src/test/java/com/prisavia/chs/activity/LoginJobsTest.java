/*
 * Drives LoginActivity, ChooseClubActivity and ForgotPasswordActivity against the replacement
 * server, reset at the start of each test. Each test checks what a step leaves behind: started
 * intents and activity results, toasts and dialogs, SharedPreferences keys read through
 * TestApp.settings, and the HiGolfer table. Most tests skip the real club picker, since pickClub
 * answers its request with a ready result. Two tests hold AsyncTasks in a PausedExecutorService so
 * a load or a server answer lands after a pause or after the screen is destroyed. Private helpers
 * type text, read the latest dialog, dismiss an information-required dialog and read the single
 * stored HiGolfer row.
 */
package com.prisavia.chs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.database.HiGolferDbAdapter;
import com.prisavia.chs.database.table.HiGolferTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs of the login screen: choose a club, log in, auto-login, the register link, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The preferences key holding the session token; tests seed, remove or check it directly.
     */
    private static final String TOKEN = "com.prisavia.chs.authtoken";

    @Test
    public void chosenClubFillsTheLoginField() {
        TestApp.resetServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The club field starts the picker, asking for the public, member-only list through two
        // boolean extras.
        login.findViewById(R.id.club_name).performClick();
        Intent request = TestApp.waitForStarted(login);
        assertTrue(request.getBooleanExtra("public", false));
        assertTrue(request.getBooleanExtra("member_only", false));

        final ChooseClubActivity clubs = TestApp.launch(request);
        final RecyclerView list = (RecyclerView) clubs.findViewById(R.id.recyclerview);
        // RecyclerView adds child rows only when measured and laid out, so each poll forces both;
        // 480 by 2000 pixels leaves room for all three rows.
        TestApp.waitFor("the clubs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 480, 2000);
                return list.getChildCount() > 0;
            }
        });
        // active member clubs only, by name: the two without a membership type are left out
        String[] names = {"Cedar Ridge Golf Club", "Harbour Hills Country Club", "Orchid Bay Golf Club"};
        // The adapter count must match as well, so no further club can hide below the rows
        // checked.
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.club_name)).getText().toString());
        }

        // Row 1 is Harbour Hills; the picker finishes with RESULT_OK, id 2 and prefix HH.
        list.getChildAt(1).performClick();
        assertTrue(clubs.isFinishing());
        Intent result = shadowOf(clubs).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clubs).getResultCode());
        assertEquals(2L, result.getLongExtra("company_id", 0));
        assertEquals("HH", result.getStringExtra("company_prefix"));
        // Fed back as the system would deliver it, through onActivityResult with the request's
        // code.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(names[1], ((TextView) login.findViewById(R.id.club_name)).getText().toString());
    }

    @Test
    public void logInStoresTheGolferAndOpensHome() {
        Intent home = TestApp.logIn();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The golfer id is stored as the string "1", not as a number.
        assertEquals("1", TestApp.settings().getString("com.prisavia.chs.golferid", null));
        assertEquals("Alex Tan", TestApp.settings().getString("com.prisavia.chs.displayname", null));
        assertEquals("CHS10001", TestApp.settings().getString("com.prisavia.chs.chs", null));
        assertEquals(TestApp.CLUB, TestApp.settings().getString("com.prisavia.chs.clubname", null));
        assertEquals("ASG", TestApp.settings().getString("com.prisavia.chs.handicapstatus", null));
        // the index of the latest published revision (Revision 2) in the data file
        assertEquals("14.9", TestApp.settings().getString("com.prisavia.chs.handicapindex", null));
        // hiGolferRow fails unless exactly one row is stored.
        HiGolferTableModel row = hiGolferRow();
        assertEquals(14.9, row.getHandicapIndex(), 0);
        // A typed login leaves the flag false, which gives a stored token one later auto-login.
        assertFalse(TestApp.settings().getBoolean("com.prisavia.chs.autologintry", true));
    }

    @Test
    public void loginRefusesMissingFieldsAndAWrongPassword() {
        TestApp.resetServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No club is picked yet, so even a full username and password bring the
        // information-required dialog.
        type(login, R.id.username, TestApp.USERNAME);
        type(login, R.id.password, TestApp.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        assertInformationRequired(R.string.msg_enter_username_and_password);

        // Club picked but password emptied: the same dialog and message.
        pickClub(login);
        type(login, R.id.password, "");
        login.findViewById(R.id.button_login).performClick();
        assertInformationRequired(R.string.msg_enter_username_and_password);

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        final TextView password = (TextView) login.findViewById(R.id.password);
        // A refused password is cleared from its field once the server answers, which marks the
        // end of the request.
        TestApp.waitFor("the password cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.getText().length() == 0;
            }
        });
        assertEquals(login.getString(R.string.msg_login_error), ShadowToast.getTextOfLatestToast());
        // No token is stored and no activity is started after the refusal.
        assertNull(TestApp.settings().getString(TOKEN, null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedWhileAnEarlierSessionsTokenIsStored() {
        TestApp.resetServer();
        // an earlier session's token whose one auto-login was already tried
        TestApp.settings().edit().putString(TOKEN, "[earlier]").putBoolean("com.prisavia.chs.autologintry", true).commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pickClub(login);
        type(login, R.id.username, TestApp.USERNAME);
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        final TextView password = (TextView) login.findViewById(R.id.password);
        // Waits for either outcome, so a wrong opening of Home fails on the assertions below
        // instead of timing out; peek leaves the intent in place for the check that follows.
        TestApp.waitFor("the password cleared or Home opened", () ->
                password.getText().length() == 0 || shadowOf(login).peekNextStartedActivity() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.msg_login_error), ShadowToast.getTextOfLatestToast());
        // The earlier session's token is removed as well.
        assertNull(TestApp.settings().getString(TOKEN, null));
    }

    @Test
    public void expiredTokenAutoLoginStaysOnLoginAndDropsTheToken() {
        TestApp.resetServer();
        // Only the token is stored, with no flag, and the new activity tries it on its own; the
        // server refuses it.
        TestApp.settings().edit().putString(TOKEN, "[expired]").commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Either the app drops the token or Home opens; the next line tells which.
        TestApp.waitFor("the token dropped or Home opened", () ->
                TestApp.settings().getString(TOKEN, null) == null || shadowOf(login).peekNextStartedActivity() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refusal is shown with the authorization-error toast, not the login-error one.
        assertEquals(login.getString(R.string.msg_rest_authorization_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTokenLogsInByItselfOnce() {
        TestApp.resetServer();
        // Ryan has no handicap index, so nothing resets the one auto-login a token gets
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The club result goes straight to onActivityResult with LoginActivity's own constants
        // rather than through pickClub.
        login.onActivityResult(LoginActivity.REQUEST_CLUB_ID, Activity.RESULT_OK, new Intent()
                .putExtra(LoginActivity.PARAM_COMPANY_NAME, "Harbour Hills Country Club")
                .putExtra(LoginActivity.PARAM_COMPANY_PREFIX, "HH"));
        type(login, R.id.username, "ryan");
        type(login, R.id.password, "golf789");
        login.findViewById(R.id.button_login).performClick();
        // waitForHome skips any other activity started first until HomeActivity opens.
        waitForHome(login);
        assertNull(TestApp.settings().getString("com.prisavia.chs.handicapindex", null));
        // Removing the name means its return below proves the auto-login fetched the golfer again.
        TestApp.settings().edit().remove("com.prisavia.chs.displayname").commit();

        // A fresh LoginActivity, with the token stored and the flag false, logs in without any
        // typing.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForHome(again);
        assertEquals("Ryan Lim", TestApp.settings().getString("com.prisavia.chs.displayname", null));
        // The auto-login sets the flag, so the stored token gets no further try.
        assertTrue(TestApp.settings().getBoolean("com.prisavia.chs.autologintry", false));

        // The auto-login is counted by the dialogs shown; an unchanged count after a third
        // LoginActivity means it started no login.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("no second auto-login", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void clubListLoadsOnResumeAfterAPauseCancelledTheLoad() {
        TestApp.resetServer();
        // From here AsyncTasks wait in this executor until runAll, so the load can be kept in
        // flight across the pause.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The same request the login screen makes, with both list flags set.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ChooseClubActivity.class)
                .putExtra("public", true).putExtra("member_only", true);
        // setup runs create through resume, which queues the club-list load.
        ActivityController<ChooseClubActivity> clubs = Robolectric.buildActivity(ChooseClubActivity.class, request).setup();
        // the screen turns off while the list is loading, and on again before the load ends
        clubs.pause().resume();
        // runAll does the queued work; idle then delivers the results on the main looper.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) clubs.get().findViewById(R.id.recyclerview);
        // All three member clubs show after the pause and resume.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void registerLinkFromTheServerOpens() {
        // resetServer returns the base URL that the expected link is built on.
        String server = TestApp.resetServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link gets its click listener only once its address arrives from the server.
        TestApp.waitFor("the register link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.how_to_register).hasOnClickListeners();
            }
        });
        login.findViewById(R.id.how_to_register).performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opened as ACTION_VIEW on the server's base URL plus "pages/register".
        assertEquals(server + "pages/register", view.getDataString());
    }

    @Test
    public void forgottenPasswordNeedsUsernameAndAKnownMember() {
        TestApp.resetServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        // The forgot-password link starts ForgotPasswordActivity, launched here through onResume.
        ForgotPasswordActivity forgot = TestApp.launch(TestApp.waitForStarted(login));
        // The forgot-password screen has its own club field, picked the same way as on login.
        pickClub(forgot);

        // Email without a username brings the information-required dialog with the
        // username-and-email message.
        type(forgot, R.id.email, "alex.tan@example.com");
        forgot.findViewById(R.id.button_submit).performClick();
        assertInformationRequired(R.string.msg_enter_username_and_email);

        // The server does not know "nobody"; its refusal text appears as the toast, word for word.
        type(forgot, R.id.username, "nobody");
        forgot.findViewById(R.id.button_submit).performClick();
        TestApp.waitFor("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No member has that username and email".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A known username and email bring a success dialog, whose message includes the email.
        type(forgot, R.id.username, TestApp.USERNAME);
        forgot.findViewById(R.id.button_submit).performClick();
        final String submitted = forgot.getString(R.string.msg_title_request_submitted);
        TestApp.waitFor("the success dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().isShowing() && submitted.equals(dialogText(R.id.alertTitle));
            }
        });
        assertEquals(forgot.getString(R.string.msg_forgot_password_success, "alex.tan@example.com"),
                dialogText(android.R.id.message));
        // button1 is the dialog's positive button; tapping it and idling finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgottenPasswordAnswerAfterTheScreenClosedIsDropped() {
        TestApp.resetServer();
        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTasks queue from here, so the request can still be pending when the screen is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<ForgotPasswordActivity> screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        pickClub(screen.get());
        type(screen.get(), R.id.username, TestApp.USERNAME);
        type(screen.get(), R.id.email, "alex.tan@example.com");
        // Only queues the request; nothing reaches the server before runAll.
        screen.get().findViewById(R.id.button_submit).performClick();
        // the user leaves before the server answers
        screen.pause().stop().destroy();
        // runAll sends the request and gets the answer; idle then delivers it to the destroyed
        // screen.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        // No dialog was shown in this test, neither the success dialog nor any other.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Picks Cedar Ridge on the activity's club field, the result coming back as the picker gives it. */
    private static void pickClub(Activity activity) {
        activity.findViewById(R.id.club_name).performClick();
        // The click must start the picker; getNextStartedActivity removes that intent, so later
        // checks start clean.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseClubActivity.class.getName(), request.getComponent().getClassName());
        // The result carries id 1, the club name and its prefix under the picker's extra keys.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("company_id", 1L).putExtra("company_name", TestApp.CLUB)
                .putExtra("company_prefix", TestApp.PREFIX));
        assertEquals(TestApp.CLUB, ((TextView) activity.findViewById(R.id.club_name)).getText().toString());
    }

    /**
     * Each waitForStarted takes one started intent and can wait up to 20 seconds; intents for
     * other activities are skipped until HomeActivity's appears.
     */
    private static void waitForHome(LoginActivity login) {
        Intent next;
        do {
            next = TestApp.waitForStarted(login);
        } while (!HomeActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView by id from the latest dialog shown.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Checks the latest dialog's title and message, taps its positive button, idles so the
     * dismissal runs, and then requires it hidden.
     */
    private static void assertInformationRequired(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.msg_title_information_required), dialogText(R.id.alertTitle));
        assertEquals(dialog.getContext().getString(message), dialogText(android.R.id.message));
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Requires exactly one stored row and returns it as a model; the cursor and adapter are closed
     * in finally, even when the count check fails.
     */
    private static HiGolferTableModel hiGolferRow() {
        HiGolferDbAdapter adapter = new HiGolferDbAdapter(RuntimeEnvironment.getApplication());
        adapter.open();
        Cursor cursor = adapter.getAll();
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return HiGolferDbAdapter.getModelFromCursor(cursor);
        } finally {
            cursor.close();
            adapter.close();
        }
    }
}
