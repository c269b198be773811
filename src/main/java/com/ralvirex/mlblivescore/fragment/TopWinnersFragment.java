/*
 * Shows a top-winners table read from a bundled JSON asset. scrapData reads the file into the json
 * field off the main thread. onPostExecute then turns it into an HTML table with the headers team
 * and wins through Utils.generateTable and shows it in a WebView that replaces the content area's
 * children. Read and build errors are only printed.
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

public class TopWinnersFragment extends Fragment {

	private String json;
	private LinearLayout lytContent;
	private Context mContext;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		lytContent = view.findViewById(R.id.contentLayout);
		mContext = getContext();

        new scrapData().execute();

		return view;
	}

	private class scrapData extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// read local file
			try {
                // mContext is captured in onCreateView before the task starts. If reading fails,
                // json stays null and is still passed to generateTable.
                json = Utils.loadJSONFromAsset(mContext, Constants.FILE_TOP_WINNERS);
			}catch (Exception e) {
                e.printStackTrace();
            }
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				lytContent.removeAllViews();

				// define width of component
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

				String[] headerString = {"team", "wins"};
				String table = Utils.generateTable(json, headerString);

				// define table
				WebView webView = new WebView(getActivity());
				webView.setLayoutParams(layoutParam);
				// The table is loaded as an HTML string, with empty base and history URLs.
				webView.loadDataWithBaseURL("", table, "text/html", "UTF-8", "");


				lytContent.addView(webView);

			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}
}
