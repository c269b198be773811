/*
 * Shows one page of baseball match results in a list, fetched from a remote JSON endpoint whose
 * payload carries an HTML table that is parsed row by row. Navigation state lives in shared fields
 * (currentRoundId, page, shiftNext, shiftPrev). The arrows, league buttons, swipe and first
 * display each change that state and then start a new scrapData task, which reads those fields
 * when it builds the request. Each task clears the list in onPreExecute, downloads off the main
 * thread, and refills scores and the adapter in onPostExecute, so scores is changed only on the
 * main thread. A row's stored array then drives the click that opens the detail screen.
 */
package com.ralvirex.mlblivescore.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.activity.ScoreDetailActivity;
import com.ralvirex.mlblivescore.adapter.ScoreAdapter;
import com.ralvirex.mlblivescore.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoresFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

        /**
         * Each entry is one match row: [0] match id or empty, [1] and [2] team ids or "0", [3]
         * score text, [4] the row's data-timestamp, [5] "true" or "false" for a highlighted row.
         * The adapter is built over this same list, so it is cleared and refilled in place rather
         * than replaced.
         */
        private ArrayList<String[]> scores = new ArrayList<>();
        private SwipeRefreshLayout swipeRefreshLayout;
        private TextView tvWait;
        private Context mContext;
        private LinearLayout lytButton;
        private RelativeLayout ivLeftArrow;
        private RelativeLayout ivRightArrow;
        /**
         * Round sent in the request; onCreateView overwrites it from roundId before the first
         * load, so this initializer is only a default.
         */
        private int currentRoundId = 1116;
        /**
         * Page offset for the request: 0 is the newest page, each left-arrow press goes one lower,
         * and the right arrow never lets it rise above 0.
         */
        private int page = 0;
        /**
         * Count of dateArr entries already passed, used as the index into roundId.
         */
        private int roundIdx = 0;
        private int[] roundId = {1116, 1117, 1118};
        /**
         * roundIdx can reach dateArr.length, so roundId must hold at least one more entry than
         * dateArr.
         */
        private long[] dateArr = {1553052900000L}; // start times of the following rounds

        /**
         * Both shift values are inserted unquoted into the request's callback parameters, so
         * "null" is sent as a JSON null. The pair is "32"/"null" on the newest page and "12"/"13"
         * after moving back.
         */
        private String shiftNext = "32";
        private String shiftPrev = "null";
        private ScoreAdapter adapter;
        /**
         * Most recently started task, kept so the next task can cancel it.
         */
        private scrapData loading;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_scores,container,false);
            ListView listView = view.findViewById(R.id.list);
            swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
            tvWait = view.findViewById(R.id.tv_wait);
            mContext = getContext();
            lytButton = view.findViewById(R.id.lytButton);
            Button btnAL = view.findViewById(R.id.btn_AL);
            Button btnNL = view.findViewById(R.id.btn_NL);
            ivLeftArrow = view.findViewById(R.id.img_left);
            ivRightArrow = view.findViewById(R.id.img_right);

            // Example: with one dateArr entry, if the current time is past it roundIdx becomes 1
            // and roundId[1] is used; otherwise it stays 0 and roundId[0] is used.
            roundIdx = 0;
            for(long l : dateArr) {
                if(System.currentTimeMillis() > l) roundIdx++;
            }

            currentRoundId = roundId[roundIdx];
            // Called only here, so the button bar's visibility follows the round chosen at
            // creation and is not updated by the league buttons.
            checkCurrentRound();

            ivLeftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stepping back from page 0 to -1 switches the shift pair to "12"/"13";
                    // further steps keep it. The right arrow is shown because a newer page now
                    // exists.
                    page--;
                    if(page < 0) {
                        shiftNext = "12";
                        shiftPrev = "13";
                    }
                    ivRightArrow.setVisibility(View.VISIBLE);
                    new scrapData().execute();
                }
            });

            ivRightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamped at 0: on reaching the newest page the shift pair reverts to its
                    // starting values and the right arrow hides.
                    page++;
                    if(page > 0) {
                        page = 0;
                    }
                    if(page == 0) {
                        shiftNext = "32";
                        shiftPrev = "null";
                        ivRightArrow.setVisibility(View.GONE);
                    }
                    new scrapData().execute();
                }
            });

            btnAL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newRoundIdx = roundIdx > 0 ? roundIdx : 0;
                    // Reloads only when the round actually changes, so pressing the already
                    // selected league does nothing. The other button uses the next id up,
                    // roundId[newRoundIdx]+1. Page and shift values are left as they are.
                    if(currentRoundId != roundId[newRoundIdx]) {
                        currentRoundId = roundId[newRoundIdx];
                        new scrapData().execute();
                    }
                }
            });

            btnNL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newRoundIdx = roundIdx > 0 ? roundIdx : 0;
                    if(currentRoundId != roundId[newRoundIdx]+1) {
                        currentRoundId = roundId[newRoundIdx]+1;
                        new scrapData().execute();
                    }
                }
            });


            adapter =
                    new ScoreAdapter( getActivity(), R.layout.item_score, scores);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with an empty match id, meaning no link in the score cell, open
                    // nothing. Otherwise the detail screen gets a link built from s[0] and the
                    // highlight flag s[5] as strings.
                    String[] s = scores.get(position);
                    if(!"".equals(s[0])) {
                        String link = "http://www.scoresway.com/?sport=baseball&page=match&id=" + s[0];
                        Intent intent = new Intent(getActivity(), ScoreDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", link);
                        bundle.putString("highlight", s[5]);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            swipeRefreshLayout.setOnRefreshListener(this);
            // showing refresh animation before making http call
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new scrapData().execute();
                }
            });
            return view;
        }

        /**
         * Called when a swipe gesture triggers a refresh.
         */
        @Override
        public void onRefresh() {
            // Swipe reloads only on the newest page; on an older page it just stops the spinner
            // without fetching.
            if(page == 0) new scrapData().execute();
            else swipeRefreshLayout.setRefreshing(false);
        }

        private class scrapData extends AsyncTask<Void, Void, Integer> {
            private String scrapedHtml;

            @Override
            protected void onPreExecute() {
                // A newer load cancels the one still running, so only the last request's rows are
                // listed.
                if (loading != null) loading.cancel(false);
                loading = this;
                // Emptying the list before the download keeps stale rows from sitting beside new
                // ones.
                scores.clear();
                adapter.notifyDataSetChanged();
                tvWait.setVisibility(View.VISIBLE);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    Calendar cal = Calendar.getInstance();
                    // The URL takes currentRoundId, shiftNext, shiftPrev and page as they are at
                    // this moment on the background thread, plus the current time as text. Any
                    // failure is swallowed and leaves scrapedHtml null, so the JSON parse in
                    // onPostExecute fails into its catch.
                    scrapedHtml =
                            Utils.downloadUrl("http://www.scoresway.com/a/block_competition_matches?sport=baseball&block_id=block_competition_matches_fixtures_results_d41d8cd98f00b204e9800998ecf8427e&service_id=block.competition_matches.fixtures_results&callback_params={\"p\":0,\"competition_id\":1,\"season_id\":0,\"round_id\":"+currentRoundId+",\"group_id\":0,\"shift_next\":"+shiftNext+",\"shift_prev\":"+shiftPrev+"}&action=changePage&params={\"p\":"+page+"}&time="+cal.getTime());
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    JSONObject jsonObject = new JSONObject(scrapedHtml);
                    JSONArray jsonArray = jsonObject.getJSONArray("commands");
                    // In the response's commands array, entry 1's attributes decide whether the
                    // left arrow shows, and entry 0 carries the HTML of the match table.
                    JSONObject attributes = jsonArray.getJSONObject(1).getJSONObject("parameters")
                            .getJSONObject("attributes");
                    if(attributes.getBoolean("has_previous_page")) ivLeftArrow.setVisibility(View.VISIBLE);
                    else ivLeftArrow.setVisibility(View.GONE);

                    Document doc = Jsoup.parse(jsonArray.getJSONObject(0).getJSONObject("parameters")
                            .getString("content"));

                    Elements elements = doc.getElementsByTag("tr");
                    // Rows are listed in the reverse of their order in the HTML.
                    Collections.reverse(elements);

                    Pattern intsOnly = Pattern.compile("\\d+");

                    for (Element element : elements) {
                        String elClass = element.className();
                        String[] arrScores = new String[6];

                        // Sub-head rows are skipped. Every other row needs team-a, team-b and
                        // score-time cells; otherwise first() or get(0) throws, and the catch ends
                        // the loop while keeping the rows added so far.
                        if (!elClass.contains("sub-head")) {

                            arrScores[5] = "false";

                            if (elClass.contains("highlight"))
                                arrScores[5] = "true";

                            arrScores[0] = "";
                            // get match id
                            if (element.select("td.score-time a").size() != 0) {
                                Matcher matchId = intsOnly.matcher(element.select("td.score-time a").get(0).attr
                                        ("href"));
                                if (matchId.find()) {
                                    // Keeps the first run of digits in the link; for example, an
                                    // href ending in id=12345 gives "12345".
                                    arrScores[0] = matchId.group();
                                }
                            }

                            // get team a id
                            arrScores[1] = "0";
                            // A team shown as TBD keeps id "0", and its link is not read.
                            if (!element.select("td.team-a").first().text().trim().equals("TBD")) {
                                Matcher teamAId = intsOnly.matcher(element.select("td.team-a a").get(0).attr
                                        ("href"));
                                if (teamAId.find()) {
                                    arrScores[1] = teamAId.group();
                                }
                            }

                            // get team b id
                            arrScores[2] = "0";
                            if (!element.select("td.team-b").first().text().trim().equals("TBD")) {
                                Matcher teamBId = intsOnly.matcher(element.select("td.team-b a").get(0).attr
                                        ("href"));
                                if (teamBId.find()) {
                                    arrScores[2] = teamBId.group();
                                }
                            }

                            // get score
                            arrScores[3] = element.select("td.score-time").get(0).text().trim();
                            // Only score texts longer than one character that contain a dash are
                            // listed. For example, "3 - 1" is kept, while a lone "-" or a text
                            // with no dash is dropped.
                            if (arrScores[3].length() != 1 && arrScores[3].contains("-")) {
                                // get date
                                arrScores[4] = element.attr("data-timestamp");

                                // add to arrayList
                                scores.add(arrScores);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike: it stops the spinner, hides the wait
                    // text, and shows the no-score toast when no row was added.
                    swipeRefreshLayout.setRefreshing(false);
                    tvWait.setVisibility(View.GONE);
                    if(scores.size() == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.str_no_score), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        private void checkCurrentRound(){
            if(currentRoundId >= 1119 && currentRoundId <= 1121) lytButton.setVisibility(View.VISIBLE);
            else lytButton.setVisibility(View.GONE);
        }


}
