/*
 * Holds the app's fixed preference and file names plus two lookup tables keyed by team id.
 * teamInfo gives each id a pair of display names, and teamLogo gives each id a drawable resource.
 * Both tables are filled once in the private constructor and reached through getInstance, which
 * creates the single instance on its first call and returns that same object afterwards. The two
 * tables are keyed by exactly the same set of ids, so an id found in one also has an entry in the
 * other.
 */
package com.ralvirex.mlblivescore.utils;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ralvirex.mlblivescore.R;

public class Constants {
    /**
     * Name of the SharedPreferences file from which AlarmReceiver removes a game's alarm entries
     * once its alarm has fired.
     */
    public static final String PREF_ALARM = "com.ralvirex.mlblivescore.pref_alarm";
    public static final String FILE_TOP_WINNERS = "top_winner.json";
    public static final String FILE_ARCHIVE = "archive.json";

    /**
     * Stays null until the first call to getInstance creates it.
     */
    private static Constants instance;

    /**
     * Each value is a two-element array: index 0 is the full name, which Utils.generateTable
     * prints, and index 1 is a short name. SparseArray.get returns null for an id that has no
     * entry.
     */
    public SparseArray<String[]> teamInfo = new SparseArray<String[]>();
    /**
     * Maps a team id to a drawable resource id; SparseIntArray.get returns 0 for an absent id
     * unless the caller passes its own default, so callers that need a fallback icon must supply
     * one.
     */
    public SparseIntArray teamLogo;

    /**
     * Builds the instance on the first call and returns that same object on every later call; both
     * tables are filled inside the constructor, so the first caller pays the cost of filling them.
     */
    public static Constants getInstance() {
        if (instance == null)
            instance = new Constants();
        return instance;
    }

