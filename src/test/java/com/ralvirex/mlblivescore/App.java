package com.ralvirex.mlblivescore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;

import sitestub.SiteServer;

/**
 * Starts the stand-in for the scores site and the news feed, then MainActivity as Android launches
 * it, and chooses sections from its menu as a user does.
 */
public class App {
    public static SiteServer site;

    public static MainActivity start() throws IOException {
        // One stub server is shared across tests. A test that closed it to mimic the site being
        // down gets a fresh one here.
        if (site == null || site.isClosed()) {
            site = SiteServer.start();
        }
        // Background work runs as soon as it is started, so settling the main looper finishes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start, resume and visible, so the options
        // menu exists before open() reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    public static Fragment open(MainActivity activity, String section) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The match ignores case. If no title matches, nothing is opened and whatever the
            // container already holds is returned.
            if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(section)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                settle();
            }
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list's row at position, laid out as the screen shows it. */
    public static View row(ListView list, int position) {
        // Under Robolectric the list is never laid out by a window. Laying it out at 480x2000
        // creates its rows. Only rows that fit in 2000px exist, and child index equals position
        // only while the first row is at the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void settle() {
        // Runs queued tasks plus any posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
