/*
 * Lists headlines from an RSS feed and opens an item's link when it is tapped. onCreateView starts
 * a background task and binds a NewsAdapter to the shared newsItems list. The task clears the list
 * and shows a wait text, then fetches the feed with Jsoup. Back on the main thread it adds one
 * {title, description, link} array for each complete item and refreshes the adapter.
 */
package com.ralvirex.mlblivescore.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.mlblivescore.R;
import com.ralvirex.mlblivescore.adapter.NewsAdapter;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsFragment extends ListFragment {

    /**
     * Shared by the adapter and the task; each entry holds title, description and link, in that
     * order.
     */
    private ArrayList<String[]> newsItems = new ArrayList<>();
    private NewsAdapter adapter;
    private TextView tvWait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        tvWait = rootView.findViewById(R.id.tv_wait);
        // execute() runs onPreExecute at once on this thread, and that step uses only tvWait.
        // onPostExecute is posted to this same thread later, so adapter is set by the time it
        // runs.
        new scrapData().execute();
        adapter = new NewsAdapter(getActivity(),R.layout.item_news,newsItems);
        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String[] curItem = newsItems.get(position);
        // Index 2 is the link; every stored array has a non-empty link, because the task filters
        // out items without one.
        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(curItem[2]));
        startActivity(i);
    }


    private class scrapData extends AsyncTask<Void,Void,Integer> {

        /**
         * Written in doInBackground and read only in onPostExecute, which AsyncTask runs after the
         * background step ends.
         */
        Document xmlData;

        @Override
        protected void onPreExecute() {
            // Clearing first keeps a new run from appending to items left from an earlier run.
            newsItems.clear();
            tvWait.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // timeout(0) means Jsoup waits with no time limit, and ignoreContentType lets it
                // parse the response whatever its content type.
                xmlData = Jsoup.connect("http://mlb.mlb.com/partnerxml/gen/news/rss/mlb.xml").timeout(0).ignoreContentType(true).get();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // xmlData is null when the fetch failed; the wait text then gives way to the error
            // text, so the screen does not stay on it.
            if(xmlData != null) {
                Elements xItems = xmlData.getElementsByTag("item");
                for(Element xItem : xItems) {
                    // text() on an empty selection gives an empty string, so a missing tag yields
                    // "" rather than null.
                    String xTitle = xItem.getElementsByTag("title").text().trim();
                    String xDescription = xItem.getElementsByTag("description").text().trim();
                    String xLink = xItem.getElementsByTag("link").text().trim();

                    // Items lacking any one of the three fields are skipped.
                    if(!xTitle.equals("") && !xDescription.equals("") && !xLink.equals("")) {
                        newsItems.add(new String[]{xTitle,xDescription,xLink});
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (xmlData == null) tvWait.setText(R.string.err_text);
            else tvWait.setVisibility(View.GONE);
        }
    }
}
