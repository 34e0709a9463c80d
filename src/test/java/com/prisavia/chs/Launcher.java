package com.prisavia.chs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app for a person as its host would, under Robolectric (README, "Start the app"): starts
 * the manifest's launcher activity, follows the activities it starts and finishes (a result goes
 * back to its caller) and takes commands from standard input, printing the screen after each as
 * its shown views' ids and texts. Not a test: surefire's name patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.AffinityShadow.class, qualifiers = "h1600dp") // tall: whole lists show
public class Launcher {

    /** Tells finishAffinity, which closes the activities below as well, from finish. */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        boolean affinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            affinity = true;
            super.finishAffinity();
        }
    }

    /** An activity of the task, who started it with what, and the one that ended with a result for it. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        boolean resumed;
        Screen caller;
        IntentForResult started;
        Screen returned;
    }

    private final List<Screen> task = new ArrayList<>();
    private Toast toast;
    /** The drawer layouts seen, with their drawers' state (DrawerLayout.STATE_*). */
    private final Map<DrawerLayout, Integer> drawers = new HashMap<>();

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // no reports of the cursors the app leaves open
        dalvik.system.CloseGuard.setReporter(new dalvik.system.CloseGuard.Reporter() {
            @Override
            public void report(String message, Throwable allocationSite) {
            }
        });
        // the app takes its phone to be in the server's zone (GMT+8), as the tests do
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        if (System.getProperty("chs.server.url") == null) {
            TestApp.resetServer();
        }
        System.out.println("server " + AppUrlConstants.URL);
        Context app = RuntimeEnvironment.getApplication();
        start(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
        settle(1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !task.isEmpty() && (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(words[0], arg);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(!words[0].equals("wait") ? 1 : arg.matches("\\d+") ? Integer.parseInt(arg) : 3);
        }
        System.out.println(task.isEmpty() ? "(the app has closed)" : "(end of input)");
    }

    private Screen top() {
        return task.get(task.size() - 1);
    }

    private void command(String name, String arg) {
        List<View> views = new ArrayList<>();
        screen(views);
        if (name.equals("click")) {
            for (MenuItem item : items(views)) {
                if (arg.equals(idName(item.getItemId())) || arg.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    top().activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return;
                }
            }
            click(find(views, arg));
        } else if (name.equals("type")) {
            String[] parts = arg.split("\\s+", 2);
            ((TextView) find(views, parts[0])).setText(parts.length > 1 ? parts[1] : "");
        } else if (name.equals("pick")) {
            pick(views, arg);
        } else if (name.equals("back") && dialog() != null) {
            dialog().onBackPressed();
        } else if (name.equals("back")) {
            top().activity.onBackPressed();
        } else if (name.equals("drawer")) {
            for (View v : views) {
                if (v instanceof DrawerLayout) {
                    ((DrawerLayout) v).openDrawer(GravityCompat.START, false);
                }
            }
        } else if (!name.equals("wait")) {
            throw new IllegalArgumentException("commands: click X | type ID TEXT | pick X | back | drawer | wait [s]");
        }
    }

    /** Clicks the view or its nearest clickable parent, or the list row it is in. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Sets a shown date picker (yyyy-m-d), or selects a spinner item, or clicks. */
    private static void pick(List<View> views, String text) {
        String[] ymd = text.split("-");
        for (View v : views) {
            if (v instanceof DatePicker && ymd.length == 3) {
                ((DatePicker) v).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                return;
            }
            for (int i = 0; v instanceof Spinner && i < ((Spinner) v).getCount(); i++) {
                if (text.equalsIgnoreCase(String.valueOf(((Spinner) v).getItemAtPosition(i)))) {
                    ((Spinner) v).setSelection(i);
                    return;
                }
            }
        }
        click(find(views, text));
    }

    /** The first shown view, a dialog's first, with that id name, text, hint or description: exact, else ignoring case. */
    private static View find(List<View> views, String what) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View v : views) {
                if (matches(v, what, exact)) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("nothing shown is " + what);
    }

    /** The menu items of the toolbars, those in the overflow too. */
    private static List<MenuItem> items(List<View> views) {
        List<MenuItem> items = new ArrayList<>();
        for (View v : views) {
            Menu menu = v instanceof Toolbar ? ((Toolbar) v).getMenu() : null;
            for (int i = 0; menu != null && i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
        }
        return items;
    }

    private static boolean matches(View v, String what, boolean exact) {
        return what.equals(idName(v.getId())) || same(what, v.getContentDescription(), exact)
                || v instanceof TextView && (same(what, ((TextView) v).getText(), exact) || same(what, ((TextView) v).getHint(), exact));
    }

    private static boolean same(String what, CharSequence text, boolean exact) {
        return exact ? what.equals(String.valueOf(text)) : what.equalsIgnoreCase(String.valueOf(text));
    }

    /** The last dialog shown over the top activity and still showing, or null. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == top().activity) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The screen: the shown views' lines, the dialog's after; the views go to the list, the dialog's first. */
    private String screen(List<View> views) {
        StringBuilder out = new StringBuilder();
        StringBuilder over = new StringBuilder();
        if (dialog() != null) {
            walk(dialog().getWindow().getDecorView(), "", over, views);
        }
        walk(top().activity.getWindow().getDecorView(), "", out, views);
        for (MenuItem item : items(views)) {
            if (top().activity.findViewById(item.getItemId()) == null) {
                out.append("menu ").append(idName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
            }
        }
        return "== " + top().activity.getClass().getSimpleName() + "\n" + out + (over.length() > 0 ? "-- dialog\n" + over : "");
    }

    /**
     * Lists the views shown (visible, not a ViewPager page or drawer out of sight) and writes a line for
     * each with a text, a description, or an id and something to show or do.
     */
    private static void walk(View v, String indent, StringBuilder out, List<View> views) {
        boolean slides = v.getParent() instanceof ViewPager
                || v.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity != 0;
        if (v.getVisibility() != View.VISIBLE || slides && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        views.add(v);
        String id = idName(v.getId());
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean line = text != null && text.length() > 0 || v.isClickable() && v.getContentDescription() != null
                || id != null && (v.isClickable() || v instanceof TextView || v instanceof Checkable);
        if (line) {
            String shows = text != null && text.length() > 0 ? '"' + text.toString().replace("\n", "\\n") + '"'
                    : v.getContentDescription() != null ? "<" + v.getContentDescription() + ">"
                    : v instanceof EditText && ((EditText) v).getHint() != null ? "[" + ((EditText) v).getHint() + "]" : "";
            String state = v instanceof Checkable ? ((Checkable) v).isChecked() ? " (on)" : " (off)" : "";
            for (int i = 0; v instanceof Spinner && i < ((Spinner) v).getCount(); i++) {
                state += (i == 0 ? " {" : " | ") + ((Spinner) v).getItemAtPosition(i) + (i == ((Spinner) v).getCount() - 1 ? "}" : "");
            }
            out.append(indent).append(id == null ? shows : shows.isEmpty() ? id : id + " " + shows).append(state).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            walk(((ViewGroup) v).getChildAt(i), line ? indent + "  " : indent, out, views);
        }
    }

    /** The id's name, leaving out the support library's own. */
    private static String idName(int id) {
        try {
            String name = id > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : null;
            return name == null || name.matches("(abc|design|mtrl)_.*") ? null : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Runs the app until no AsyncTask runs, no drawer moves and the screen rests (and `seconds` have passed), then prints. */
    private void settle(int seconds) throws Exception {
        String last = null;
        long now = System.currentTimeMillis();
        for (long end = now + 20000, rest = now + seconds * 1000L - 500; !task.isEmpty() && now < end; now = System.currentTimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View decor = top().activity.getWindow().getDecorView();
            // drawing moves scrolls on, such as a ViewPager's to a tapped tab
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            String screen = follow() || task.isEmpty() ? null : screen(new ArrayList<View>());
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || sliding(decor);
            if (screen != null && screen.equals(last) && !busy && now > rest) {
                break;
            }
            last = screen;
            Thread.sleep(100);
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        System.out.print(task.isEmpty() ? "" : screen(new ArrayList<View>()));
    }

    /** True while a drawer of the view moves (is dragged or settles); watches each drawer layout found. */
    private boolean sliding(View v) {
        if (v instanceof DrawerLayout) {
            final DrawerLayout layout = (DrawerLayout) v;
            if (!drawers.containsKey(layout)) {
                drawers.put(layout, DrawerLayout.STATE_IDLE);
                layout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerStateChanged(int state) {
                        drawers.put(layout, state);
                    }
                });
            }
            return drawers.get(layout) != DrawerLayout.STATE_IDLE;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (sliding(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Starts the activities started since, then closes the finished; true if the task changed. */
    private boolean follow() throws Exception {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult s; (s = shadowOf(top().activity).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
            shadowOf(top().activity).getNextStartedActivity();
        }
        for (IntentForResult s : started) {
            start(s);
        }
        boolean moved = !started.isEmpty();
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).activity.isFinishing()) {
                boolean affinity = ((AffinityShadow) shadowOf(task.get(i).activity)).affinity;
                for (int j = i; j >= (affinity ? 0 : i); j--) {
                    close(task.remove(j));
                }
                i = task.size();
                moved = true;
            }
        }
        if (!task.isEmpty() && !top().resumed) {
            Screen top = top();
            top.controller.restart();
            if (top.returned != null) {
                ShadowActivity returned = shadowOf(top.returned.activity);
                shadowOf(top.activity).receiveResult(top.returned.started.intent, returned.getResultCode(), returned.getResultIntent());
                top.returned = null;
            }
            top.controller.resume();
            top.resumed = true;
        }
        return moved;
    }

    private void start(IntentForResult s) throws Exception {
        if (s.intent.getComponent() == null) {
            System.out.println("(leaves the app: " + s.intent + ")");
            return;
        }
        Screen screen = new Screen();
        screen.caller = task.isEmpty() ? null : top();
        screen.started = s;
        if (screen.caller != null && screen.caller.resumed) {
            screen.caller.controller.pause().stop();
            screen.caller.resumed = false;
        }
        Class<? extends Activity> type = Class.forName(s.intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen.controller = Robolectric.buildActivity(type, s.intent).setup();
        screen.activity = screen.controller.get();
        screen.resumed = true;
        task.add(screen);
    }

    /** Destroys a finished activity; its caller takes the result it was started for. */
    private void close(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (screen.started.requestCode >= 0 && task.contains(screen.caller)) {
            screen.caller.returned = screen;
        }
    }
}
