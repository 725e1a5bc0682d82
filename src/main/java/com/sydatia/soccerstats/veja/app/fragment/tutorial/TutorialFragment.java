/*
 * Shows the tutorial slides from TutorialPagerAdapter in a ViewPager built in code, with no layout
 * file.
 */
package com.sydatia.soccerstats.veja.app.fragment.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydatia.soccerstats.veja.app.R;

/**
 * Tutorial screen: the slides of TutorialPagerAdapter in a swipeable pager.
 */
public class TutorialFragment extends Fragment {

    /**
     * Takes no arguments, since the fragment keeps no state of its own.
     */
    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    public TutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager mPager = new ViewPager(getActivity());
        // The adapter adds its slides to the pager by id, so the pager needs one.
        mPager.setId(R.id.pager);
        // The slides are children of this fragment, so they go through the child manager.
        mPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
        return mPager;
    }
}
