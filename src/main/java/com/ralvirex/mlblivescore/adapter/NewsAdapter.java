/*
 * Binds news items into rows inflated from the layout passed to the constructor, reusing recycled
 * rows when it is given them. Each item is a String array with the title at index 0 and the
 * description at index 1.
 */
package com.ralvirex.mlblivescore.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvirex.mlblivescore.R;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<String[]> {
    private Context mContext;
    private int mLayoutResourceId;
    private ArrayList<String[]> mNewsItem;

    public NewsAdapter(Context context, int resource, ArrayList<String[]> newsItem) {
        super(context, resource, newsItem);
        this.mContext = context;
        // Keeps the same list that was given to the superclass, so getView reads the items the
        // ArrayAdapter also holds.
        this.mNewsItem = newsItem;
        this.mLayoutResourceId = resource;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String[] newItem = mNewsItem.get(position);

        if (convertView == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context or this throws ClassCastException.
            final LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(mLayoutResourceId, parent, false);
        }

        // Title
        TextView title = convertView.findViewById(R.id.title);
        title.setText(newItem[0]);

        // Description
        TextView description = convertView.findViewById(R.id.description);
        description.setText(newItem[1]);

        return convertView;
    }

}
