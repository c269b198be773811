/*
 * Shows a static about page by loading an HTML file bundled with the app into the web view of its
 * layout.
 */
package com.ralvirex.mlblivescore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvirex.mlblivescore.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about,container,false);

        WebView wv = rootView.findViewById(R.id.wv_about);
        wv.loadUrl("file:///android_asset/about.html");

        return rootView;
    }
}
