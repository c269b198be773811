/*
 * Builds a table from a JSON file shipped with the app. onCreateView stores the content layout and
 * context in fields and starts a background task. doInBackground reads the JSON into the shared
 * json field off the main thread. onPostExecute then runs on the main thread, turns that JSON into
 * an HTML table with season, winner and runner_up columns, and shows it in a new WebView.
 */
package com.ralvirex.mlblivescore.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.utils.Constants;
import com.ralvirex.mlblivescore.utils.Utils;

public class ArchiveFragment extends Fragment {

    private LinearLayout lytContent;
    private Context mContext;

    private String json;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main,container,false);
        lytContent = rootView.findViewById(R.id.contentLayout);
        mContext = getContext();
        // The task reads mContext and lytContent, so both must be assigned before it starts.
        new scrapData().execute();
        return rootView;
    }

    private class scrapData extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                json = Utils.loadJSONFromAsset(mContext,Constants.FILE_ARCHIVE);
            } catch (Exception e) {

            }
            // The Integer result carries nothing; onPostExecute reads the json field instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                // Empties the layout so the new WebView is its only child.
                lytContent.removeAllViews();
                // Wrap-content size with weight 1, so the WebView takes the spare space along the
                // layout's orientation.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);

                String htmlTable =  Utils.generateTable(json,new String[]{"season","winner","runner_up"});
                WebView wv = new WebView(getActivity());
                wv.setLayoutParams(params);
                // An empty base URL means the page is rendered only from the HTML string passed
                // in.
                wv.loadDataWithBaseURL("",htmlTable,"text/html","UTF-8","");
                lytContent.addView(wv);

            } catch (Exception e) {

            }
        }


    }
}
