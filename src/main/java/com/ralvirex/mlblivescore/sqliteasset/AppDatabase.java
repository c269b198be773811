/*
 * Read and write access to a bundled SQLite database of team colours, matches and standings,
 * opened through SQLiteAssetHelper under the name "mlb" at schema version 5. Most query methods
 * build a SQLiteQueryBuilder over one table, move the cursor to its first row and hand the open
 * cursor to the caller, who must close it. A match counts as played when teamA_score is set, which
 * splits schedules from scores. The update time is read from the earliest unplayed match, and
 * updateDB applies raw SQL batches.
 */
package com.ralvirex.mlblivescore.sqliteasset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class AppDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "mlb";
    private static final int DATABASE_VERSION = 5;

    public AppDatabase(Context context){
        // The null factory argument means cursors come from SQLite's default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Cursor getAllTeamColor(){

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id", "team_name", "color_code"};
        String sqlTables = "team_colors";

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, null, null,
                null, null, null);

        // Positioning on the first row lets callers read at once; on an empty result moveToFirst
        // returns false and the cursor is still returned, so callers should check getCount before
        // reading.
        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getTeamColor(String team_name){

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id", "color_code"};
        String sqlTables = "team_colors";
        String sqlWhere = "team_name=?";
        // String.valueOf turns a null name into the text "null", so the bound argument is never
        // null and a null name matches only a team literally named "null".
        String[] sqlWhereArgs = {String.valueOf(team_name)};

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, sqlWhereArgs,
                null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getTeamScore(int matchId) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id", "teamA_score", "teamB_score"};
        String sqlTables = "matches";
        // The id is concatenated straight into the clause, with no selection arguments.
        String sqlWhere = "_id=" + matchId;

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, null,
                null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getSchedules(){
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Each logo column is the first character of the team name, so "Boston" gives "B".
        String[] sqlSelect = {"_id",
                            "substr(teamA, 1, 1) as teamA_logo",
                            "teamA",
                            "substr(teamB, 1, 1) as teamB_logo",
                            "teamB",
                            "date_time"};

        String sqlTables = "matches";
        String sqlWhere = "teamA_score is null";

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, null,
                null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getSchedulesByDate(long dateTime) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id", "teamH", "teamA", "date_time"};
        String sqlTables = "matches";

        // The window is 86400 units wide and inclusive at both ends. For example, dateTime 1000
        // matches date_time from 1000 through 87400, so a match starting exactly at the next
        // window's start appears in both days.
        long endTime =  (24 * 60 * 60) + dateTime;
        String sqlWhere = "date_time>=" + dateTime + " and date_time<=" + endTime;

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, null,
                null, null, "date_time");

        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getScores(){
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id",
                "substr(teamA, 1, 1) as teamA_logo",
                "teamA",
                "teamA_score",
                "substr(teamB, 1, 1) as teamB_logo",
                "teamB",
                "teamB_score"};

        String sqlTables = "matches";
        String sqlWhere = "teamA_score is not null";

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, null,
                null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getScoresByDate(long dateTime) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id",
                "substr(teamA, 1, 1) as teamA_logo",
                "teamA",
                "teamA_score",
                "substr(teamB, 1, 1) as teamB_logo",
                "teamB",
                "teamB_score"};

        String sqlTables = "matches";

        long endTime =  (24 * 60 * 60) + dateTime;
        // Same inclusive one-day window as getSchedulesByDate, restricted to played matches.
        String sqlWhere = "date_time>=" + dateTime + " and date_time<=" +
                endTime + " and teamA_score is not null";

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, null,
                null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getStandings() {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id", "league_key", "league_title", "rank",
                "team", "match_played", "match_wins", "match_losses",
                "match_behind", "winning_percentage"};
        String sqlTables = "standings";

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, null, null,
                null, null, null);
        // Rows come back in whatever order SQLite returns them, since no sort order is given.
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Unlike the cursor-returning queries, this method closes its own cursor and returns a plain
     * value.
     */
    public long getStartUpdateTime(){

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"date_time"};
        String sqlTables = "matches";
        String sqlWhere = "teamA_score is null";

        builder.setTables(sqlTables);
        Cursor cursor = builder.query(db, sqlSelect, sqlWhere, null,
                null, null, "date_time");
        // Time of the earliest unplayed match in date order, or 0 if there is none
        long startTime = 0;
        if (cursor.moveToFirst()) {
            startTime = cursor.getLong(cursor.getColumnIndex("date_time"));
        }
        cursor.close();
        return startTime;
    }

    public void saveScores(){

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("teamA", "Brazil");
        contentValues.put("teamA_score", "1");
        contentValues.put("teamB", "Argentina");
        contentValues.put("teamB_score", "2");
        contentValues.put("day", "Thu");
        contentValues.put("date", "16/06/2014");
        contentValues.put("match_link", "http://google.com");

        // The row goes to a "scores" table, not to matches, so it does not appear in getScores or
        // getScoresByDate.
        db.insert("scores", null, contentValues);

        // Closing releases the helper's database; a later getReadableDatabase or
        // getWritableDatabase call reopens it.
        db.close();

    }

    public void updateDB(String sql) {

        SQLiteDatabase db = getWritableDatabase();

        // Statements are split on every semicolon, so a semicolon inside a quoted literal would
        // cut that statement in two. Java's split drops trailing empty strings, so a final
        // semicolon adds no empty statement.
        String[] queryStatements = sql.split(";");

        for (String query:queryStatements) {
            // Each statement runs on its own with no transaction, so a failure partway leaves the
            // earlier statements applied.
            db.execSQL(query);
        }

        db.close();
    }
}
