/*
 * Turns a fired game alarm into a notification: onReceive makes sure the notification channel
 * exists, reads the game id, team names and start time from the intent extras, and posts a
 * notification that opens MainActivity when tapped. It then deletes that game's alarm entries from
 * the PREF_ALARM preferences. initChannels runs first on every broadcast because the channel must
 * exist before anything is posted to it.
 */
package com.ralvirex.mlblivescore.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Every alarm posts under this one id, so a newer game alert replaces an earlier one still
     * showing instead of stacking beside it.
     */
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "Default";
    private static final int CONTENT_REQ_CODE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // make sure the notification channel exists before posting
        initChannels(context);

        // only act when the alarm carries the game extras
        Bundle bundle;
        if((bundle = intent.getExtras()) != null) {
            // Absent numeric extras read as 0 and absent string extras as null.
            int gamePk = bundle.getInt("match_id");
            String teamH = bundle.getString("teamH");
            String teamA = bundle.getString("teamA");
            long time = bundle.getLong("match_time");

            // we need a pending intent that will launch main activity on click
            Intent mainActIntent = new Intent(context, MainActivity.class);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
            // intent before creating this one.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    CONTENT_REQ_CODE,
                    mainActIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );

            // Retrieve the notification manager service
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID);

            // Title and ticker both read "away @ home", and the text shows the start time in the
            // device's own time zone, e.g. "Game starting at 07:05 PM!".
            builder.setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.drawable.ic_baseball)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setTicker(teamA + " @ " + teamH)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(teamA + " @ " + teamH)
                    .setContentText("Game starting at " + Utils.getTimeInCurrentTimeZone(time) + "!");
            Notification notify = builder.build();

            // If the notification manager is available, post the notification
            if (notificationManager != null)
                notificationManager.notify(NOTIFY_ID, notify);

            // remove the entry as the alarm is over
            SharedPreferences alarmPref = context.getSharedPreferences(Constants.PREF_ALARM, Context.MODE_PRIVATE);
            // Keys are the game id plus a one-letter suffix, so game 12345 clears "12345a",
            // "12345h" and "12345m"; apply() writes them out asynchronously.
            alarmPref.edit()
                    .remove(gamePk + "a")
                    .remove(gamePk + "h")
                    .remove(gamePk + "m")
                    .apply();
        }
    }

    private void initChannels(Context context) {
        // Notification channels exist only from API 26, and below that NotificationCompat ignores
        // the channel id passed to the builder.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every broadcast.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Upcoming Alert",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Upcoming game alert");
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
