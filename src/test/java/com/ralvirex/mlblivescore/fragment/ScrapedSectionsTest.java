/*
 * Opens Standings, Players and News against the site server and checks the views they build from
 * its pages. It also checks what Standings and News show once the server is closed. Standings
 * fills contentLayout with one box per division, and Players loads one HTML table into a WebView.
 * News lists headline rows and opens the tapped item's link with an ACTION_VIEW intent.
 */
package com.ralvirex.mlblivescore.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.App;
import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrapedSectionsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = App.start();
    }

    private String text(ViewGroup group, int index) {
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    @Test
    public void standingsShowsSixDivisionBoxesRankedWithFigures() {
        LinearLayout content = App.open(activity, "Standings").getView().findViewById(R.id.contentLayout);
        // Six boxes, one per division, and the box at index 5 must be the National League West.
        assertEquals(6, content.getChildCount());
        ViewGroup westBox = (ViewGroup) content.getChildAt(5);
        assertEquals("NATIONAL LEAGUE - WEST", text((ViewGroup) westBox.getChildAt(0), 0));
        // Under the header: a row a team, rank, logo, short name, games, won, lost, behind, pct.
        ViewGroup second = (ViewGroup) westBox.getChildAt(3);
        // null skips the logo slot, an ImageView checked below by its drawable resource. The other
        // slots are text views in the order the comment above gives.
        String[] expected = {"2", null, "Diamondbacks", "162", "85", "77", "21", ".525"};
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != null) {
                assertEquals(expected[i], text(second, i));
            }
        }
        // The logo is checked by the resource its drawable was created from.
        assertEquals(R.drawable.logo_mlb_ari, shadowOf(((ImageView) second.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Seven children in total fixes the box's size, so an extra or missing row fails here.
        assertEquals(7, westBox.getChildCount());
    }

    @Test
    public void standingsShowTheErrorTextWithTheSiteDown() throws Exception {
        App.site.close();
        LinearLayout content = App.open(activity, "Standings").getView().findViewById(R.id.contentLayout);
        // With the server down, the content is a single text view holding err_text instead of any
        // boxes.
        assertEquals(1, content.getChildCount());
        assertEquals(activity.getString(R.string.err_text), text(content, 0));
    }

    @Test
    public void playersShowsTheBattingTableHighestFirst() {
        LinearLayout content = App.open(activity, "Players").getView().findViewById(R.id.contentLayout);
        String table = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        // The data starts directly with the table tag, with nothing before it.
        assertEquals(0, table.indexOf("<table"));
        String first = "<tr><td>Whit Merrifield</td><td>KC</td><td>682</td></tr>";
        String last = "<tr><td>Freddie Freeman</td><td>ATL</td><td>597</td></tr></table>";
        // 10 is the length of "</th></tr>", so the first data row must start right where the
        // header row ends.
        assertEquals(table.indexOf("</th></tr>") + 10, table.indexOf(first));
        // The expected last row must end the data, so the rows run from the highest figure down to
        // this one.
        assertEquals(table.length() - last.length(), table.indexOf(last));
    }

    @Test
    public void newsListsHeadlinesAndOpensTheTappedLink() {
        NewsFragment news = (NewsFragment) App.open(activity, "News");
        ListView list = news.getListView();
        assertEquals(3, list.getAdapter().getCount());
        View item = App.row(list, 1);
        assertEquals("Yankees open with a win over the Orioles", App.text(item, R.id.title));
        assertEquals("Five pitchers combined on a four-hitter in the Bronx.", App.text(item, R.id.description));
        assertEquals(View.GONE, news.getView().findViewById(R.id.tv_wait).getVisibility());

        // Tapping row 1 starts an ACTION_VIEW intent carrying that headline's article link as its
        // data.
        list.performItemClick(item, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://mlb.mlb.com/news/article/yankees-orioles-opener", intent.getDataString());
    }

    @Test
    public void newsShowsTheErrorTextWithTheSiteDown() throws Exception {
        App.site.close();
        NewsFragment news = (NewsFragment) App.open(activity, "News");
        // A failed feed leaves the list empty and keeps tv_wait visible, with its text replaced by
        // err_text.
        assertEquals(0, news.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, news.getView().findViewById(R.id.tv_wait).getVisibility());
        assertEquals(activity.getString(R.string.err_text), App.text(news.getView(), R.id.tv_wait));
    }
}
