/*
 * Static helpers for text. They load a bundled asset as a UTF-8 string, fetch a URL's body over
 * HTTP GET, format epoch-millisecond times in the device's zone and locale, and turn a JSON array
 * into an HTML table. downloadUrl hands its response stream to readIt, and generateTable builds
 * its header labels with getText and its team cells from Constants.teamInfo.
 */
package com.ralvirex.mlblivescore.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Sizes the buffer from available() and fills it with a single read call; any IOException is
     * swallowed and null is returned.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            int count = is.read(buffer);
            is.close();
            // read returns -1 only at end of stream, and in that case json stays null.
            if (count != -1) {
                json = new String(buffer, "UTF-8");
            }
        } catch (IOException ignored) {
        }
        return json;
    }

    public static String downloadUrl(String sUrl) throws IOException {
        InputStream inputStream = null;

        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A read that waits 10 s without data fails, and so does a connect that takes longer
            // than 15 s; both reach the caller as IOExceptions.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // getInputStream throws for connection failures and for HTTP error statuses, so the
            // caller gets an IOException rather than an error body.
            inputStream = conn.getInputStream();

            // Convert the InputStream into a string
            // The finally block still closes the stream after readIt has closed it; closing twice
            // has no effect.
            return readIt(inputStream);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Formats the time on a 12-hour clock with an AM/PM marker in the default zone; e.g. 0 with
     * UTC as the default zone and an English locale gives "12:00 AM". Any exception yields an
     * empty string.
     */
    public static String getTimeInCurrentTimeZone(long matchTime) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(matchTime);
            DateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            return simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Works like getTimeInCurrentTimeZone but gives the weekday and month/day instead: 0 under UTC
     * in English gives "Thu, 01/01".
     */
    public static String getDateInCurrentTimeZone(long matchTime) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(matchTime);
            DateFormat simpleDateFormat = new SimpleDateFormat("EEE, MM/dd", Locale.getDefault());
            return simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Joins the lines with their line breaks dropped, so JSON split across lines comes back on one
     * line and still parses. The stream is also closed here.
     */
    private static String readIt(InputStream stream) throws IOException {
        String content = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            content += line;
        }

        stream.close();
        return content;
    }


    /**
     * Builds an HTML table with one header cell per key, then one row per array element with its
     * cells in key order. The keys team, winner and runner_up hold team ids that are shown as full
     * names from Constants.teamInfo, and every other key must hold an int. On a JSONException the
     * loop stops and the markup built so far is returned as it is.
     */
    public static String generateTable(String jsonArrayString, String[] keysArr) {
        Constants instance = Constants.getInstance();
        String result = "<table border=\"1\" bordercolor=\"#33b5e5\" style=\"border-collapse:collapse\" width=\"100%\">" +
                            "<tr>";
        try {
            for(String key : keysArr) {
                result += "<th bgcolor=\"#33b5e5\">" + getText(key) + "</th>";
            }
            result += "</tr>";

            // The header row is written before the string is parsed, so a malformed array string
            // still yields the header.
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0;i < jsonArray.length();i ++) {
                result += "<tr>";
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for(String key : keysArr) {
                    // team columns hold an id that is shown as the full team name
                    if (key.equals("team") || key.equals("winner") || key.equals("runner_up"))
                        result += "<td>" + instance.teamInfo.get(jsonObject.getInt(key))[0] + "</td>";
                    else
                        result += "<td>" + jsonObject.getInt(key) + "</td>";
                }
                result += "</tr>";
            }
            result += "</table>";
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Turns a snake_case key into a header label by capitalizing each underscore-separated word
     * and lowercasing the rest of it, e.g. "runner_up" becomes "Runner Up". If the first part is
     * empty, as with "" or "_x", the result is empty.
     */
    private static String getText(String text) {
        String[] arr = text.split("_");
        StringBuilder result = new StringBuilder();
        if (arr[0].length() > 0) {
            result.append(Character.toUpperCase(arr[0].charAt(0))).append(arr[0].subSequence(1, arr[0].length()).toString().toLowerCase());
            for (int i = 1; i < arr.length; i++) {
                result.append(" ").append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].subSequence(1, arr[i].length()).toString().toLowerCase());
            }
        }
        return result.toString();
    }
}