    /**
     * Fills both tables. A team id added to teamInfo needs a matching teamLogo entry to keep the
     * two keyed alike.
     */
    private Constants() {
        // Id 0 stands for a team not yet decided: both of its names read "TBD" and its logo is the
        // generic baseball icon.
        teamInfo.put( 0, new String[]{"TBD","TBD"});
        teamInfo.put( 1, new String[]{"New York Yankees","Yankees"});
        teamInfo.put( 2, new String[]{"Boston Red Sox","Red Sox"});
        teamInfo.put( 3, new String[]{"Tampa Bay Rays","Rays"});
        teamInfo.put( 4, new String[]{"Toronto Blue Jays","Blue Jays"});
        teamInfo.put( 5, new String[]{"Baltimore Orioles","Orioles"});
        teamInfo.put( 6, new String[]{"Minnesota Twins","Twins"});
        teamInfo.put( 7, new String[]{"Detroit Tigers","Tigers"});
        teamInfo.put( 8, new String[]{"Chicago White Sox","White Sox"});
        teamInfo.put( 9, new String[]{"Kansas City Royals","Royals"});
        teamInfo.put(10, new String[]{"Cleveland Indians","Indians"});
        teamInfo.put(11, new String[]{"Texas Rangers","Rangers"});
        teamInfo.put(12, new String[]{"Los Angeles Angels","Angels"});
        teamInfo.put(13, new String[]{"Oakland Athletics","Athletics"});
        teamInfo.put(14, new String[]{"Seattle Mariners","Mariners"});
        teamInfo.put(15, new String[]{"Atlanta Braves","Braves"});
        teamInfo.put(16, new String[]{"New York Mets","Mets"});
        teamInfo.put(17, new String[]{"Philadelphia Phillies","Phillies"});
        teamInfo.put(18, new String[]{"Miami Marlins","Marlins"});
        teamInfo.put(19, new String[]{"Washington Nationals","Nationals"});
        teamInfo.put(20, new String[]{"Cincinnati Reds","Reds"});
        teamInfo.put(21, new String[]{"St. Louis Cardinals","Cardinals"});
        teamInfo.put(22, new String[]{"Milwaukee Brewers","Brewers"});
        teamInfo.put(23, new String[]{"Chicago Cubs","Cubs"});
        teamInfo.put(24, new String[]{"Houston Astros","Astros"});
        teamInfo.put(25, new String[]{"Pittsburgh Pirates","Pirates"});
        teamInfo.put(26, new String[]{"San Diego Padres","Padres"});
        teamInfo.put(27, new String[]{"San Francisco Giants","Giants"});
        teamInfo.put(28, new String[]{"Los Angeles Dodgers","Dodgers"});
        teamInfo.put(29, new String[]{"Colorado Rockies","Rockies"});
        teamInfo.put(30, new String[]{"Arizona Diamondbacks","Diamondbacks"});

        // Ids beyond 30 skip widely, and a SparseArray stores only the ids put into it, so the
        // gaps between them take no space.
        teamInfo.put(62, new String[]{"Florida Southern College","Florida Southern College"});
        teamInfo.put(63, new String[]{"Boston College","Boston College"});
        teamInfo.put(64, new String[]{"Northeastern","Northeastern"});
        teamInfo.put(170,new String[]{"Yomiuri Giants", "Yomiuri Giants"});
        teamInfo.put(177,new String[]{"YHokkaido Nippon-Ham Fighters", "Nippon-Ham Fighters"});
        teamInfo.put(344, new String[]{"American League", "American League"});
        teamInfo.put(345, new String[]{"National League", "National League"});
        teamInfo.put(350, new String[]{"University of South Florida Bulls", "South Florida"});

        teamInfo.put(411, new String[]{"Sacramento River Cats", "Sacramento River Cats"});
        teamInfo.put(419, new String[]{"Braves Futures", "Braves Futures"});
        teamInfo.put(496, new String[]{"Charlotte Knights", "Charlotte Knights"});
        teamInfo.put(504, new String[]{"Rochester Red Wings", "Rochester Red Wings"});
        teamInfo.put(508, new String[]{"Omaha Storm Chasers", "Omaha Storm Chasers"});
        teamInfo.put(510, new String[]{"Memphis Redbirds", "Memphis Redbirds"});
        teamInfo.put(512, new String[]{"Albuquerque Isotopes", "Albuquerque Isotopes"});
        teamInfo.put(522, new String[]{"El Paso Chihuahuas", "El Paso Chihuahuas"});
        teamInfo.put(540, new String[]{"Canada U18","Canada U18"});
        teamInfo.put(568, new String[]{"Tampa Spartans", "Tampa Spartans"});
        teamInfo.put(571, new String[]{"Arizona State","Arizona State"});
        teamInfo.put(574, new String[]{"Minnesota Gophers","Minnesota Gophers"});
        teamInfo.put(616, new String[]{"Tigers Futures","Tigers Futures"});

        // Created here rather than at its declaration, unlike teamInfo, but both are fully filled
        // before getInstance returns.
        teamLogo = new SparseIntArray();
        teamLogo.put( 0, R.drawable.ic_baseball);
        teamLogo.put( 1, R.drawable.logo_mlb_nyy);
        teamLogo.put( 2, R.drawable.logo_mlb_bos);
        teamLogo.put( 3, R.drawable.logo_mlb_tb);
        teamLogo.put( 4, R.drawable.logo_mlb_tor);
        teamLogo.put( 5, R.drawable.logo_mlb_bal);
        teamLogo.put( 6, R.drawable.logo_mlb_min);
        teamLogo.put( 7, R.drawable.logo_mlb_det);
        teamLogo.put( 8, R.drawable.logo_mlb_chw);
        teamLogo.put( 9, R.drawable.logo_mlb_kc);
        teamLogo.put(10, R.drawable.logo_mlb_cle);
        teamLogo.put(11, R.drawable.logo_mlb_tex);
        teamLogo.put(12, R.drawable.logo_mlb_laa);
        teamLogo.put(13, R.drawable.logo_mlb_oak);
        teamLogo.put(14, R.drawable.logo_mlb_sea);
        teamLogo.put(15, R.drawable.logo_mlb_atl);
        teamLogo.put(16, R.drawable.logo_mlb_nym);
        teamLogo.put(17, R.drawable.logo_mlb_phi);
        teamLogo.put(18, R.drawable.logo_mlb_mia);
        teamLogo.put(19, R.drawable.logo_mlb_wsh);
        teamLogo.put(20, R.drawable.logo_mlb_cin);
        teamLogo.put(21, R.drawable.logo_mlb_stl);
        teamLogo.put(22, R.drawable.logo_mlb_mil);
        teamLogo.put(23, R.drawable.logo_mlb_chc);
        teamLogo.put(24, R.drawable.logo_mlb_hou);
        teamLogo.put(25, R.drawable.logo_mlb_pit);
        teamLogo.put(26, R.drawable.logo_mlb_sd);
        teamLogo.put(27, R.drawable.logo_mlb_sf);
        teamLogo.put(28, R.drawable.logo_mlb_lad);
        teamLogo.put(29, R.drawable.logo_mlb_col);
        teamLogo.put(30, R.drawable.logo_mlb_ari);

        // Teams without a logo of their own reuse the generic baseball icon, the same drawable as
        // id 0.
        teamLogo.put( 62, R.drawable.ic_baseball);
        teamLogo.put( 63, R.drawable.ic_baseball);
        teamLogo.put( 64, R.drawable.ic_baseball);
        teamLogo.put(170, R.drawable.ic_baseball);
        teamLogo.put(177, R.drawable.ic_baseball);
        // Ids 344 and 345 are the only ids above 30 that get their own drawables; every other id
        // above 30 uses the baseball icon.
        teamLogo.put(344, R.drawable.logo_344);
        teamLogo.put(345, R.drawable.logo_345);
        teamLogo.put(350, R.drawable.ic_baseball);

        teamLogo.put(411, R.drawable.ic_baseball);
        teamLogo.put(419, R.drawable.ic_baseball);
        teamLogo.put(496, R.drawable.ic_baseball);
        teamLogo.put(504, R.drawable.ic_baseball);
        teamLogo.put(508, R.drawable.ic_baseball);
        teamLogo.put(510, R.drawable.ic_baseball);
        teamLogo.put(512, R.drawable.ic_baseball);
        teamLogo.put(522, R.drawable.ic_baseball);
        teamLogo.put(540, R.drawable.ic_baseball);
        teamLogo.put(568, R.drawable.ic_baseball);
        teamLogo.put(571, R.drawable.ic_baseball);
        teamLogo.put(574, R.drawable.ic_baseball);
        teamLogo.put(616, R.drawable.ic_baseball);
    }
}
