/*
 * Binds schedule rows from a cursor (columns _id, date_time, teamH, teamA) to team names, logos
 * and the match time, and lets the user set a reminder before an upcoming match. The bell opens a
 * dialog whose two pickers choose hours and ten-minute steps before the match. OK schedules an
 * AlarmManager broadcast to AlarmReceiver and stores the choice in the PREF_ALARM preferences
 * under the match id plus "a", "h" and "m"; Remove cancels both. The match id is the PendingIntent
 * request code, so setAlarm and cancelAlarm address the same alarm.
 */
package com.ralvirex.mlblivescore.adapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.utils.AlarmReceiver;
import com.ralvirex.mlblivescore.utils.Constants;
import com.ralvirex.mlblivescore.utils.Utils;
import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleAdapter extends CursorAdapter {
    private Context mContext;
    private AlertDialog.Builder builder;
    private Constants mConstants = Constants.getInstance();
    private LayoutInflater mInflater;
    private View alertView;
    private SharedPreferences sp;
    /**
     * Shared by every row; bindView and each bell click overwrite them with the current match's
     * saved values.
     */
    private int mHour;
    private int mMinute;

    public ScheduleAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        TextView textView;
        final int matchId = cursor.getInt(cursor.getColumnIndex("_id"));
        // date_time is in seconds; it is scaled to milliseconds and then shifted by a fixed
        // 7200000 ms. The result decides whether the bell is shown, and the reminder offset is
        // subtracted from it.
        final long matchTime = cursor.getLong(cursor.getColumnIndex("date_time")) * 1000 + 7200000;

        // Team Home
        final int teamH = Integer.parseInt(cursor.getString(cursor.getColumnIndex("teamH")));
        String[] tInfo = mConstants.teamInfo.get(teamH);
        // A team id missing from teamInfo is logged to Crashlytics and a crash is forced; the
        // return stops binding the rest of the row.
        if (tInfo == null) {
            Crashlytics.log("TeamID: " + teamH);
            Crashlytics.getInstance().crash();
            return;
        }
        final String teamHName = tInfo[1];
        ImageView iv = view.findViewById(R.id.teamH_logo);
        iv.setImageResource(mConstants.teamLogo.get(teamH));

        textView = view.findViewById(R.id.teamH);
        textView.setText(teamHName);

        // Team Away
        final int teamA = Integer.parseInt(cursor.getString(cursor.getColumnIndex("teamA")));
        tInfo = mConstants.teamInfo.get(teamA);
        if (tInfo == null) {
            Crashlytics.log("TeamID: " + teamA);
            Crashlytics.getInstance().crash();
            return;
        }
        final String teamAName = tInfo[1];
        iv = view.findViewById(R.id.teamA_logo);
        iv.setImageResource(mConstants.teamLogo.get(teamA));

        textView = view.findViewById(R.id.teamA);
        textView.setText(teamAName);

        // match time
        textView = view.findViewById(R.id.schedule_time);
        textView.setText(Utils.getTimeInCurrentTimeZone(matchTime));

        // alarm button
        sp = mContext.getSharedPreferences(Constants.PREF_ALARM, Context.MODE_PRIVATE);

        // Defaults when nothing is saved are 0 hours and minute index 1, which the picker shows as
        // "10", so ten minutes before the match.
        mHour = sp.getInt(matchId + "h", 0);
        mMinute = sp.getInt(matchId + "m", 1);

        final ImageView ivAlarm = view.findViewById(R.id.iv_alarm);
        // Grey is set first so a recycled view never keeps the alarm colour of another match.
        ivAlarm.setColorFilter(ContextCompat.getColor(context, R.color.grey));

        if (System.currentTimeMillis() >= matchTime) { // match already started: hide alarm and clear its settings
            ivAlarm.setVisibility(View.GONE);
            sp.edit().remove(matchId + "a").remove(matchId + "h").remove(matchId + "m").apply();
        } else {
            // A recycled view may have hidden the icon for a match that had already started.
            ivAlarm.setVisibility(View.VISIBLE);
            if (sp.getBoolean(matchId + "a", false)) {
                ivAlarm.setColorFilter(ContextCompat.getColor(context, R.color.alarm));
            }

            ivAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // load this match's saved offsets, the fields hold the last bound row's values
                    mHour = sp.getInt(matchId + "h", 0);
                    mMinute = sp.getInt(matchId + "m", 1);

                    // A fresh picker layout is inflated on each click, without a parent, because
                    // the dialog hosts it.
                    alertView = mInflater.inflate(R.layout.time_picker, null);
                    final NumberPicker npHour = alertView.findViewById(R.id.np_hour);
                    npHour.setMaxValue(15);
                    npHour.setMinValue(0);
                    npHour.setValue(mHour);

                    final NumberPicker npMinute = alertView.findViewById(R.id.np_minute);
                    // The minute picker's value is an index from 0 to 5 over these labels, and one
                    // step is ten minutes.
                    String[] minutesName = new String[]{"00", "10", "20", "30", "40", "50"};
                    npMinute.setDisplayedValues(minutesName);
                    npMinute.setMinValue(0);
                    npMinute.setMaxValue(minutesName.length - 1);
                    npMinute.setValue(mMinute);

                    builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Notify me:");
                    builder.setMessage(getAlarmMessage(mHour, mMinute));
                    builder.setView(alertView);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            int selectedHour = npHour.getValue();
                            int selectedMinute = npMinute.getValue();
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                            // Worked example: hours 1 and minute index 3 give 3600000 + 3 * 10 *
                            // 60000 = 5400000 ms, so the alarm is set 90 minutes before matchTime.
                            cal.setTimeInMillis(
                                    matchTime -
                                            (selectedHour * 3600000) -
                                            (selectedMinute * 10 * 60000)
                            );

                            // Uses the same request code as any earlier alarm for this match, so
                            // AlarmManager replaces that alarm rather than adding a second one.
                            setAlarm(cal.getTimeInMillis(), matchId, teamHName, teamAName, matchTime);

                            // Saved after scheduling so later binds colour the bell and the dialog
                            // reopens on these values.
                            sp.edit().putBoolean(matchId + "a", true)
                                    .putInt(matchId + "h", selectedHour)
                                    .putInt(matchId + "m", selectedMinute)
                                    .apply();
                            ivAlarm.setColorFilter(ContextCompat.getColor(mContext, R.color.alarm));

                            Toast.makeText(mContext, "Notification updated for " + teamAName + " @ " + teamHName, Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancels the alarm first, then clears all three keys so that bindView
                            // shows the bell in grey.
                            cancelAlarm(matchId);
                            sp.edit().remove(matchId + "a").remove(matchId + "h").remove(matchId + "m").apply();
                            ivAlarm.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.show();


                    // Added after show(); each change rebuilds the message from both pickers, so
                    // the text follows the selection before OK is pressed.
                    npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                            alert.setMessage(getAlarmMessage(newVal, npMinute.getValue()));
                        }
                    });

                    npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                            alert.setMessage(getAlarmMessage(npHour.getValue(), newVal));
                        }
                    });
                }
            });
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Only inflates the row; all data is filled in by bindView, which the CursorAdapter calls
        // for each row.
        return mInflater.inflate(R.layout.item_schedule, viewGroup, false);
    }

    private void cancelAlarm(int matchId) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        // An intent with the same component and request code matches the one made in setAlarm,
        // since PendingIntent matching ignores extras; the alarm and the PendingIntent itself are
        // both cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, matchId, alarmIntent, 0);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * Builds the dialog message from an hour count and a ten-minute index: (0,0) gives "When match
     * starts", (1,0) "Before 1 Hour", (2,3) "Before 2 Hours, 30 Minutes" and (0,2) "Before 20
     * Minutes".
     */
    private String getAlarmMessage(int selectedHour, int selectedMinute) {
        String textHour = "Before ";
        String textMinute = "";
        if (selectedHour == 0 && selectedMinute == 0) {
            textHour = "When match starts";
        } else {
            if (selectedHour > 0) {
                if (selectedHour == 1)
                    textHour += selectedHour + " Hour";
                else
                    textHour += selectedHour + " Hours";
            }
            if (selectedMinute > 0) {
                int m = selectedMinute * 10;
                if (selectedHour == 0)
                    textMinute = m + " Minutes";
                else
                    textMinute = ", " + m + " Minutes";
            }

            textHour += textMinute;
        }
        return textHour;
    }

    /**
     * The bundle carries the match id, both team names and the match time to AlarmReceiver.
     */
    private void setAlarm(long timeInMillis, int matchId, String teamHName, String teamAName, long matchTime) {
        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        Bundle b = new Bundle();
        b.putInt("match_id", matchId);
        b.putString("teamH", teamHName);
        b.putString("teamA", teamAName);
        b.putLong("match_time", matchTime);
        alarmIntent.putExtras(b);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, matchId, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time
            // arrives.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }
}
