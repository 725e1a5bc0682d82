/*
 * Shows one tutorial image, configured through its arguments Bundle. newInstance stores the
 * drawable id, scale type and padding flag; onCreate reads them back into fields, and onCreateView
 * applies them to the inflated ImageView. onCreate therefore has to run before onCreateView.
 */
package com.sydatia.soccerstats.veja.app.fragment.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.sydatia.soccerstats.veja.app.R;

public class TutorialSlideFragment extends Fragment {

    private static final String ARG_SLIDE_ID = "TutorialSlideFragment.SlideResId";
    private static final String ARG_SCALE_TYPE = "TutorialSlideFragment.ScaleType";
    private static final String ARG_PADDING = "TutorialSlideFragment.Padding";

    private ScaleType scaleType;
    private Boolean Padding;
    private int slideResId;

    /**
     * The values go into arguments rather than straight into fields so the framework can restore
     * them when it recreates the fragment. ScaleType is an enum, so it is stored with
     * putSerializable.
     */
    public static TutorialSlideFragment newInstance(int slideResId, ScaleType scaleType, Boolean Padding) {
        TutorialSlideFragment fragment = new TutorialSlideFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SLIDE_ID, slideResId);
        args.putBoolean(ARG_PADDING, Padding);
        args.putSerializable(ARG_SCALE_TYPE, scaleType);
        fragment.setArguments(args);

        return fragment;
    }

    public TutorialSlideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        // Without arguments the fields keep their defaults: a zero resource id and null for
        // scaleType and Padding.
        if (arguments != null) {
            slideResId = arguments.getInt(ARG_SLIDE_ID);
            scaleType = (ScaleType)arguments.getSerializable(ARG_SCALE_TYPE);
            Padding = arguments.getBoolean(ARG_PADDING);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root view is cast directly to ImageView, so fragment_tutorial_slide must
        // have an ImageView as its root.
        ImageView view = (ImageView) inflater
                .inflate(R.layout.fragment_tutorial_slide, container, false);


        view.setImageResource(slideResId);
        view.setScaleType(scaleType);
        if (Padding) {
            // Applies 8dp on all four sides, converted to pixels for the screen, which is 12px per
            // side at a density of 1.5.
            view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        }
        return view;
    }


}
