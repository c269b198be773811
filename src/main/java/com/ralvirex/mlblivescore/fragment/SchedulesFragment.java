/*
 * Shows the games for one selected day from a local database, with left and right arrows that step
 * the day back or forward. The cal field holds that day. setWeekDate clamps it to a lower bound
 * and writes its weekday and date into the header. getStartTimeInSeconds turns it into the query
 * time for AppDatabase.getSchedulesByDate, whose cursor a ScheduleAdapter binds to the list. The
 * current cursor and the database stay open until onDestroy closes them.
 */
package com.ralvirex.mlblivescore.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.adapter.ScheduleAdapter;
import com.ralvirex.mlblivescore.sqliteasset.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SchedulesFragment extends ListFragment {

    /**
     * Starts at the current instant; only its year, month and day feed the query.
     */
    private Calendar cal = Calendar.getInstance();

    /**
     * Formats in the device locale as a full month name and two-digit day, e.g. "March 05";
     * weekFormat gives the full weekday name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.getDefault());
    private SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

    private AppDatabase db;

    private Cursor schedules ;
    private ScheduleAdapter adapter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        db = new AppDatabase(getActivity());

        // Needs rootView already assigned, because it looks up the header TextViews there.
        setWeekDate();

        ImageView imgLeft = rootView.findViewById(R.id.img_left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap closes the old cursor and makes a new cursor and adapter.
                cal.add(Calendar.DAY_OF_MONTH,-1);
                setWeekDate();
                // Closing the old cursor before querying again keeps only one cursor open, and the
                // next lines swap in an adapter over the new one.
                schedules.close();
                schedules = db.getSchedulesByDate(getStartTimeInSeconds());
                adapter = new ScheduleAdapter(getActivity(), schedules, 0);
                setListAdapter(adapter);
            }
        });
        ImageView imgRight = rootView.findViewById(R.id.img_right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year ends, so the last day of a month moves to
                // the 1st of the next.
                cal.add(Calendar.DAY_OF_MONTH,1);
                setWeekDate();
                schedules.close();
                schedules = db.getSchedulesByDate(getStartTimeInSeconds());
                adapter = new ScheduleAdapter(getActivity(), schedules, 0);
                setListAdapter(adapter);
            }
        });

        schedules = db.getSchedulesByDate(getStartTimeInSeconds());

        adapter = new ScheduleAdapter(getActivity(), schedules, 0);
        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest cursor is still open, because each arrow tap closed the one before it.
        schedules.close();
        db.close();
    }

    private long getStartTimeInSeconds() {
        // Uses the default time zone, so the time set below is local midnight.
        Calendar startCal = Calendar.getInstance(TimeZone.getDefault());
        // This set call leaves MILLISECOND unchanged, but the division by 1000 below drops it.
        startCal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0,0);

        // Example: local midnight at 1,000,000,000,000 ms gives 1,000,000,000 s, and subtracting
        // 7200 gives 999,992,800, which is two hours earlier.
        return (startCal.getTimeInMillis() / 1000) - 7200;
    }

    private void setWeekDate() {
        // This runs before the header and the query read cal, so both see the clamped value.
        // Repeated left taps at the bound stay on it.
        if(cal.getTimeInMillis() < 1519254000000L) { // earliest selectable date
            cal.setTimeInMillis(1519254000000L);
        }

        Date dateCal = cal.getTime();
        String date = dateFormat.format(dateCal);
        String week = weekFormat.format(dateCal) + ", ";

        // Looked up again on each call, so it relies on rootView from onCreateView.
        TextView tvWeek = rootView.findViewById(R.id.tvWeek);
        tvWeek.setText(week);

        TextView tvDate = rootView.findViewById(R.id.tvDate);
        tvDate.setText(date);
    }

}
