/*
 * Opens the Top Winners, Archive and About sections and checks what their WebViews were given.
 * table() opens a section, expects exactly one child in contentLayout, and returns the HTML loaded
 * into it. About is checked by URL instead, since it loads a file from the app's assets.
 */
package com.ralvirex.mlblivescore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvirex.mlblivescore.App;
import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.activity.MainActivity;
import com.ralvirex.mlblivescore.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundledSectionsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = App.start();
    }

    private String table(String section) {
        Fragment fragment = App.open(activity, section);
        LinearLayout content = fragment.getView().findViewById(R.id.contentLayout);
        // A single child means the section added just the one WebView and nothing else, such as an
        // error text view.
        assertEquals(1, content.getChildCount());
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void topWinnersShowsTeamsByFullName() {
        String table = table("Top Winners");
        assertTrue(table.contains("<th bgcolor=\"#33b5e5\">Team</th><th bgcolor=\"#33b5e5\">Wins</th>"));
        assertTrue(table.contains("<tr><td>New York Yankees</td><td>27</td></tr>"));
        // endsWith checks that the table is closed with nothing after it.
        assertTrue(table.endsWith("</table>"));
    }

    @Test
    public void archiveShowsSeasonsWithWinnerAndRunnerUp() {
        String table = table("Archive");
        assertTrue(table.contains("<th bgcolor=\"#33b5e5\">Runner Up</th>"));
        assertTrue(table.contains("<tr><td>2018</td><td>Boston Red Sox</td><td>Los Angeles Dodgers</td></tr>"));
        assertTrue(table.endsWith("</table>"));
    }

    @Test
    public void aboutLoadsTheBundledPage() {
        Fragment fragment = App.open(activity, "About");
        WebView page = fragment.getView().findViewById(R.id.wv_about);
        // About loads an asset URL rather than data, so getLastLoadedUrl is checked. The second
        // assertion reads the same asset through Utils.loadJSONFromAsset to confirm the file
        // exists and holds HTML.
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(Utils.loadJSONFromAsset(activity, "about.html").contains("<html>"));
    }
}
