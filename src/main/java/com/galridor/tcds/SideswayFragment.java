/*
 * Fragment that only inflates R.layout.fragment_sidesway, passing false so the view is not
 * attached to the container here; it holds no state and handles no input.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧列驻车
 */
public class SideswayFragment extends Fragment {


    public SideswayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sidesway, container, false);
    }

}
