/*
 * Builds each page in code, with no layout file: an ImageView that scales its drawable to cover
 * the whole page and crops what overflows.
 */
package com.fennera.tsu.views.infinitepager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the welcome carousel: the drawable given as the "image" argument, filling the page.
 */
public class ColourFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getArguments() returns null when no arguments were set, and this line then throws; a
        // bundle without the key gives resource id 0.
        imageView.setImageResource(getArguments().getInt("image"));
        return imageView;
    }
}
