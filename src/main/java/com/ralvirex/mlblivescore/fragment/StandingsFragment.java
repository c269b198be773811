/*
 * Builds the league standings screen by fetching a standings web page and turning each standings
 * table in it into a box of views in the content layout. The scrapData task runs once from
 * onCreateView. Its onPreExecute puts a wait message in the content area, doInBackground stores
 * the parsed page in the doc field, and onPostExecute clears the area and builds the boxes on the
 * main thread. Each box has a division title taken from group by table position, a column header
 * row, and one row per team, with logo and name looked up in Constants by the number in the team
 * link. Any exception while building appends an error text after whatever was already added.
 */
package com.ralvirex.mlblivescore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.utils.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StandingsFragment extends Fragment {

    /**
     * Written by the background step and read by onPostExecute; it stays null when the fetch
     * fails.
     */
    private Document doc;
    /**
     * Container whose children are replaced: first the wait text, then the standings boxes or the
     * error text.
     */
    LinearLayout lytContent;
    private Constants mConstants;
    /**
     * Headers are matched to tables by position, so the page must list the tables in this order; a
     * seventh table raises an index error that the catch reports with the error text after the
     * boxes already added.
     */
    private String[] group = {"AMERICAN LEAGUE - CENTRAL", "AMERICAN LEAGUE - EAST", "AMERICAN LEAGUE - WEST", "NATIONAL LEAGUE - CENTRAL", "NATIONAL LEAGUE - EAST", "NATIONAL LEAGUE - WEST"};
    private Activity mActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        lytContent = view.findViewById(R.id.contentLayout);
        mActivity = getActivity();
        // Source of teamLogo and teamInfo, both keyed by the team number parsed from each row.
        mConstants = Constants.getInstance();

        // Standings load once per view creation; nothing here reloads them.
        new scrapData().execute();

        return view;
    }
    private class scrapData extends AsyncTask<Void, Void, Integer>
    {

        @Override
        protected void onPreExecute()
        {
            // The wait text fills the whole content area until onPostExecute removes it.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView tv = new TextView(mActivity);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(layoutParam);
            tv.setText(R.string.str_wait);

            lytContent.addView(tv);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A timeout of 0 waits with no limit; on any failure doc stays null, so
                // onPostExecute throws and its catch shows the error text in place of the
                // placeholder.
                doc = Jsoup.connect("http://www.scoresway.com/?sport=baseball&page=round&id=981&view=tables").timeout(0).ignoreContentType(true).get();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Removes the wait text first, so after a failure only the error text and any
                // boxes already completed remain.
                lytContent.removeAllViews();

                // define width of component
                LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                // Weights line up the header and data rows. A header has rank 1, team 5 and five
                // number columns at 2, summing to 16. A data row has rank 1, logo 1 (it reuses
                // textRank), name 4 and the same five at 2, also 16. The header's team column
                // therefore spans logo plus name.
                LinearLayout.LayoutParams textRank = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                LinearLayout.LayoutParams textNumber = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
                LinearLayout.LayoutParams textTeam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
                LinearLayout.LayoutParams textTeamHeader = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
                // Full width and wrapped height; shared by the title bar, the header row, each
                // team row and the box itself.
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                // Throws if the page has no element with class block_competition_tables, which
                // leaves only the error text in the content area.
                Elements standings = doc.getElementsByClass("block_competition_tables").first().getElementsByClass
                        ("leaguetable");

                Pattern intsOnly = Pattern.compile("\\d+");

                // Advanced once per table, so the n-th table gets the n-th title.
                int n = 0; // to track group
                for (Element table : standings) {
                    TextView tvGroup = new TextView(mActivity);
                    tvGroup.setText(group[n]);
                    tvGroup.setGravity(Gravity.LEFT|Gravity.START);
                    tvGroup.setTextColor(Color.WHITE);
                    tvGroup.setLayoutParams(textParam);
                    ++n;

                    // Header labels are added in the same order as the data cells of each team row
                    // below, so each label sits over its column.
                    TextView rank = new TextView(mActivity);
                    rank.setText("#");
                    rank.setGravity(Gravity.CENTER);
                    rank.setTextColor(Color.BLACK);
                    rank.setLayoutParams(textRank);

                    TextView team = new TextView(mActivity);
                    team.setText(R.string.str_team);
                    team.setGravity(Gravity.LEFT|Gravity.START);
                    team.setTextColor(Color.BLACK);
                    team.setLayoutParams(textTeamHeader);

                    TextView mp = new TextView(mActivity);
                    mp.setText(R.string.str_mp);
                    mp.setGravity(Gravity.CENTER);
                    mp.setTextColor(Color.BLACK);
                    mp.setLayoutParams(textNumber);

                    TextView won = new TextView(mActivity);
                    won.setText("W");
                    won.setGravity(Gravity.CENTER);
                    won.setTextColor(Color.BLACK);
                    won.setLayoutParams(textNumber);

                    TextView lost = new TextView(mActivity);
                    lost.setText("L");
                    lost.setGravity(Gravity.CENTER);
                    lost.setTextColor(Color.BLACK);
                    lost.setLayoutParams(textNumber);

                    TextView mb = new TextView(mActivity);
                    mb.setText(R.string.str_mb);
                    mb.setGravity(Gravity.CENTER);
                    mb.setTextColor(Color.BLACK);
                    mb.setLayoutParams(textNumber);

                    TextView pct = new TextView(mActivity);
                    pct.setText(R.string.str_pct);
                    pct.setGravity(Gravity.CENTER);
                    pct.setTextColor(Color.BLACK);
                    pct.setLayoutParams(textNumber);


                    // Title bar holding only the division name, drawn in white on the group_header
                    // background.
                    LinearLayout lytGroup = new LinearLayout(mActivity);
                    lytGroup.setBackgroundResource(R.drawable.group_header);
                    lytGroup.setLayoutParams(layoutParam);
                    lytGroup.setOrientation(LinearLayout.HORIZONTAL);
                    lytGroup.addView(tvGroup);

                    LinearLayout lytHeader = new LinearLayout(mActivity);
                    lytHeader.setBackgroundColor(getResources().getColor(R.color.pastel_grey));
                    lytHeader.setLayoutParams(layoutParam);
                    lytHeader.setOrientation(LinearLayout.HORIZONTAL);
                    lytHeader.setPadding(0, 10, 0, 10);
                    lytHeader.addView(rank);
                    lytHeader.addView(team);
                    lytHeader.addView(mp);
                    lytHeader.addView(won);
                    lytHeader.addView(lost);
                    lytHeader.addView(mb);
                    lytHeader.addView(pct);


                    // One vertical box per table holds the title bar, the header row, then the
                    // team rows from the loop below. It is added to lytContent only after all its
                    // rows, so a failure partway through leaves this box out.
                    LinearLayout lytMain = new LinearLayout(mActivity);
                    lytMain.setBackgroundResource(R.drawable.box_standing);
                    lytMain.setLayoutParams(layoutParam);
                    lytMain.setOrientation(LinearLayout.VERTICAL);
                    lytMain.addView(lytGroup);
                    lytMain.addView(lytHeader);

                    Elements trs = table.getElementsByTag("tr");
                    // Both flags are reset for each table, so every table drops its own first row
                    // and starts its stripes with white.
                    boolean skipFirst = true;
                    boolean whiteRow = true;

                    for (Element tr : trs) {
                        if (skipFirst) {
                            skipFirst = false; // ignore first row
                            continue;
                        }

                        // rank
                        Element rank_ = tr.getElementsByClass("rank").first();
                        TextView rankValue = new TextView(mActivity);
                        rankValue.setText(rank_.text());
                        rankValue.setGravity(Gravity.CENTER);
                        rankValue.setTextColor(Color.BLACK);
                        rankValue.setLayoutParams(textRank);

                        // logo
                        Element link = tr.select("a").get(0);
                        // The team number is the first digit run in the row's first link href, or
                        // 0 when it has none; it keys both teamLogo and teamInfo.
                        Matcher teamId = intsOnly.matcher(link.attr("href"));
                        int teamIndex = 0;
                        if (teamId.find()) {
                            teamIndex = Integer.parseInt(teamId.group());
                        }
                        ImageView logo = new ImageView(mActivity);
                        logo.setPadding(0, 0, 10, 0);
                        logo.setAdjustViewBounds(true);
                        logo.setLayoutParams(textRank);
                        logo.setImageResource(mConstants.teamLogo.get(teamIndex));

                        // team name
                        String[] team_info = mConstants.teamInfo.get(teamIndex);
                        TextView team_name = new TextView(mActivity);
                        // Index 1 of the team info array supplies the displayed name.
                        team_name.setText(team_info[1]);
                        team_name.setGravity(Gravity.LEFT|Gravity.START);
                        team_name.setTextColor(Color.BLACK);
                        team_name.setLayoutParams(textTeam);

                        // mp
                        Element mp_ = tr.getElementsByClass("mp").first();
                        TextView mpValue = new TextView(mActivity);
                        mpValue.setText(mp_.text());
                        mpValue.setGravity(Gravity.CENTER);
                        mpValue.setTextColor(Color.BLACK);
                        mpValue.setLayoutParams(textNumber);

                        // won
                        Element won_ = tr.getElementsByClass("won").first();
                        TextView wonValue = new TextView(mActivity);
                        wonValue.setText(won_.text());
                        wonValue.setGravity(Gravity.CENTER);
                        wonValue.setTextColor(Color.BLACK);
                        wonValue.setLayoutParams(textNumber);

                        // lost
                        Element lost_ = tr.getElementsByClass("lost").first();
                        TextView lostValue = new TextView(mActivity);
                        lostValue.setText(lost_.text());
                        lostValue.setGravity(Gravity.CENTER);
                        lostValue.setTextColor(Color.BLACK);
                        lostValue.setLayoutParams(textNumber);

                        // mb
                        Element mb_ = tr.getElementsByClass("matches_behind").first();
                        TextView mbValue = new TextView(mActivity);
                        mbValue.setText(mb_.text());
                        mbValue.setGravity(Gravity.CENTER);
                        mbValue.setTextColor(Color.BLACK);
                        mbValue.setLayoutParams(textNumber);

                        // pct
                        Element pct_ = tr.getElementsByClass("pct").first();
                        TextView pctValue = new TextView(mActivity);
                        pctValue.setText(pct_.text());
                        pctValue.setGravity(Gravity.CENTER);
                        pctValue.setTextColor(Color.BLACK);
                        pctValue.setLayoutParams(textNumber);


                        LinearLayout lytRow = new LinearLayout(mActivity);

                        // alternate row background
                        if (whiteRow) {
                            lytRow.setBackgroundColor(getResources().getColor(R.color.white));
                            whiteRow = false;
                        } else {
                            lytRow.setBackgroundColor(getResources().getColor(R.color.platinum));
                            whiteRow = true;
                        }
                        lytRow.setLayoutParams(layoutParam);
                        lytRow.setOrientation(LinearLayout.HORIZONTAL);
                        lytRow.setPadding(0, 10, 0, 10);
                        lytRow.addView(rankValue);
                        lytRow.addView(logo);
                        lytRow.addView(team_name);
                        lytRow.addView(mpValue);
                        lytRow.addView(wonValue);
                        lytRow.addView(lostValue);
                        lytRow.addView(mbValue);
                        lytRow.addView(pctValue);

                        lytMain.addView(lytRow);
                    }

                    lytContent.addView(lytMain);
                }

            } catch (Exception e) {
                // Added without clearing, so it appears after any boxes already completed.
                TextView tvError = new TextView(mActivity);
                tvError.setGravity(Gravity.CENTER);
                tvError.setText(R.string.err_text);
                lytContent.addView(tvError);
            }
        }
    }
}
