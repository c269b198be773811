/*
 * Shows a player statistics table scraped from a web page. onPreExecute puts a centered wait text
 * into the content layout. doInBackground fetches the page with Jsoup into the shared doc field.
 * onPostExecute clears the layout and rebuilds the page's rows as an HTML table with Player, Team
 * and Value columns in a new WebView. If that step throws, the layout shows an error text instead.
 */
package com.ralvirex.mlblivescore.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvirex.mlblivescore.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlayersFragment extends Fragment {

    /**
     * Assigned on the background thread and read in onPostExecute; it stays null if the fetch
     * throws.
     */
    Document doc;

    LinearLayout lytContent;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main,container,false);
        lytContent = rootView.findViewById(R.id.contentLayout);
        // onPreExecute runs at once inside execute(), so lytContent must already be assigned here.
        new scrapData().execute();
        return rootView;
    }


    private class scrapData extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {
            // Filling the parent in both directions with center gravity puts the wait text in the
            // middle of the layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tvWait = new TextView(getActivity());
            tvWait.setTextColor(Color.BLACK);
            tvWait.setGravity(Gravity.CENTER);
            tvWait.setLayoutParams(params);
            tvWait.setText(R.string.str_wait);
            lytContent.addView(tvWait);

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                doc = Jsoup.connect("http://www.scoresway.com/b/block.competition_players?p=0&season_id=249&player_stat_type=batting_at_bats&sport=baseball").timeout(0).ignoreContentType(true).get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // If the fetch failed, doc is null and the call below throws. The catch then shows
            // the error text in the cleared layout.
            try {
                // Removes the wait text added in onPreExecute, so it is replaced by either the
                // table or the error text.
                lytContent.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);

                Elements rows = doc.getElementsByTag("tr");
                // The first tr in the page is skipped, and the header row written below takes its
                // place.
                boolean first=true;
                StringBuilder table = new StringBuilder();
                table.append("<table border=\"1\" bordercolor=\"#33b5e5\" style=\"border-collapse:collapse\" width='100%'>")
                        .append("<tr><th bgcolor=\"#33b5e5\">Player</th><th bgcolor=\"#33b5e5\">Team</th><th bgcolor=\"#33b5e5\">Value</th></tr>");
                for (Element row: rows) {
                    if(first) {
                        first = false;
                        continue;
                    }

                    // Matches are searched among the row's descendants. With no match, text()
                    // gives "" and the cell is blank. With several matches, their texts are joined
                    // by spaces, e.g. "A" and "B" give "A B".
                    Elements ePlayer = row.getElementsByClass("player");
                    Elements eTeam = row.getElementsByClass("team");
                    Elements eValue = row.getElementsByClass("value");

                    // For example, player X, team Y and value 12 become
                    // <tr><td>X</td><td>Y</td><td>12</td></tr>.
                    table.append("<tr><td>")
                            .append(ePlayer.text())
                            .append("</td><td>")
                            .append(eTeam.text())
                            .append("</td><td>")
                            .append(eValue.text())
                            .append("</td></tr>");
                }
                table.append("</table>");

                WebView wv = new WebView(getActivity());
                wv.setLayoutParams(params);
                wv.loadDataWithBaseURL("",table.toString(),"text/html","UTF-8","");
                lytContent.addView(wv);

            } catch (Exception e) {
                // Created from the layout's own context and added to the layout just emptied by
                // removeAllViews.
                TextView tvError = new TextView(lytContent.getContext());
                tvError.setGravity(Gravity.CENTER);
                tvError.setText(R.string.err_text);
                lytContent.addView(tvError);
            }

        }
    }
}
