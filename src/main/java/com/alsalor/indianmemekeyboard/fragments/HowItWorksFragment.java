/*
 * newInstance packs a page's text and image resource into the fragment arguments, and onCreateView
 * copies them into the inflated layout. Because the values live in the arguments, they are
 * available again whenever the fragment manager recreates the fragment.
 */
package com.alsalor.indianmemekeyboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.R;

/**
 * One tutorial page: a text and an image resource.
 */
public class HowItWorksFragment extends Fragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_IMAGE = "image_res";

    public static HowItWorksFragment newInstance(String text, int imageRes) {
        HowItWorksFragment fragment = new HowItWorksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_it_works, container, false);
        Bundle args = getArguments();
        // Without arguments, the layout's own text and image stay as inflated.
        if (args != null) {
            ((TextView) view.findViewById(R.id.howItWorksText)).setText(args.getString(ARG_TEXT));
            ((ImageView) view.findViewById(R.id.howItWorksImage)).setImageResource(args.getInt(ARG_IMAGE));
        }
        return view;
    }
}
