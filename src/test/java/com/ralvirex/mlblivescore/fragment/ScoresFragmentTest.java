/*
 * Opens the Scores section against the site server and checks the list of games it builds. Games
 * come in pages: the newest page shows first, the left arrow loads older pages and the right arrow
 * newer ones. Each arrow hides at its end of the range. matchIds reads the first element of each
 * adapter item to compare whole pages in order. click taps a view and then settles so the page
 * load finishes.
 */
package com.ralvirex.mlblivescore.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.App;
import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.activity.MainActivity;
import com.ralvirex.mlblivescore.activity.ScoreDetailActivity;
import com.ralvirex.mlblivescore.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoresFragmentTest {
    private MainActivity activity;
    private ScoresFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        activity = App.start();
        fragment = (ScoresFragment) App.open(activity, "Scores");
        list = fragment.getView().findViewById(R.id.list);
    }

    private String[] matchIds() {
        String[] ids = new String[list.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            // Each adapter item is a String array for one game, and index 0 holds its match id.
            ids[i] = ((String[]) list.getAdapter().getItem(i))[0];
        }
        return ids;
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        App.settle();
    }

    @Test
    public void showsTheNewestPlayedGamesFirstAndLiveScoresInRed() {
        // Page 0 of round 1117: the live game 3112 first; the upcoming 3113 is left out.
        assertEquals("3112 3111 3110 3109", String.join(" ", matchIds()));
        // Row 0 is the live game. Its start is given in epoch milliseconds and formatted with the
        // same Utils calls, so the check holds in any time zone.
        View live = App.row(list, 0);
        long start = 1553991000000L;
        assertEquals(Utils.getDateInCurrentTimeZone(start), App.text(live, R.id.score_date));
        assertEquals(Utils.getTimeInCurrentTimeZone(start), App.text(live, R.id.score_time));
        assertEquals("Reds", App.text(live, R.id.teamH));
        assertEquals("5", App.text(live, R.id.teamH_score));
        assertEquals("Pirates", App.text(live, R.id.teamA));
        assertEquals("4", App.text(live, R.id.teamA_score));
        int red = ContextCompat.getColor(activity, R.color.red_light);
        int grey = ContextCompat.getColor(activity, R.color.grey);
        // A live game's scores are drawn in red_light, and a finished game's in grey, checked here
        // on row 1's away score.
        assertEquals(red, ((TextView) live.findViewById(R.id.teamH_score)).getCurrentTextColor());
        assertEquals(grey, ((TextView) App.row(list, 1).findViewById(R.id.teamA_score)).getCurrentTextColor());
        // tv_wait must be hidden once the page has loaded.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_wait).getVisibility());
    }

    @Test
    public void arrowsPageToOlderAndNewerGames() {
        View left = fragment.getView().findViewById(R.id.img_left);
        View right = fragment.getView().findViewById(R.id.img_right);
        // On the newest page only the left arrow shows.
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        click(R.id.img_left);
        assertEquals("3108 3107 3106 3105 3104", String.join(" ", matchIds()));
        click(R.id.img_left);
        assertEquals("3103 3102 3101", String.join(" ", matchIds()));
        // The third page is the oldest, so the left arrow hides and the right one returns.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        click(R.id.img_right);
        click(R.id.img_right);
        assertEquals("3112 3111 3110 3109", String.join(" ", matchIds()));
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void aSecondTapBeforeTheFirstPageLoadsListsOnlyTheLastPage() {
        // The first tap is not settled, so both loads are pending when settle runs. The list must
        // show the page two steps back on its own, with no rows mixed in from the page in between.
        fragment.getView().findViewById(R.id.img_left).performClick();
        click(R.id.img_left);
        assertEquals("3103 3102 3101", String.join(" ", matchIds()));
    }

    @Test
    public void pullToRefreshReloadsOnlyTheNewestPage() throws Exception {
        click(R.id.img_left);
        // With the site closed any fetch fails, so what changes after a refresh shows whether one
        // was attempted.
        App.site.close();
        fragment.onRefresh();
        App.settle();
        // On an older page the refresh leaves the five rows in place, so it did not reload that
        // page.
        assertEquals(5, list.getAdapter().getCount());

        // Going back to the newest page with the site down fails to load. After the refresh the
        // list is empty, the str_no_score toast shows and the wait text is hidden, so a failed
        // load leaves no loading text behind.
        click(R.id.img_right);
        fragment.onRefresh();
        App.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.str_no_score), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_wait).getVisibility());
    }

    @Test
    public void tappingAGameOpensItsBoxScore() {
        list.performItemClick(App.row(list, 0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The link is built from the match id, and highlight is the string "true" for the live
        // game. ScoreDetailActivity's refresh depends on this flag.
        assertEquals("http://www.scoresway.com/?sport=baseball&page=match&id=3112", intent.getStringExtra("link"));
        assertEquals("true", intent.getStringExtra("highlight"));
    }
}
