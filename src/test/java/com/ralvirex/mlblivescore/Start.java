/*
 * Launches the app through App.start and may open the section named by the "section" system
 * property. It then prints the title, the menu entries, the visible screen content and the latest
 * toast to standard output. print walks the content view depth-first and skips hidden views
 * together with their children. For each view it prints a text view's text, or whatever a WebView
 * was last given.
 */
package com.ralvirex.mlblivescore;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric as Android launches it and prints what its screen shows. Run
 * only when asked (README): mvn -q test -Dtest=Start [-Dsection=News]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = App.start();
        // An absent property gives the empty string, which keeps the Scores section that start
        // shows.
        String section = System.getProperty("section", "");
        if (!section.isEmpty()) {
            // Clearing toasts first means a toast printed at the end came from opening this
            // section, not from the start-up load.
            ShadowToast.reset();
            // A name that matches no menu title, compared ignoring case, opens nothing, and the
            // output stays on Scores.
            App.open(activity, section);
        }

        System.out.println("Title: " + activity.getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder sections = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            sections.append(" [").append(menu.getItem(i).getTitle()).append("]");
        }
        System.out.println(sections);
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, so views set to GONE, such as loading text,
        // don't appear in the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView filled through loadDataWithBaseURL prints its HTML. Otherwise it prints the
        // last URL it loaded, which is null if it loaded nothing.
        if (view instanceof WebView) {
            ShadowWebView webView = shadowOf((WebView) view);
            System.out.println(webView.getLastLoadDataWithBaseURL() != null
                    ? "WebView page: " + webView.getLastLoadDataWithBaseURL().data
                    : "WebView URL: " + webView.getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
