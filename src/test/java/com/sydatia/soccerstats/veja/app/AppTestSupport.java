/*
 * Gives the tests one way to drive the app under Robolectric. startFeed runs a local feed server
 * once per JVM and routes the app's HTTP through it as a proxy, and launch builds MainActivity.
 * The navigation helpers tap views and then pump the main looper through waitFor, so the app's
 * background requests and their callbacks can finish. launch must come before recreate, because
 * recreate works on the controller that launch stored. offline swaps the proxy port for one
 * nothing listens on and restores it afterwards, and the remaining helpers find the screen on top
 * and read or capture what it shows.
 */
package com.sydatia.soccerstats.veja.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the app's tests: the feed stand-in (stubs/feed) as the app's HTTP proxy, the
 * start of MainActivity, waiting for the app's background requests, and screenshots.
 */
public final class AppTestSupport {

    /**
     * Kept for the life of the JVM, so later tests reuse the running server and its port.
     */
    private static Object feedServer;

    /**
     * The last activity launched; recreate works on it.
     */
    private static ActivityController<MainActivity> controller;

    private AppTestSupport() {
    }

    /** Starts the feed stand-in once per JVM and points the app's HTTP proxy at it. */
    public static synchronized void startFeed() throws Exception {
        if (feedServer == null) {
            // FeedServer sits in the default package of stubs/feed, so it is reached by name.
            Class<?> server = Class.forName("FeedServer", true, ClassLoader.getSystemClassLoader());
            // Started on port 0 with the sample data directory; the port actually in use is read
            // back on the next line.
            feedServer = server.getMethod("start", int.class, File.class).invoke(null, 0, new File("stubs/feed/data"));
            int port = (Integer) server.getMethod("port").invoke(feedServer);
            // The platform's URL connections honour these properties, so every http request the
            // app makes goes to the local server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        startFeed();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
    }

    /** Re-creates the launched activity as a rotation does, and returns the new one once it settles. */
    public static MainActivity recreate() throws Exception {
        controller.recreate();
        // One pump of the main looper lets the new activity finish restoring before it is
        // returned.
        waitFor(() -> true);
        return controller.get();
    }

    /** Steps the fixture to the day whose title is given and taps the match in that row. */
    public static void openMatch(MainActivity activity, String day, int match) throws Exception {
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llMatchesFixture);
        waitFor(() -> rows.getChildCount() > 0);
        TextView title = (TextView) activity.findViewById(R.id.nav_bar_title_date);
        // At most 20 taps; if the day is never reached, the row is tapped on whatever day is then
        // showing.
        for (int i = 0; i < 20 && !title.getText().toString().equals(day); i++) {
            activity.findViewById(R.id.nav_calendar_next).performClick();
        }
        // Each match takes two children of the list, so match n's row is child 2n.
        rows.getChildAt(2 * match).performClick();
        waitFor(() -> true);
    }

    /** Opens the played match with the full event feed (Brasil 3 x 1 Croácia) up to its menu. */
    public static MainActivity openDetailedMatch() throws Exception {
        final MainActivity activity = launch().get();
        openMatch(activity, "QUINTA-FEIRA 3/12", 0);
        // The stats menu becoming visible shows that the match screen has loaded its data.
        waitFor(() -> activity.findViewById(R.id.llStatsMenu).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps a view, found by id in the screen on top, and lets the app settle. */
    public static void tap(MainActivity activity, int id) throws Exception {
        top(activity).findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * Leaves the screen on top through the groups tab and comes back to it with back, as a user
     * does: the screens of the back stack keep their fragments and get new views.
     */
    public static View leaveAndReturn(MainActivity activity) throws Exception {
        activity.findViewById(R.id.tab_toGroups).performClick();
        waitFor(() -> true);
        activity.onBackPressed();
        waitFor(() -> true);
        return top(activity);
    }

    /** The view of the screen on top of the content container. */
    public static View top(MainActivity activity) {
        List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Scanned from the newest fragment down. Null entries and screens that currently have no
        // view are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null && fragments.get(i).getId() == R.id.main_content_placeholder && fragments.get(i).getView() != null) {
                return fragments.get(i).getView();
            }
        }
        throw new AssertionError("no screen");
    }

    /** The screen on top, checked to be the only view in the content container. */
    public static android.support.v4.app.Fragment onlyScreen(MainActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_content_placeholder);
        android.support.v4.app.Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_placeholder);
        // Exactly one child shows that no view of a replaced screen was left behind.
        assertEquals(1, container.getChildCount());
        assertSame(screen.getView(), container.getChildAt(0));
        return screen;
    }

    /** The page of a team pager whose own team (txtTeam) is the one named. */
    public static View page(ViewPager pager, String team) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are the pager's current children, so only the pages it holds right now can be
            // found.
            if (((TextView) pager.getChildAt(i).findViewById(R.id.txtTeam)).getText().toString().equals(team)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + team);
    }

    /** Takes the step with the feed out of reach (its proxy a closed port) and lets its requests end. */
    public static void offline(Callable<?> step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and closing the socket at once yields a port with nothing listening.
        // Requests then fail with a refused connection instead of reaching the feed.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            step.call();
            // Waits while still offline, so the requests the step started fail against the closed
            // port.
            waitForRequests();
        } finally {
            // Restored in finally so a failing step does not leave later tests offline.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Runs the app until the answers of the requests made so far, or on its way, have been handled. */
    public static void waitForRequests() throws Exception {
        waitFor(() -> true);
        // A one-element array lets the anonymous task set the flag that the lambda reads.
        final boolean[] done = {false};
        // AsyncTask runs its tasks one at a time, so this one ends after the app's requests.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty seconds in all, checking every 20 ms after each pump of the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs every main-thread message queued so far, including onPostExecute of tasks that
            // have finished.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // A last check, so a condition that turns true right at the deadline still passes.
        assertTrue("timed out waiting", condition.call());
    }

    /** The texts of all TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Depth first, so nested rows are expanded in place and the texts keep child order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Writes what the view shows to target/screenshots/NAME.png. */
    public static File screenshot(View view, String name) throws Exception {
        // Needs a laid-out view; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots when it does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
