/*
 * Checks that the activity starts on the scores section with a matching title and that the menu
 * holds eight entries. Choosing each entry in turn must put the expected fragment class in the
 * container and copy that entry's title into the activity title.
 */
package com.ralvirex.mlblivescore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.Menu;

import com.ralvirex.mlblivescore.App;
import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.fragment.AboutFragment;
import com.ralvirex.mlblivescore.fragment.ArchiveFragment;
import com.ralvirex.mlblivescore.fragment.NewsFragment;
import com.ralvirex.mlblivescore.fragment.PlayersFragment;
import com.ralvirex.mlblivescore.fragment.SchedulesFragment;
import com.ralvirex.mlblivescore.fragment.ScoresFragment;
import com.ralvirex.mlblivescore.fragment.StandingsFragment;
import com.ralvirex.mlblivescore.fragment.TopWinnersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnScoresAndEachMenuItemOpensItsSection() throws Exception {
        MainActivity activity = App.start();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(ScoresFragment.class, shown.getClass());
        assertEquals("Scores", activity.getTitle().toString());

        Menu menu = shadowOf(activity).getOptionsMenu();
        // Eight matches the cases in MainActivity's switch. Adding a menu item without extending
        // the sections array below fails here or in the loop.
        assertEquals(8, menu.size());
        Class<?>[] sections = {ScoresFragment.class, SchedulesFragment.class, StandingsFragment.class,
                NewsFragment.class, PlayersFragment.class, TopWinnersFragment.class,
                ArchiveFragment.class, AboutFragment.class};
        // The array order must follow the menu resource's item order, because entries are paired
        // by index. Opening Scores first also checks that re-opening the section already shown
        // still yields a ScoresFragment.
        for (int i = 0; i < sections.length; i++) {
            String title = menu.getItem(i).getTitle().toString();
            assertEquals(sections[i], App.open(activity, title).getClass());
            assertEquals(title, activity.getTitle().toString());
        }
    }
}
