/*
 * Starts ScoreDetailActivity with the same extras the scores list sends: a game link built from a
 * match id, and a "highlight" flag as the string true or false. The tests then read the HTML
 * handed to its box_score WebView. They cover a finished game's box score, refresh of a live game
 * versus a finished one, and the error text for an id the site server doesn't know.
 */
package com.ralvirex.mlblivescore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralvirex.mlblivescore.App;
import com.ralvirex.mlblivescore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScoreDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        // The returned MainActivity isn't kept. The call is made for starting the site server and
        // making background tasks run as soon as they are started.
        App.start();
    }

    private ScoreDetailActivity open(String matchId, String highlight) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreDetailActivity.class)
                .putExtra("link", "http://www.scoresway.com/?sport=baseball&page=match&id=" + matchId)
                .putExtra("highlight", highlight);
        ScoreDetailActivity activity = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
        // Settling lets the box-score download started during setup finish before a test reads the
        // WebView.
        App.settle();
        return activity;
    }

    private ShadowWebView boxScore(ScoreDetailActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.box_score));
    }

    @Test
    public void showsTheGamesBoxScore() {
        // Each team's row puts its name next to its first score cell, and the table must close
        // right after a last cell holding 4.
        String table = boxScore(open("3101", "false")).getLastLoadDataWithBaseURL().data;
        assertTrue(table.contains("<td style='font-size:12px'>Baltimore Orioles</td><td style='font-size:12px'>0</td>"));
        assertTrue(table.contains("<td style='font-size:12px'>New York Yankees</td><td style='font-size:12px'>1</td>"));
        assertTrue(table.endsWith("<td style='font-size:12px'>4</td></tr></table>"));
    }

    @Test
    public void pullToRefreshReloadsOnlyALiveGame() {
        ScoreDetailActivity live = open("3112", "true");
        // This compares identity, not content. A reload hands the WebView a new data object even
        // when the HTML is equal, so assertNotSame shows that a refresh happened.
        Object before = boxScore(live).getLastLoadDataWithBaseURL();
        live.onRefresh();
        App.settle();
        assertNotSame(before, boxScore(live).getLastLoadDataWithBaseURL());

        // With highlight "false" the refresh must leave the very same load in place, meaning
        // nothing was fetched again.
        ScoreDetailActivity played = open("3101", "false");
        before = boxScore(played).getLastLoadDataWithBaseURL();
        played.onRefresh();
        App.settle();
        assertSame(before, boxScore(played).getLastLoadDataWithBaseURL());
    }

    @Test
    public void unknownGameShowsTheErrorText() {
        ScoreDetailActivity activity = open("9999", "false");
        // The whole page data equals err_text, so on failure the error string replaces the table
        // rather than being added to it.
        assertEquals(activity.getString(R.string.err_text), boxScore(activity).getLastLoadDataWithBaseURL().data);
    }
}
