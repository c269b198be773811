/*
 * Binds score rows, each a String array, into list items. Indexes 1 and 2 are the home and away
 * team ids, looked up in Constants for a name and a logo, and index 3 is a "home - away" score.
 * Index 4 is a start time in epoch seconds or empty, and index 5 set to "true" shows the scores in
 * light red instead of grey. Views are reused when the list recycles them, so each call sets the
 * texts and colours again.
 */
package com.ralvirex.mlblivescore.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.utils.Constants;
import com.ralvirex.mlblivescore.utils.Utils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class ScoreAdapter extends ArrayAdapter<String[]> {
    private Context mContext;
    private int mLayoutResourceId;
    private ArrayList<String[]> mScores;

    private Constants mConstants = Constants.getInstance();

    public ScoreAdapter(Context context, int resource, ArrayList<String[]> scores) {
        super(context, resource, scores);
        this.mContext = context;
        this.mScores = scores;
        this.mLayoutResourceId = resource;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String[] score = mScores.get(position);

        if (convertView == null) {
            final LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(mLayoutResourceId, parent, false);
        }


        // time stays empty for rows without a timestamp, so the time view is cleared.
        String date;
        String time = "";
        if (!score[4].equals("")) {
            // The text is parsed as an int and widened to long by the 1000L factor, e.g.
            // "1500000000" becomes 1500000000000 ms.
            long gameTimeStamp = Integer.parseInt(score[4]) * 1000L;
            date = Utils.getDateInCurrentTimeZone(gameTimeStamp);
            time = Utils.getTimeInCurrentTimeZone(gameTimeStamp);
        } else {
            // no timestamp: aggregate row
            date = "Aggr.";
        }

        TextView tv;
        String[] tInfo;

        // Date & Time
        tv = convertView.findViewById(R.id.score_date);
        tv.setText(date);
        tv = convertView.findViewById(R.id.score_time);
        tv.setText(time);

        // Team Name & Logo
        int teamHIndex = Integer.parseInt(score[1]);
        tInfo = mConstants.teamInfo.get(teamHIndex);

        ImageView ivLogo = convertView.findViewById(R.id.teamH_logo);
        ivLogo.setImageResource(mConstants.teamLogo.get(teamHIndex));

        tv = convertView.findViewById(R.id.teamH);
        // An unknown team id leaves tInfo null; the exception is logged with the raw id, and the
        // name view keeps whatever text it had.
        try {
            tv.setText(tInfo[1]);
        } catch (Exception e) {
            Crashlytics.log(score[1]);
            Crashlytics.logException(e);
        }

        tv = convertView.findViewById(R.id.teamH_score);
        // Split on "-", so "3 - 5" gives "3 " and " 5", trimmed to 3 for home and 5 for away.
        String[] scoreParts = score[3].split("-");
        tv.setText(scoreParts[0].trim());

        int teamAIndex = Integer.parseInt(score[2]);
        tInfo = mConstants.teamInfo.get(teamAIndex);
        ivLogo = convertView.findViewById(R.id.teamA_logo);
        ivLogo.setImageResource(mConstants.teamLogo.get(teamAIndex));

        tv = convertView.findViewById(R.id.teamA);
        try {
            tv.setText(tInfo[1]);
        } catch (Exception e) {
            Crashlytics.log(score[2]);
            Crashlytics.logException(e);
        }

        tv = convertView.findViewById(R.id.teamA_score);
        tv.setText(scoreParts[1].trim());

        // Both branches set a colour so a recycled view does not keep another row's red.
        if (score[5].equals("true")) {
            ((TextView) convertView.findViewById(R.id.teamH_score)).setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
            ((TextView) convertView.findViewById(R.id.teamA_score)).setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
        } else {
            ((TextView) convertView.findViewById(R.id.teamH_score)).setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            ((TextView) convertView.findViewById(R.id.teamA_score)).setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mScores.size();
    }
}
