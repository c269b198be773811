/*
 * Keeps one section fragment in R.id.container and swaps it from the options menu. onCreate
 * inflates the layout and, on a fresh start, shows the scores section. onOptionsItemSelected maps
 * each of eight menu ids to a new fragment and hands it, with the item's title, to showSection.
 * showSection replaces the container's fragment and sets the window title. Ids it doesn't map go
 * to the superclass.
 */
package com.ralvirex.mlblivescore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.fragment.AboutFragment;
import com.ralvirex.mlblivescore.fragment.ArchiveFragment;
import com.ralvirex.mlblivescore.fragment.NewsFragment;
import com.ralvirex.mlblivescore.fragment.PlayersFragment;
import com.ralvirex.mlblivescore.fragment.SchedulesFragment;
import com.ralvirex.mlblivescore.fragment.ScoresFragment;
import com.ralvirex.mlblivescore.fragment.StandingsFragment;
import com.ralvirex.mlblivescore.fragment.TopWinnersFragment;

/**
 * Hosts one section at a time in its container; the options menu switches between them.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A null bundle means a fresh launch. After recreation the fragment manager restores the
        // previous fragment itself, so showing Scores again here would throw away the section the
        // user had open.
        if (savedInstanceState == null) {
            showSection(new ScoresFragment(), getString(R.string.menu_scores));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        // Each case builds a new fragment, so returning to a section rebuilds it from scratch
        // rather than reusing the earlier instance.
        switch (item.getItemId()) {
            case R.id.nav_scores:
                fragment = new ScoresFragment();
                break;
            case R.id.nav_schedules:
                fragment = new SchedulesFragment();
                break;
            case R.id.nav_standings:
                fragment = new StandingsFragment();
                break;
            case R.id.nav_news:
                fragment = new NewsFragment();
                break;
            case R.id.nav_players:
                fragment = new PlayersFragment();
                break;
            case R.id.nav_top_winners:
                fragment = new TopWinnersFragment();
                break;
            case R.id.nav_archive:
                fragment = new ArchiveFragment();
                break;
            case R.id.nav_about:
                fragment = new AboutFragment();
                break;
            default:
                // Ids not mapped here are left to the superclass. Returning true below marks a
                // mapped item as consumed.
                return super.onOptionsItemSelected(item);
        }
        // The item's own title becomes the screen title, so renaming a menu entry in the menu
        // resource also changes the title the tests compare against.
        showSection(fragment, item.getTitle());
        return true;
    }

    private void showSection(Fragment fragment, CharSequence title) {
        // replace drops whatever fragment the container holds, so one section is attached at a
        // time. commit is asynchronous, so the new fragment sits in the container only after the
        // main looper runs, which is why the tests settle before reading it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        setTitle(title);
    }
}
