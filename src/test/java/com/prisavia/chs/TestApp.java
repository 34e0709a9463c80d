package com.prisavia.chs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.LoginActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import chsserver.ChsServer;

/**
 * What the app's tests share: the replacement server from stubs/server (started once, with the
 * app's chs.server.url setting pointed at it), waiting for the app's AsyncTasks, following the
 * activities it starts, and logging in through LoginActivity as a user does.
 */
public final class TestApp {
    /** The golfer of the data file that the tests log in as (club Cedar Ridge, prefix CR). */
    public static final String CLUB = "Cedar Ridge Golf Club";
    public static final String PREFIX = "CR";
    public static final String USERNAME = "alex";
    public static final String PASSWORD = "golf123";

    private static ChsServer server;
    private static int port;

    private TestApp() {
    }

    /** Starts the server on first use, else loads its data afresh; returns its address. */
    public static synchronized String resetServer() {
        try {
            if (server == null) {
                server = ChsServer.start(port, "stubs/server/data.json");
                System.setProperty("chs.server.url", server.getBaseUrl());
            } else {
                server.reset();
            }
            assertEquals("the app is pointed at the replacement server", server.getBaseUrl(), AppUrlConstants.URL);
            return server.getBaseUrl();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server, so calls can't connect, until resetServer starts it again at its address. */
    public static synchronized void stopServer() {
        port = server.getPort();
        server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another and returns that intent. */
    public static Intent waitForStarted(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Launches the activity an intent names, as the system would, through onResume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a view looked up by id, waiting until it is non-empty. */
    public static String textOf(final Activity activity, final int id) {
        waitFor("text in view " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view instanceof TextView && ((TextView) view).getText().length() > 0;
            }
        });
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * How the app shows a day of the data file, given as server (GMT+8) calendar days before
     * today: the same day in any zone.
     */
    public static String shownDaysAgo(int days) {
        LocalDate day = LocalDate.now(ZoneId.of("Asia/Singapore")).minusDays(days);
        return day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    /**
     * Runs a test on a device in the server's zone (GMT+8) and restores the zone after: the app
     * keeps a day of play whole (json/Scorecard removes its time in the device's zone) only there.
     */
    public static TestRule inServerZone() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override
            protected void before() {
                zone = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesConstants.SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Resets the server and logs in on LoginActivity as a user does: the club picked, username and
     * password typed, Log in tapped. Returns the intent of the HomeActivity it opens.
     */
    public static Intent logIn() {
        return logIn(CLUB, PREFIX, USERNAME, PASSWORD);
    }

    /** The same, as another golfer of the data file. */
    public static Intent logIn(String club, String prefix, String username, String password) {
        resetServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onActivityResult(LoginActivity.REQUEST_CLUB_ID, Activity.RESULT_OK, new Intent()
                .putExtra(LoginActivity.PARAM_COMPANY_NAME, club)
                .putExtra(LoginActivity.PARAM_COMPANY_PREFIX, prefix));
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        Intent home;
        do {
            home = waitForStarted(login);
        } while (!HomeActivity.class.getName().equals(home.getComponent().getClassName()));
        assertNotNull(settings().getString(PreferencesConstants.AUTH_X_TOKEN, null));
        return home;
    }
}
