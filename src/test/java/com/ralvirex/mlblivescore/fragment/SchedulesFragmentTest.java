/*
 * Seeds the app's matches table with two games, one starting tomorrow at noon and one yesterday at
 * noon, then opens the Schedules section. The tests drive it through its arrow buttons, list rows
 * and alarm dialog. The arrows move one day, each day lists only its own game, and a row's alarm
 * icon shows only for a game not yet started. Accepting the dialog schedules an AlarmManager alarm
 * and stores the choice in the PREF_ALARM preferences. The keys are the match id with suffixes a,
 * h and m, and firing the alarm posts a notification and clears those keys.
 */
package com.ralvirex.mlblivescore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ralvirex.mlblivescore.App;
import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.activity.MainActivity;
import com.ralvirex.mlblivescore.sqliteasset.AppDatabase;
import com.ralvirex.mlblivescore.utils.Constants;
import com.ralvirex.mlblivescore.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SchedulesFragmentTest {
    /**
     * One day in milliseconds, used to place the games and to move the fragment's calendar.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private MainActivity activity;
    private SchedulesFragment fragment;
    private SharedPreferences sp;
    private long tomorrowNoon;

    @Before
    public void setUp() throws Exception {
        activity = App.start();
        // Builds tomorrow at 12:00:00.000 local time. Zeroing seconds and milliseconds keeps the
        // stored start exact after the division by 1000, so times shown and scheduled later equal
        // ones computed from tomorrowNoon.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        tomorrowNoon = cal.getTimeInMillis();
        // A game tomorrow (Red Sox at Yankees) and one that started yesterday (Diamondbacks at
        // Dodgers), stored as the app stores them: start in seconds, less 7200.
        AppDatabase db = new AppDatabase(activity);
        // Match 101 is the game whose preference keys (101a, 101h, 101m) the reminder tests read.
        addGame(db, 101, 1, 2, tomorrowNoon);
        addGame(db, 102, 28, 30, tomorrowNoon - 2 * DAY);
        db.close();
        sp = activity.getSharedPreferences(Constants.PREF_ALARM, Context.MODE_PRIVATE);
        // The section opens only after the inserts, so its first query already sees both games.
        fragment = (SchedulesFragment) App.open(activity, "Schedules");
    }

    private static void addGame(AppDatabase db, int id, int home, int away, long startMillis) {
        ContentValues game = new ContentValues();
        game.put("_id", id);
        game.put("teamH", home);
        game.put("teamA", away);
        // For tomorrow's game the row holds tomorrowNoon / 1000 - 7200. The tests expect shown
        // times and alarm times to come out from tomorrowNoon itself, so the fragment has to add
        // the 7200 seconds back.
        game.put("date_time", startMillis / 1000 - 7200);
        db.getWritableDatabase().insert("matches", null, game);
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        // Settling after each click lets the day's query and the list update finish before the
        // assertions read them.
        App.settle();
    }

    private View row() {
        ListView list = fragment.getListView();
        // Each shown day is expected to hold exactly one seeded game. A second row would mean
        // another day's game got through the day filter.
        assertEquals(1, list.getAdapter().getCount());
        return App.row(list, 0);
    }

    @Test
    public void showsTodayAndTheArrowsMoveOneDay() {
        Calendar today = Calendar.getInstance();
        // The week-day label ends with a comma and a space, because the date follows it in a
        // separate view.
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(today.getTime()) + ", ",
                App.text(fragment.getView(), R.id.tvWeek));
        assertEquals(new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(today.getTime()),
                App.text(fragment.getView(), R.id.tvDate));

        // No game was seeded for today, so one step right is needed to reach tomorrow's game.
        click(R.id.img_right);
        View game = row();
        assertEquals("Yankees", App.text(game, R.id.teamH));
        assertEquals("Red Sox", App.text(game, R.id.teamA));
        assertEquals(Utils.getTimeInCurrentTimeZone(tomorrowNoon), App.text(game, R.id.schedule_time));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_alarm).getVisibility());

        // Two steps left from tomorrow reach yesterday, whose game has started, so its alarm icon
        // is gone.
        click(R.id.img_left);
        click(R.id.img_left);
        game = row();
        assertEquals("Dodgers", App.text(game, R.id.teamH));
        assertEquals(View.GONE, game.findViewById(R.id.iv_alarm).getVisibility());
    }

    @Test
    public void aRowRecycledFromAStartedGameShowsTheAlarmOfAFutureOne() {
        click(R.id.img_left);
        View started = row();
        click(R.id.img_right);
        click(R.id.img_right);
        ListView list = fragment.getListView();
        // Passing the started game's row as convertView checks that the adapter sets the icon back
        // to visible when it reuses a row. Otherwise the GONE state from the earlier game would
        // stay.
        View future = list.getAdapter().getView(0, started, list);
        assertEquals("Yankees", App.text(future, R.id.teamH));
        assertEquals(View.VISIBLE, future.findViewById(R.id.iv_alarm).getVisibility());
    }

    @Test
    public void leftArrowStopsAtTheEarliestDate() throws Exception {
        // cal is the fragment's private current date. Reflection sets it next to the earliest date
        // without one click per day.
        Field cal = SchedulesFragment.class.getDeclaredField("cal");
        cal.setAccessible(true);
        ((Calendar) cal.get(fragment)).setTimeInMillis(1519254000000L + DAY);
        // The test treats 1519254000000 ms as the earliest date. cal is set one day later, so the
        // first left click lands on that date and the second must not move further back.
        String earliest = new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(1519254000000L);

        click(R.id.img_left);
        assertEquals(earliest, App.text(fragment.getView(), R.id.tvDate));
        click(R.id.img_left);
        assertEquals(earliest, App.text(fragment.getView(), R.id.tvDate));
    }

    private ImageView tomorrowsAlarmIcon() {
        // Moves to tomorrow and returns its only row's alarm icon, where each reminder test
        // begins.
        click(R.id.img_right);
        return (ImageView) row().findViewById(R.id.iv_alarm);
    }

    @Test
    public void reminderIsSetRemovedOrLeftAsItWas() {
        ImageView icon = tomorrowsAlarmIcon();
        icon.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notify me:", shadowOf(dialog).getTitle().toString());
        // With nothing stored for match 101, the dialog opens on a 10-minute offset.
        assertEquals("Before 10 Minutes", shadowOf(dialog).getMessage().toString());
        ((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Hour value 1 and minute value 2 give 60 + 20 = 80 minutes before the start, the "Before
        // 1 Hour, 20 Minutes" case of the message test. The 7200 seconds stored with the game must
        // have been added back for this time to match.
        assertEquals(tomorrowNoon - 80 * 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
        // The keys are the match id plus a for the set flag, h for the hour picker value and m for
        // the minute picker value.
        assertTrue(sp.getBoolean("101a", false));
        assertEquals(1, sp.getInt("101h", -1));
        assertEquals(2, sp.getInt("101m", -1));
        int alarmColor = ContextCompat.getColor(activity, R.color.alarm);
        // Once a reminder exists, the icon is tinted with the alarm colour in SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(alarmColor, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());

        icon.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(5);
        // The negative button discards the dialog: the hour changed to 5 is not stored, and the
        // one alarm stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, sp.getInt("101h", -1));

        icon.performClick();
        // The neutral button removes the reminder: its alarm is cancelled and all three keys are
        // deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        App.settle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(sp.contains("101a") || sp.contains("101h") || sp.contains("101m"));
    }

    @Test
    public void alarmMessageNamesTheChosenOffset() {
        ImageView icon = tomorrowsAlarmIcon();
        // Each pair is the {hour, minute} values stored before the dialog opens, and the message
        // is built from them. So {0, 0} reads as at start, {0, 3} as 30 minutes, {1, 2} as 1 hour
        // and 20 minutes, and {2, 0} uses the plural "Hours".
        int[][] choices = {{0, 0}, {1, 0}, {2, 0}, {0, 3}, {1, 2}};
        String[] messages = {"When match starts", "Before 1 Hour", "Before 2 Hours",
                "Before 30 Minutes", "Before 1 Hour, 20 Minutes"};
        for (int i = 0; i < choices.length; i++) {
            sp.edit().putInt("101h", choices[i][0]).putInt("101m", choices[i][1]).commit();
            icon.performClick();
            assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void firedReminderPostsTheGameAndClearsItsChoice() {
        ImageView icon = tomorrowsAlarmIcon();
        icon.performClick();
        // Accepting without touching the pickers stores the offset the dialog opened with. This
        // test needs only some alarm to fire.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Firing delivers the alarm's PendingIntent as Android would at the trigger time, and
        // settling lets the work it starts finish.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        App.settle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title puts the away team before "@" and the home team after it, so the teamA and
        // teamH order set in addGame matters.
        assertEquals("Red Sox @ Yankees", shadowOf(notification).getContentTitle().toString());
        assertEquals("Game starting at " + Utils.getTimeInCurrentTimeZone(tomorrowNoon) + "!",
                shadowOf(notification).getContentText().toString());
        // A fired reminder removes its stored choice in the same way as the neutral button.
        assertFalse(sp.contains("101a") || sp.contains("101h") || sp.contains("101m"));
    }
}
