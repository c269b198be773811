/*
 * Runs every query of AppDatabase against the database the app ships, under Robolectric, with a
 * new AppDatabase made before each test and closed after it. The first test checks row counts and
 * sample values, then that saveScores and updateDB change stored rows. The second test inserts its
 * own matches around a start time to check which rows fall in one day's window and in what order.
 */
package com.ralvirex.mlblivescore.sqliteasset;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void setUp() {
        db = new AppDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Returns the row count and closes the cursor at once, so it suits only cursors whose rows are
     * not read afterwards.
     */
    private int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void everyQueryRunsOnTheShippedDatabase() {
        assertEquals(4, count(db.getAllTeamColor()));
        // The value is read without moveToFirst, so this relies on getTeamColor, like getTeamScore
        // below, handing back a cursor already on its first row.
        Cursor color = db.getTeamColor("Yankees");
        assertEquals("#0C2340", color.getString(color.getColumnIndex("color_code")));
        color.close();
        Cursor score = db.getTeamScore(1);
        assertEquals(7, score.getInt(score.getColumnIndex("teamA_score")));
        score.close();
        assertEquals(3, count(db.getSchedules()));
        assertEquals(2, count(db.getScores()));
        assertEquals(3, count(db.getStandings()));
        // The shipped games are stored in seconds less 7200: two played on 2019-03-28 UTC, and
        // the earliest of the unplayed ones starts on 2019-03-29 at 02:10 UTC.
        long march28 = 1553731200L - 7200;
        assertEquals(2, count(db.getScoresByDate(march28)));
        // The expected start time is 26 hours and 10 minutes after march28, that is march28 +
        // 94200 seconds.
        assertEquals(march28 + (24 + 2) * 3600 + 10 * 60, db.getStartUpdateTime());

        db.saveScores();
        // The string holds two statements split by ';'; the checks below see both take effect: the
        // day column changes and standings drops from 3 rows to 2.
        db.updateDB("update scores set day='Fri' where teamA='Brazil';delete from standings where rank=2");
        // Read straight from the table with rawQuery so the test sees the stored column itself
        // after the update.
        Cursor saved = db.getReadableDatabase().rawQuery("select day from scores where teamA=?", new String[]{"Brazil"});
        saved.moveToFirst();
        assertEquals("Fri", saved.getString(0));
        saved.close();
        assertEquals(2, count(db.getStandings()));
    }

    @Test
    public void aDaysScheduleTakesBothEndsOfItsWindowInDateOrder() {
        long start = 1900000000L;
        // Inserted out of order: one second before the window, its exact end one day later, its
        // exact start, one second past the end, and one hour in, so only three rows may match and
        // they must come back sorted.
        long[] times = {start - 1, start + 86400, start, start + 86401, start + 3600};
        for (long time : times) {
            ContentValues game = new ContentValues();
            game.put("teamH", 1);
            game.put("teamA", 2);
            game.put("date_time", time);
            db.getWritableDatabase().insert("matches", null, game);
        }
        Cursor day = db.getSchedulesByDate(start);
        assertEquals(3, day.getCount());
        long[] expected = {start, start + 3600, start + 86400};
        for (long time : expected) {
            // No moveToFirst before the loop, so getSchedulesByDate must return its cursor
            // positioned on the earliest row.
            assertEquals(time, day.getLong(day.getColumnIndex("date_time")));
            day.moveToNext();
        }
        day.close();
    }
}
