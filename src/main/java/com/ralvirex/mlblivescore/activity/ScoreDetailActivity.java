/*
 * Fetches a box-score page with jsoup on an AsyncTask, copies the rows of its board table into a
 * plain HTML table, and renders that in a WebView inside a pull-to-refresh layout. The launching
 * intent gives the page address in "link". Its "highlight" extra decides whether pulling to
 * refresh fetches the page again or only stops the spinner. The doc field carries the parsed page
 * from the background fetch to the UI-thread rendering, and the app cache directory is deleted
 * when the activity is destroyed.
 */
package com.ralvirex.mlblivescore.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralvirex.mlblivescore.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoreDetailActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private String url;
    private String highlight;

    private WebView wvBoxScore;
    private SwipeRefreshLayout swipeRefreshLayout;

    HashMap<String, String> listData = new LinkedHashMap<>();

    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute once the task has finished.
     */
    private Document doc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_score_detail);

        setupUI();

        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            highlight = bnd.getString("highlight");
            url = bnd.getString("link");
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_text), Toast.LENGTH_SHORT).show();
            finish();
        }

        swipeRefreshLayout.setOnRefreshListener(this);

        // Queued on the view so the spinner is switched on after the layout pass, and a fetch
        // starts right after.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                new scrapData().execute();
            }
        });

        new scrapData().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            trimCache(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRefresh() {
        // Only the string "true" fetches again; for any other value the gesture just clears the
        // spinner.
        if (highlight.equals("true")) {
            new scrapData().execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works depth first: children are deleted before their directory because File.delete fails on
     * a non-empty directory, and the first child that fails aborts with false. A plain file skips
     * the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    private void setupUI() {
        wvBoxScore = findViewById(R.id.box_score);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
    }

    private class scrapData extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            listData = new LinkedHashMap<>();

            try {
                Calendar cal = Calendar.getInstance();
                // The current time in milliseconds is appended as an extra query parameter so
                // every request URL differs; the "&" assumes link already has a query string. In
                // jsoup a timeout of 0 means no timeout, and ignoreContentType lets responses not
                // typed as HTML still be parsed.
                doc = Jsoup.connect(url + "&time=" + cal.getTimeInMillis())
                        .timeout(0).ignoreContentType(true)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36")
                        .get();

            } catch (Exception ignored) {
            }
            // A failed fetch is swallowed, leaving doc null on a first load or stale after a
            // refresh; onPostExecute then shows the error text or the old table.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            StringBuilder table = new StringBuilder();
            try {
                // A null doc throws here, and the catch puts the error text in place of the table.
                Elements rows = doc.select("table.box_score-board-table tr");
                table.append("<table border=\"1\" bordercolor=\"#D5D3D6\" style=\"border-collapse:separate;border-radius:2px;border-spacing:0;border-style:solid;text-align:center;\" width='100%'>");

                // Set once for the whole table, not per row, so only the very first cell gets the
                // borderless style.
                boolean firstColumn = true;
                for (Element row : rows) {
                    table.append("<tr>");

                    Elements cells = row.getElementsByTag("td");

                    for (Element cell : cells) {
                        if (firstColumn) {
                            table.append("<td style='border:none;font-size:12px'>");
                            table.append(cell.text());
                            table.append("</td><tr>");
                            firstColumn = false;
                        } else {
                            table.append("<td style='font-size:12px'>");
                            table.append(cell.text());
                            table.append("</td>");
                        }
                    }
                    table.append("</tr>");
                }
                table.append("</table>");

            } catch (Exception e) {
                table.append(getResources().getString(R.string.err_text));
            }

            // The WebView is reloaded and the spinner cleared whether the table was built or the
            // error text was used.
            wvBoxScore.loadDataWithBaseURL("", table.toString(), "text/html", "UTF-8", "");
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
