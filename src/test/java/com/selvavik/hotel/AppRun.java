/*
 * Test support shared by the test classes: one backend replacement per test JVM, started on first
 * use, and helpers that drive screens as a person does. backend() must run before the app makes
 * any network call, because it sets the JVM proxy and saves debugHost; startMain calls it first,
 * then runs the launcher through the agreement to the main screen. The user-level helpers (tap,
 * longPress, type, tapRow, tapText) check onScreen first, which also runs pending main-looper work
 * and scrolls the view into sight. waitFor and idle move the Robolectric main looper forward;
 * waitFor also gives background threads real time to post their results.
 */
package com.selvavik.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.ActivitiesDialog.FirstDialog;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.AgreementDialog;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Test support: one backend replacement per test JVM, pointed at through debugHost, and screen helpers. */
public class AppRun {

    /**
     * Static, so one backend serves every test in the JVM; nothing here stops it.
     */
    private static Backend backend;

    /**
     * Starts the backend replacement once, makes it the JVM's HTTP proxy and stores its address
     * under debugHost, as the start does.
     */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
            // HTTP clients that honour the JVM's proxy properties send their requests through the
            // backend replacement.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        // Saved on every call, not only the first, because Robolectric gives each test fresh
        // shared preferences.
        Preferences.saveString(RuntimeEnvironment.getApplication(), "debugHost", backend.url());
        return backend;
    }

    /**
     * The start as a user goes through it: the launcher activity, the agreement, then the main
     * screen, which is returned. Static state of an earlier test in this JVM is cleared first.
     */
    public static MainActivity startMain() throws Exception {
        backend();
        // Static fields survive between tests in the same JVM, so a sign-in from an earlier test
        // is dropped here.
        Constants.TOKEN = null;
        Constants.uid = null;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        idle(600);
        // the agreement dialog, not a late dialog of a task an earlier test left running
        boolean agreed = false;
        // The list is copied because tapping a dialog can change the list of shown dialogs while
        // it is being walked.
        for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (dialog instanceof AgreementDialog && dialog.isShowing()) {
                tap(dialog.findViewById(R.id.agree));
                agreed = true;
                break;
            }
        }
        // Lets the splash screen run on until it starts the main screen.
        idle(2100);
        MainActivity main = (MainActivity) next();
        idle(500);
        // Only when the agreement was tapped does the first-run device sign-in follow; the wait
        // keeps it from overwriting a token set later by the test.
        if (agreed) {
            // the first run's device sign-in, which a later login must not race
            waitFor(() -> Constants.TOKEN != null && Constants.TOKEN.length() > 0);
        }
        return main;
    }

    /**
     * Signs in a user of the backend replacement (made with the given phone when new, password
     * 123456) through the app's own password login call, and keeps the answer as the login screen
     * does.
     */
    public static UserAuthResult login(String phone) throws Exception {
        // Creates the user with password 123456 on the backend, then signs in on the test thread
        // with the same password; the token and uid are stored as the login screen does.
        backend().state().addUser(phone, "123456");
        UserAuthResult result = InmallProtocol.authPhone(phone, "123456", 0, "", "");
        Constants.setToken(result.getToken());
        Constants.setUid(result.getUid());
        return result;
    }

    /** Runs the main looper (and lets the app's background tasks run) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A limit of 20 seconds of real time. The condition is checked first, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the app's clock 100 ms, running due main-thread tasks, and the
            // short real sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Builds and resumes the activity that the app starts next, as the system would. The day's
     * activity pages, which the search tab opens over whatever shows once the city is known, are
     * closed first, as a person does.
     */
    public static Activity next() throws Exception {
        return next(true);
    }

    /** As {@link #next()}; with false, the activity pages too are returned. */
    public static Activity next(boolean closePages) throws Exception {
        // getNextStartedActivity consumes the intent, so each round builds a different activity; a
        // closed activity page simply leads to the next start.
        while (true) {
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (!closePages || !(activity instanceof FirstDialog)) {
                return activity;
            }
            idle(400);
            // Closes the page with its close button and loops to the activity started after it.
            tap(activity.findViewById(R.id.ivbt_closed));
        }
    }

    /**
     * Taps the row at this position of the list as a person does: the list is scrolled to it and
     * the row must be on the screen (a row's tap goes to its list).
     */
    public static void tapRow(AdapterView<?> list, int position) {
        // Clicks through the list with the row view, position and id, so the list's item-click
        // listener runs as for a real tap.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row at this position of the list as a person does. */
    public static void longPressRow(AdapterView<?> list, int position) {
        // Calls the long-click listener directly; the list must have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
    }

    private static View row(AdapterView<?> list, int position) {
        // A row outside the visible range has no child view, so the list is scrolled to it first.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle(50);
        }
        // Children are indexed from the first visible row: with the first visible position 5,
        // position 7 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (!onScreen(row)) {
            throw new AssertionError("not on the screen: row " + position);
        }
        return row;
    }

    /** Lets the main looper run for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Taps the view as a person does: it must be on the screen (see {@link #onScreen}). */
    public static void tap(View view) {
        if (!onScreen(view)) {
            throw new AssertionError("not on the screen: " + name(view));
        }
        // Only performClick runs; no touch events are sent, so touch listeners on the view do not
        // fire.
        view.performClick();
    }

    /** Long-presses the view as a person does: it must be on the screen. */
    public static void longPress(View view) {
        if (!onScreen(view)) {
            throw new AssertionError("not on the screen: " + name(view));
        }
        view.performLongClick();
    }

    /** Types the text into the view as a person does: it must be on the screen. */
    public static void type(TextView view, CharSequence text) {
        if (!onScreen(view)) {
            throw new AssertionError("not on the screen: " + name(view));
        }
        view.setText(text);
    }

    /** The shown text view under the root that shows exactly this text, or null. */
    public static TextView find(View root, String text) {
        // Invisible and gone views are skipped with their whole subtree. Texts are compared after
        // trimming, and the first match depth-first wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the text on the screen as a person does: the clickable view around it, or, in a list,
     * its row (tap performs a click, which a list row leaves to its list).
     */
    public static void tapText(Activity a, String text) {
        tapText(a.getWindow().getDecorView(), text);
    }

    public static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no text " + text);
        }
        // Climbs from the text to the first clickable ancestor, stopping early at a list row,
        // whose tap belongs to its AdapterView.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            tap(v);
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            tapRow(list, list.getPositionForView(v));
        }
    }

    /** The shown views of the class under the root, depth first. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (root.getVisibility() == View.VISIBLE) {
            if (type.isInstance(root)) {
                out.add(type.cast(root));
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The text of the latest toast. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A toast with a custom view holds its text in the support library's text id; otherwise
        // the shadow's recorded text is used.
        TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(android.support.v4.R.id.text);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Brings the view into its scrolling parent's view and tells whether it is shown with a
     * non-empty visible rectangle inside its window.
     */
    public static boolean onScreen(View view) {
        if (view == null) {
            return false;
        }
        // Runs pending main-looper work first, so a layout or visibility change posted by a tap is
        // applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        if (view.isLayoutRequested()) {
            idle(20);
        }
        // Asks the scrolling parents to bring the whole view into sight immediately, as a person
        // would scroll to it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        if (view.isLayoutRequested()) {
            idle(20);
        }
        Rect rect = new Rect();
        View root = view.getRootView();
        // The view must be shown along its whole parent chain, have a non-empty visible rectangle,
        // and overlap the root view's bounds.
        return view.isShown() && view.getGlobalVisibleRect(rect) && !rect.isEmpty()
                && Rect.intersects(rect, new Rect(0, 0, root.getWidth(), root.getHeight()));
    }

    private static String name(View view) {
        // Builds the text for failure messages: class, resource entry name when the view has an
        // id, and size.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + " " + id + " " + view.getWidth() + "x" + view.getHeight();
    }

    /** The texts on the screen (see {@link #onScreen}) of the activity and of the dialog showing on it. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<String>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        // The latest dialog is added only while it is showing, so a dismissed one adds nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // onScreen is checked per text view, so collecting the texts can scroll parents as a side
        // effect; blank texts are left out.
        if (view instanceof TextView && onScreen(view)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
